// Stand-in for the Kingdee Cosmic platform (host): the org unit service, on the store's bos_org records.
package kd.bos.servicehelper.org;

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
}
