// Replacement for the tax cloud's shared module (kd.taxc.util): the taxation systems (bd_taxationsys) and tax
// categories (bd_taxcategory) in force: enabled (enable "1") and, for a system, today within activedate..expdate.
package kd.taxc.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxValidGetUtils {

    /** The ids of the taxation systems in force. */
    public static List<Long> getValidTaxationsys() {
        Date now = new Date();
        List<Long> ids = new ArrayList<>();
        for (DynamicObject system : getTaxationsysMap().values()) {
            Date active = system.getDate("activedate");
            Date expire = system.getDate("expdate");
            if ("1".equals(system.getString("enable")) && (active == null || !active.after(now))
                    && (expire == null || !expire.before(now))) {
                ids.add(system.getLong("id"));
            }
        }
        return ids;
    }

    /** Every taxation system by id. */
    public static Map<Long, DynamicObject> getTaxationsysMap() {
        Map<Long, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject system : BusinessDataServiceHelper.load("bd_taxationsys", "id,number,name,enable,activedate,expdate,countryid", new QFilter[0])) {
            map.put(system.getLong("id"), system);
        }
        return map;
    }

    /** The ids of the enabled tax categories of a taxation system. */
    public static List<Long> getValidTaxType(Long taxationsysId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject category : BusinessDataServiceHelper.load("bd_taxcategory", "id", new QFilter[]{
                new QFilter("taxationsysid", "=", taxationsysId), new QFilter("enable", "=", "1")})) {
            ids.add(category.getLong("id"));
        }
        return ids;
    }
}
