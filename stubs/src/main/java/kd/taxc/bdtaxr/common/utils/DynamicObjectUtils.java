// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): builds a DynamicObject of an entity back from its JSON text.
package kd.taxc.bdtaxr.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.HostMetadata;

public class DynamicObjectUtils {

    /**
     * The object of the entity that a JSON object describes: plain values as they are (yyyy-MM-dd[ HH:mm:ss]
     * texts as dates), arrays as entry rows, objects as referenced records (a declared reference by its id).
     */
    public static DynamicObject deSerializerFromString(String json, String entityName) {
        DynamicObject object = new DynamicObject(HostMetadata.entityType(entityName));
        fill(object, JSON.parseObject(json));
        return object;
    }

    private static void fill(DynamicObject object, JSONObject json) {
        DynamicObjectType type = object.getDataEntityType();
        for (Map.Entry<String, Object> field : json.entrySet()) {
            String name = field.getKey();
            Object value = field.getValue();
            DynamicProperty property = type.getProperty(name);
            boolean reference = property != null && property.getRefEntity() != null;
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                for (Object row : (JSONArray) value) {
                    if (row instanceof JSONObject) {
                        fill(rows.addNew(), (JSONObject) row);
                    } else {
                        rows.addNew().set("fbasedataid", row);
                    }
                }
            } else if (value instanceof JSONObject) {
                JSONObject ref = (JSONObject) value;
                if (reference) {
                    object.set(name, ref.get("id"));
                } else {
                    DynamicObject nested = new DynamicObject(new DynamicObjectType(name));
                    fill(nested, ref);
                    object.set(name, nested);
                }
            } else {
                object.set(name, plain(value));
            }
        }
    }

    private static Object plain(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String) {
            String text = (String) value;
            String pattern = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                    : text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
            if (pattern != null) {
                try {
                    return new SimpleDateFormat(pattern).parse(text);
                } catch (ParseException e) {
                    return text;
                }
            }
        }
        return value;
    }
}
