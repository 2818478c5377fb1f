// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the field lists of an entity, for loads that want every field.
package kd.taxc.bdtaxr.common.utils.metadata;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.HostMetadata;

public class MetadataUtil {

    /** "id" and every property of the entity's type (entries by their name), joined with commas. */
    public static String getAllFieldString(String entityName) {
        return String.join(",", fields(entityName, false));
    }

    /** As getAllFieldString, with each entry's fields as "entry.field" too. */
    public static String getAllSubFieldString(String entityName) {
        return String.join(",", fields(entityName, true));
    }

    private static Set<String> fields(String entityName, boolean withEntryFields) {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        for (DynamicProperty property : HostMetadata.entityType(entityName).getProperties()) {
            fields.add(property.getName());
            if (withEntryFields && property instanceof DynamicCollectionProperty) {
                for (DynamicProperty sub : ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType().getProperties()) {
                    fields.add(property.getName() + "." + sub.getName());
                }
            }
        }
        return fields;
    }
}
