// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): turns loaded or queried records into the ids a micro-service hands back.
package kd.taxc.bdtaxr.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostQuery;
import kd.bos.host.HostStore;

public final class DyoToDtoUtils {

    private DyoToDtoUtils() {
    }

    /** The primary keys of the records. */
    public static List<Long> dyoToLong(DynamicObject[] objects) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject object : objects) {
            ids.add(HostStore.toId(object.getPkValue()));
        }
        return ids;
    }

    /** The value of a field (an id) of each record. */
    public static List<Long> dyoToLong(DynamicObject[] objects, String field) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject object : objects) {
            ids.add(object.getLong(field));
        }
        return ids;
    }

    /** The value of a field (an id) of one record; null when there is no record. */
    public static Long dyoToLong(DynamicObject object, String field) {
        return object == null ? null : object.getLong(field);
    }

    public static Map<String, List<Long>> dyoToIdMap(DynamicObject[] objects, String idField, String entryFields) {
        return dyoToIdMap(Arrays.asList(objects), idField, entryFields);
    }

    /**
     * The ids by field: idField gives the records' ids, each of the comma-separated entryFields (an entry, or a
     * path through one such as `orgrow.id`) the distinct ids of the records' entry rows.
     */
    public static Map<String, List<Long>> dyoToIdMap(Collection<DynamicObject> objects, String idField, String entryFields) {
        Map<String, List<Long>> ids = new LinkedHashMap<>();
        List<String> fields = new ArrayList<>(Collections.singletonList(idField));
        fields.addAll(Arrays.asList(entryFields.split(",")));
        for (String field : fields) {
            List<Long> values = new ArrayList<>();
            for (DynamicObject object : objects) {
                for (Object value : HostQuery.values(object, field.trim(), Collections.emptyMap())) {
                    long id = HostStore.toId(value);
                    if (id != 0L && !values.contains(id)) {
                        values.add(id);
                    }
                }
            }
            ids.put(field.trim(), values);
        }
        return ids;
    }
}
