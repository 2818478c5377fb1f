// Stand-in for the Kingdee Cosmic platform (host): JSON serialization (fastjson); maps read back as LinkedHashMap, lists as ArrayList.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String text, Class<T> type) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        if (type == Object.class || type.isAssignableFrom(LinkedHashMap.class) || type.isAssignableFrom(ArrayList.class)) {
            return (T) plain(JSON.parse(text, Feature.OrderedField));
        }
        return JSON.parseObject(text, type);
    }

    /** A JSON array of values of one type; none for no text. */
    public static <T> List<T> fromJsonStringToList(String text, Class<T> type) {
        return text == null || text.trim().isEmpty() ? new ArrayList<>() : JSON.parseArray(text, type);
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
