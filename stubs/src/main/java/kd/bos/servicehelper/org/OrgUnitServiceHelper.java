// Stand-in for the Kingdee Cosmic platform (host): the org unit service, on the store's bos_org records.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostStore;

public class OrgUnitServiceHelper {

    /** The root org: the first bos_org record without a parent; 0 when there is none. */
    public static long getRootOrgId() {
        for (DynamicObject org : HostStore.get().loadAll("bos_org")) {
            if (HostStore.toId(org.get("parent")) == 0L) {
                return HostStore.toId(org.getPkValue());
            }
        }
        return 0L;
    }

    /** The orgs among these that have the duty (its code among those of the bos_org record's "duty", comma-separated). */
    public static List<Long> filterOrgDuty(List<Long> orgIds, String duty) {
        List<Long> found = new ArrayList<>();
        for (Long orgId : orgIds) {
            DynamicObject org = HostStore.get().load("bos_org", orgId);
            if (org != null && org.getString("duty") != null && Arrays.asList(org.getString("duty").split(",")).contains(duty)) {
                found.add(orgId);
            }
        }
        return found;
    }
}
