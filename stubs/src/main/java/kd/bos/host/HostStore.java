// Stand-in for the Kingdee Cosmic platform (host): the ORM's store, in memory, one table per entity keyed by id.
// A record is kept flat (a reference as the id it points to) and is built anew, references resolved, when read.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;

public final class HostStore {

    /** How deep references are resolved when a record is read (deeper ones hold their id only). */
    private static final int DEPTH = 4;
    private static final HostStore INSTANCE = new HostStore();

    private final Map<String, Map<Object, Map<String, Object>>> tables = new ConcurrentHashMap<>();

    /** A reference kept in a record: the entity and id it points to. */
    private static final class Ref {
        final String entity;
        final Object id;

        Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }
    }

    private HostStore() {
    }

    public static HostStore get() {
        return INSTANCE;
    }

    /** A new id, unique for this run. */
    public long nextId() {
        return DB.genLongId("");
    }

    /** Empties every table (a fresh host). */
    public void clear() {
        tables.clear();
    }

    private Map<Object, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    public static long toId(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        return id == null || id.toString().trim().isEmpty() ? 0L : Long.parseLong(id.toString().trim());
    }

    /** The key a record is kept under: its id as a number, or its text id (sch_taskdefine's ids are texts). */
    private static Object key(Object id) {
        return isNumberKey(id) ? ((String) id).trim() : toId(id);
    }

    public synchronized boolean exists(String entity, Object id) {
        return table(entity).containsKey(key(id));
    }

    /** The stored record, references resolved; null when there is none. */
    public synchronized DynamicObject load(String entity, Object id) {
        Map<String, Object> raw = table(entity).get(key(id));
        return raw == null ? null : build(HostMetadata.entityType(entity), raw, 0);
    }

    /** Every stored record of an entity, in the order they were first saved. */
    public synchronized List<DynamicObject> loadAll(String entity) {
        List<DynamicObject> all = new ArrayList<>();
        for (Map<String, Object> raw : table(entity).values()) {
            all.add(build(HostMetadata.entityType(entity), raw, 0));
        }
        return all;
    }

    /** What a reference field holds for an id: the stored record, or an object that has the id only. */
    public synchronized DynamicObject reference(String entity, Object id) {
        Object key = key(id);
        if (key.equals(0L)) {
            return null;
        }
        Map<String, Object> raw = table(entity).get(key);
        if (raw == null && isNumberKey(id)) {
            return keyed(entity, id);
        }
        if (raw == null) {
            DynamicObject bare = new DynamicObject(HostMetadata.entityType(entity));
            bare.set("id", key);
            return bare;
        }
        return build(HostMetadata.entityType(entity), raw, 1);
    }

    /** Saves a record of its entity, giving it and its entry rows ids where they have none. */
    public synchronized void save(DynamicObject object) {
        if (key(object.getPkValue()).equals(0L)) {
            object.set("id", nextId());
        }
        table(object.getDataEntityType().getName()).put(key(object.getPkValue()), flatten(object));
    }

    public synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(key(id)) != null;
    }

    /** Puts a record given as JSON into the store (references by id, entries as arrays of rows). */
    public synchronized DynamicObject put(String entity, JSONObject record) {
        DynamicObject object = create(entity, record);
        save(object);
        return object;
    }

    /** A new, unsaved record of the entity from JSON, as put() reads it. */
    public synchronized DynamicObject create(String entity, JSONObject record) {
        DynamicObject object = new DynamicObject(HostMetadata.entityType(entity));
        fill(object, record);
        return object;
    }

    private void fill(DynamicObject object, JSONObject record) {
        for (Map.Entry<String, Object> field : record.entrySet()) {
            Object value = field.getValue();
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(field.getKey());
                for (Object row : (JSONArray) value) {
                    fill(rows.addNew(), row instanceof JSONObject ? (JSONObject) row : new JSONObject().fluentPut("fbasedataid", row));
                }
            } else if (value instanceof JSONObject && isRef(object, field.getKey())) {
                object.set(field.getKey(), refId(object, field.getKey(), (JSONObject) value));
            } else {
                object.set(field.getKey(), plain(value));
            }
        }
    }

    /** A reference given as {"id": ...} or {"number": ...} (as an import gives it): the id it points to. */
    private Object refId(DynamicObject object, String field, JSONObject ref) {
        DynamicProperty property = object.getDataEntityType().getProperty(field);
        if (ref.containsKey("id")) {
            return ref.get("id");
        }
        for (Map.Entry<Object, Map<String, Object>> row : table(property.getRefEntity()).entrySet()) {
            if (String.valueOf(row.getValue().get("number")).equals(ref.getString("number"))) {
                return row.getKey();
            }
        }
        return null;
    }

    private static boolean isRef(DynamicObject object, String field) {
        DynamicProperty property = object.getDataEntityType().getProperty(field);
        return property != null && property.getRefEntity() != null;
    }

    /** A JSON value as the ORM holds it: whole numbers as Long, dates (yyyy-MM-dd[ HH:mm:ss]) as Date. */
    private static Object plain(Object value) {
        if (value instanceof Integer) {
            return Long.valueOf((Integer) value);
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            String text = (String) value;
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }

    private Map<String, Object> flatten(DynamicObject object) {
        Map<String, Object> raw = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : object.getValues().entrySet()) {
            Object value = field.getValue();
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                int seq = 0;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    seq++;
                    if (toId(row.getPkValue()) == 0L) {
                        row.set("id", nextId());
                    }
                    if (row.get("seq") == null) {
                        row.set("seq", seq);
                    }
                    rows.add(flatten(row));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                value = new Ref(ref.getDataEntityType().getName(), ref.getPkValue());
            }
            raw.put(field.getKey(), value);
        }
        return raw;
    }

    @SuppressWarnings("unchecked")
    private DynamicObject build(DynamicObjectType type, Map<String, Object> raw, int depth) {
        DynamicObject object = new DynamicObject(type);
        for (Map.Entry<String, Object> field : raw.entrySet()) {
            Object value = field.getValue();
            if (value instanceof Ref) {
                Ref ref = (Ref) value;
                Map<String, Object> target = table(ref.entity).get(key(ref.id));
                if (target == null && isNumberKey(ref.id)) {
                    value = keyed(ref.entity, ref.id);
                } else if (key(ref.id).equals(0L)) {
                    value = null;
                } else if (target == null || depth >= DEPTH) {
                    value = bare(ref);
                } else {
                    value = build(HostMetadata.entityType(ref.entity), target, depth + 1);
                }
                object.getValues().put(field.getKey(), value);
            } else if (value instanceof List) {
                DynamicCollectionProperty property = type.getOrAddCollection(field.getKey());
                DynamicObjectCollection rows = new DynamicObjectCollection(property.getDynamicCollectionItemPropertyType(), object);
                for (Map<String, Object> row : (List<Map<String, Object>>) value) {
                    rows.add(build(property.getDynamicCollectionItemPropertyType(), row, depth));
                }
                object.getValues().put(field.getKey(), rows);
            } else {
                object.getValues().put(field.getKey(), value);
            }
        }
        return object;
    }

    /**
     * A record keyed by its number rather than an id (an entity object, bos_entityobject, has the entity's
     * number as its key): a non-numeric text id.
     */
    private static boolean isNumberKey(Object id) {
        return id instanceof String && !((String) id).trim().matches("-?\\d*");
    }

    private static DynamicObject keyed(String entity, Object key) {
        DynamicObject object = new DynamicObject(HostMetadata.entityType(entity));
        object.getValues().put("id", key);
        object.getValues().put("number", key);
        return object;
    }

    private static DynamicObject bare(Ref ref) {
        DynamicObject bare = new DynamicObject(HostMetadata.entityType(ref.entity));
        bare.getValues().put("id", key(ref.id));
        return bare;
    }
}
