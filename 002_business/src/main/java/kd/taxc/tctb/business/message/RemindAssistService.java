/*
 * Builds a lookup from reminder assist number to name by reading every tctb_remind_assist row with
 * no filter conditions. A repeated number keeps the first row's name, and an empty map comes back
 * when no rows exist.
 */
package kd.taxc.tctb.business.message;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RemindAssistService {

    public static Map<String, String> getRemindTypes() {
        Map<String, String> map = new HashMap<>();
        DynamicObjectCollection query = QueryServiceHelper.query("tctb_remind_assist", "number,name", new QFilter[]{});
        if (query != null && query.size() > 0) {
            map = query.stream().collect(Collectors.toMap(s -> s.getString("number"), s -> s.getString("name"), (first, second) -> first));
        }
        return map;
    }
}
