// Replacement for the tax cloud's shared module (kd.taxc.common): the field list of an entity, for loads that want every field.
package kd.taxc.common.metadata;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.host.HostMetadata;

public class MetadataUtil {

    /** "id" and every property of the entity's type (entries by their name), joined with commas. */
    public static String getAllFieldString(String entityName) {
        return kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil.getAllFieldString(entityName);
    }

    /** The type of an entity that the host's metadata declares; an entity it does not know fails. */
    public static MainEntityType getEntityById(String entityName) {
        if (!HostMetadata.section("entities").containsKey(entityName)) {
            throw new KDBizException("entity not found: " + entityName);
        }
        return HostMetadata.entityType(entityName);
    }
}
