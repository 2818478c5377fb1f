// Replacement for the tax cloud's shared module (kd.taxc.common): the administrative division of an address
// (bd_admindivision: parent, and basedatafield, the division level whose level is 1 for a province, 2 a city, ...).
package kd.taxc.common.address;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AddressUtils {

    /** The division of that id, null when there is none. */
    public static DynamicObject getAdmindivision(long id) {
        return id == 0L ? null : BusinessDataServiceHelper.loadSingle(id, "bd_admindivision");
    }
}
