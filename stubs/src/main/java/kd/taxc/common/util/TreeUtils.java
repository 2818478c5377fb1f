// Replacement for the tax cloud's shared module (kd.taxc.common): the tax org tree's rows, read from the store.
package kd.taxc.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeUtils {

    /** Status of a tree row whose tax org is enabled / disabled (as the tax info list shows them). */
    private static final String NORMAL = "2";
    private static final String FORBIDDEN = "3";

    /**
     * The tax orgs (bastax_taxorg) as tree rows, by org number: id (the org's id), number, name, parentid
     * (the parent org's id) and status ("3" when the tax org is disabled, status "0", else "2").
     */
    public static DynamicObjectCollection getOrgLists() {
        DynamicObjectCollection rows = QueryServiceHelper.query("bastax_taxorg",
                "org.id as id,org.number as number,org.name as name,org.parent as parentid,status", null, "org.number");
        for (DynamicObject row : rows) {
            row.set("status", "0".equals(row.getString("status")) ? FORBIDDEN : NORMAL);
        }
        return rows;
    }

    /** The tree rows of the orgs the user has permission in (all when the result says so), enabled ones only if asked. */
    public static DynamicObjectCollection queryOrgListHasPermission(HasPermOrgResult result, boolean enabledOnly) {
        DynamicObjectCollection rows = getOrgLists();
        rows.removeIf(row -> enabledOnly && FORBIDDEN.equals(row.getString("status"))
                || !result.hasAllOrgPerm() && !result.getHasPermOrgs().contains(row.getLong("id")));
        return rows;
    }
}
