// Stand-in for the Kingdee Cosmic platform (host): the type of a main entity (a form's bill or basedata); its fields,
// as found by name, are the header's and its entries'.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The fields of the header, then of its entries, by name. */
    public Map<String, DynamicProperty> getAllFields() {
        Map<String, DynamicProperty> fields = getFields();
        getProperties().stream().filter(DynamicCollectionProperty.class::isInstance).forEach(entry -> ((DynamicCollectionProperty) entry)
                .getDynamicCollectionItemPropertyType().getProperties().forEach(field -> fields.putIfAbsent(field.getName(), field)));
        return fields;
    }

    /** A field of the header or of an entry. */
    @Override
    public DynamicProperty findProperty(String name) {
        DynamicProperty property = super.findProperty(name);
        return property != null ? property : getAllFields().get(name);
    }

    /** The entities the type is made of, by name: the header (entries hold their own types). */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        return entities;
    }
}
