// Stand-in for the Kingdee Cosmic platform (host): the cache of entity types, from the host's metadata.
package kd.bos.entity;

import kd.bos.host.HostMetadata;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return HostMetadata.entityType(entityName);
    }
}
