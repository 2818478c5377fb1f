// Replacement for the tax cloud's shared module (kd.taxc.common): JSON helpers of the formula module.
package kd.taxc.common.formula.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class JsonUtils {

    /** A JSON object's text as a map of its keys to their values as text (empty for a blank text). */
    public static Map<String, String> strToMap(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.trim().isEmpty()) {
            return map;
        }
        JSONObject json = JSON.parseObject(text, Feature.OrderedField);
        json.forEach((key, value) -> map.put(key, value == null ? null : value.toString()));
        return map;
    }
}
