// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): metadata helpers of an entity.
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;

public class MetadataUtil {

    /** The entity's fields known to the host, joined with commas (id first). */
    public static String getAllFieldString(String entity) {
        String fields = EntityMetadataCache.getDataEntityType(entity).getProperties().stream()
                .map(p -> p.getName()).filter(name -> !"id".equals(name)).collect(Collectors.joining(","));
        return fields.isEmpty() ? "id" : "id," + fields;
    }
}
