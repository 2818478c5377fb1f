// Stand-in for the Kingdee Cosmic platform (host): an entity's type, from the host's metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.HostMetadata;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return HostMetadata.entityType(entityName);
    }
}
