// Stand-in for the Kingdee Cosmic platform (host): the serializer of metadata objects (here: bean properties to a map,
// via fastjson) and of records (a DynamicObjectSerializationBinder's type: values as JSON, references by id).
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DcJsonSerializer {

    private final Object binder;

    /**
     * A domain model binder is not needed: the bean's own properties decide the map. A list of bean types names the
     * class that a map is read back into; a record binder, the type of the records.
     */
    public DcJsonSerializer(Object binder) {
        this.binder = binder;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> serializeToMap(Object object, Object baseObject) {
        if (object == null) {
            return new LinkedHashMap<>();
        }
        return SerializationUtils.fromJsonString(JSON.toJSONString(object), LinkedHashMap.class);
    }

    /** A map read back into a bean of the first type of the list the serializer was made with. */
    public Object deserializeFromMap(Map<String, Object> map, Object baseObject) {
        String className = ((IDataEntityType) ((List<?>) binder).get(0)).getName();
        try {
            return JSON.parseObject(JSON.toJSONString(map), Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    public String serializeToString(DynamicObject object, Object baseObject) {
        return toJson(object).toJSONString();
    }

    private static JSONObject toJson(DynamicObject object) {
        JSONObject json = new JSONObject(true);
        object.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
                json.put(name, rows);
            } else {
                json.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        });
        return json;
    }

    public Object deserializeFromString(String text, Object baseObject) {
        DynamicObject object = new DynamicObject(((DynamicObjectSerializationBinder) binder).getType());
        fromJson(object, JSON.parseObject(text, Feature.OrderedField));
        return object;
    }

    private static void fromJson(DynamicObject object, JSONObject json) {
        json.forEach((name, value) -> {
            if (value instanceof JSONArray) {
                DynamicObjectType rowType = object.getDataEntityType().getOrAddCollection(name).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                for (Object row : (JSONArray) value) {
                    DynamicObject read = new DynamicObject(rowType);
                    fromJson(read, (JSONObject) row);
                    rows.add(read);
                }
            } else {
                object.set(name, value);
            }
        });
    }
}
