// Replacement for the tax cloud's shared module (kd.taxc.common): helpers over rows.
package kd.taxc.common.util;

import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectCollectionUtil {

    /** The values of a field (a path such as "taxorg.id") of the rows, empty ones left out. */
    public static HashSet<Object> getPkValueSet(DynamicObjectCollection rows, String field) {
        HashSet<Object> values = new HashSet<>();
        for (DynamicObject row : rows) {
            Object value = row.get(field);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }
}
