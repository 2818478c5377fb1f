// Stand-in for the Kingdee Cosmic platform (host): the serializer of metadata objects (here: bean properties to a map, via fastjson).
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class DcJsonSerializer {

    /** The binder (a domain model binder) is not needed: the bean's own properties decide the map. */
    public DcJsonSerializer(Object binder) {
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> serializeToMap(Object object, Object baseObject) {
        if (object == null) {
            return new LinkedHashMap<>();
        }
        return SerializationUtils.fromJsonString(JSON.toJSONString(object), LinkedHashMap.class);
    }
}
