// Replacement for the tax cloud's shared module (kd.taxc.common): JSON serialization through fastjson.
package kd.taxc.common.json;

import com.alibaba.fastjson.JSON;

public final class JsonUtil {

    private JsonUtil() {
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
