// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): tax org data combined with the user's permissions.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcCombineDataServiceHelper {

    /**
     * The org ids of the enabled tax orgs (bastax_taxorg status "1") in which the user has a role (perm_userrole);
     * a user with no role at all is not restricted.
     */
    public static TaxResult<List<Long>> queryTaxcOrgIdsWithPerm(Long userId) {
        List<Long> permOrgs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("perm_userrole", "org.id as org", new QFilter[]{new QFilter("user.id", "=", userId)})) {
            permOrgs.add(row.getLong("org"));
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bastax_taxorg", "org.id as org", new QFilter[]{new QFilter("status", "=", "1")}, "org.number")) {
            if (permOrgs.isEmpty() || permOrgs.contains(row.getLong("org"))) {
                ids.add(row.getLong("org"));
            }
        }
        return TaxResult.success(ids);
    }
}
