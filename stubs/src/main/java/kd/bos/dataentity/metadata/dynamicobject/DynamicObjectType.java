// Stand-in for the Kingdee Cosmic platform (host): a dynamic entity type. Schemaless: a property that is
// set or read as a collection without being declared is added on first use.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }

    @Override
    public DynamicProperty findProperty(String name) {
        return properties.get(name);
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public synchronized void registerProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
    }

    /** The declared property, or a plain one added now (schemaless). */
    public synchronized DynamicProperty getOrAddProperty(String name) {
        DynamicProperty property = properties.get(name);
        if (property == null) {
            property = new DynamicProperty(name);
            registerProperty(property);
        }
        return property;
    }

    /** The declared entry property, or one added now with a schemaless row type. */
    public synchronized DynamicCollectionProperty getOrAddCollection(String name) {
        DynamicProperty property = properties.get(name);
        if (!(property instanceof DynamicCollectionProperty)) {
            property = new DynamicCollectionProperty(name, new DynamicObjectType(name));
            registerProperty(property);
        }
        return (DynamicCollectionProperty) property;
    }

    @Override
    public String toString() {
        return name;
    }
}
