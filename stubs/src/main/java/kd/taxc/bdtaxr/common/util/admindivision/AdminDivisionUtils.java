// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): reads the administrative divisions (bd_admindivision, 行政区划).
package kd.taxc.bdtaxr.common.util.admindivision;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AdminDivisionUtils {

    /** The division (level, iscity, isleaf, ...) that a field holding a division's id, or its number, names; null when none. */
    public static DynamicObject getObject(String division) {
        if (division == null || division.trim().isEmpty()) {
            return null;
        }
        String key = division.trim();
        if (key.matches("\\d+")) {
            DynamicObject byId = BusinessDataServiceHelper.loadSingle(Long.parseLong(key), "bd_admindivision");
            if (byId != null) {
                return byId;
            }
        }
        return BusinessDataServiceHelper.loadSingle("bd_admindivision", "id,number,name,level,iscity,isleaf",
                new QFilter[]{new QFilter("number", "=", key)});
    }
}
