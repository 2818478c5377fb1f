// Stand-in for the Kingdee Cosmic platform (host): the type of a main entity (a form's bill or basedata).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The fields of the header by name. */
    public Map<String, DynamicProperty> getAllFields() {
        return getFields();
    }

    /** The entities the type is made of, by name: the header (entries hold their own types). */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        return entities;
    }
}
