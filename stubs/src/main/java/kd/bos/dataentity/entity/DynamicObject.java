// Stand-in for the Kingdee Cosmic platform (host): the ORM's property bag of one record or entry row. A text or combo
// property (declared in the metadata) that holds no value reads as empty text.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.LocaleDynamicProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.host.HostStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** The values held, by property name (for the host's store and its printing). */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    /** A property's value; a dotted path walks through references (`org.number`). */
    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (values.get(name) == null && (property instanceof TextProp || property instanceof ComboProp)) {
            return "";
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (property instanceof DynamicCollectionProperty) {
            return getDynamicObjectCollection(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        return null;
    }

    public Object get(DynamicProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
                return;
            }
        }
        if (name.endsWith("_id") && type.getProperty(name) == null) {
            DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
            if (ref != null && ref.getRefEntity() != null) {
                set(ref.getName(), value);
                return;
            }
        }
        // An undeclared name adds a property to the record's type here, so a misspelt field is
        // stored without complaint; Cosmic's DynamicObject rejects a property that its type does
        // not declare.
        DynamicProperty property = value instanceof DynamicObjectCollection
                ? type.getOrAddCollection(name) : type.getOrAddProperty(name);
        if (property.getRefEntity() != null && value != null && !(value instanceof DynamicObject)) {
            value = HostStore.get().reference(property.getRefEntity(), value);
        }
        if (property instanceof LocaleDynamicProperty && value instanceof String) {
            value = new OrmLocaleValue((String) value);
        }
        if (property instanceof IntegerProp && value instanceof Number) {
            value = ((Number) value).intValue();
        }
        if (value instanceof DynamicObjectCollection && property instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            rows.bind(((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType(), this);
        }
        values.put(name, value);
    }

    public void set(DynamicProperty property, Object value) {
        set(property.getName(), value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** The entry rows of a collection property; an empty collection is created on first read. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        int dot = name.indexOf('.');
        if (value == null && dot > 0) {
            DynamicObject head = getDynamicObject(name.substring(0, dot));
            return head == null ? new DynamicObjectCollection() : head.getDynamicObjectCollection(name.substring(dot + 1));
        }
        DynamicCollectionProperty property = type.getOrAddCollection(name);
        DynamicObjectCollection rows = new DynamicObjectCollection(property.getDynamicCollectionItemPropertyType(), this);
        values.put(name, rows);
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
