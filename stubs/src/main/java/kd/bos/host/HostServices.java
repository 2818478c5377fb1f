// Stand-in for the Kingdee Cosmic platform (host): the runner's call SERVICE METHOD JSONARGS: another app calls a micro-service through DispatchServiceHelper.
package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.TypesContainer;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;

public final class HostServices {

    private HostServices() {
    }

    /**
     * `call SERVICE METHOD [JSONARGS]`: the arguments, a JSON array, are converted to the types of the method's
     * parameters as a remote caller's would arrive (whole numbers as Long, "yyyy-MM-dd" texts as dates, objects
     * as maps or beans, JSON text where the method takes a String); the result is printed as JSON.
     */
    static void command(HostRunner runner, String rest) {
        String[] words = rest.split("\\s+", 3);
        if (words.length < 2) {
            throw new IllegalArgumentException("call SERVICE METHOD [JSONARGS]");
        }
        JSONArray json = words.length > 2 ? (JSONArray) JSON.parse(words[2], Feature.OrderedField) : new JSONArray();
        Object result = DispatchServiceHelper.invokeBizService("taxc", "tctb", words[0], words[1], arguments(words[0], words[1], json));
        runner.out().println(result instanceof String ? result
                : JSON.toJSONString(result, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
    }

    /** The arguments for the service's method with this name and count of parameters. */
    static Object[] arguments(String service, String methodName, JSONArray json) {
        String className = HostMetadata.section("services").getString(service);
        if (className == null) {
            throw new KDException("微服务不存在：" + service);
        }
        Class<?> type = TypesContainer.createInstance(className).getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == json.size()) {
                Type[] types = method.getGenericParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = convert(longs(json.get(i)), types[i]);
                }
                return args;
            }
        }
        throw new KDException("微服务方法不存在：" + service + "." + methodName + "(" + json.size() + ")");
    }

    private static Object convert(Object value, Type type) {
        if (type == String.class && value != null && !(value instanceof String)) {
            return JSON.toJSONString(value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /** Whole numbers as Long, all through objects and arrays. */
    private static Object longs(Object value) {
        if (value instanceof Integer) {
            return Long.valueOf((Integer) value);
        }
        if (value instanceof JSONObject) {
            for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
                entry.setValue(longs(entry.getValue()));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, longs(array.get(i)));
            }
        }
        return value;
    }
}
