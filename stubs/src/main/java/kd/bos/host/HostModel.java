// Stand-in for the Kingdee Cosmic platform (host): the data model of an open form: the record a person edits, its
// entries and their current rows. A value set (by a person or a plug-in) fires propertyChanged, except between
// beginInit and endInit; a row added (at the end, or inserted) gets its seq (its 1-based position) and fires afterAddRow.
package kd.bos.host;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class HostModel implements IDataModel {

    private final HostFormView view;
    private final MainEntityType type;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean changed;
    private int init;

    HostModel(HostFormView view, String entity) {
        this.view = view;
        this.type = HostMetadata.entityType(entity);
        this.data = new DynamicObject(type);
    }

    void setData(DynamicObject data) {
        this.data = data;
    }

    boolean isDataChanged() {
        return changed;
    }

    /** The entry a field is in (declared in the form's "entries" or the entity's), null for a header field (one the header type has). */
    String entryOf(String field) {
        JSONObject entries = view.meta().getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                if (((JSONArray) entries.get(entry)).contains(field)) {
                    return entry;
                }
            }
        }
        if (type.getProperty(field) != null) {
            return null;
        }
        for (DynamicProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty
                    && ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType().getProperty(field) != null
                    && !"fbasedataid".equals(field)) {
                return property.getName();
            }
        }
        return null;
    }

    /** The type a field belongs to: the header's or its entry rows'. */
    DynamicObjectType typeOf(String field) {
        String entry = entryOf(field);
        DynamicObjectType rowType = entry == null ? type : getEntryEntity(entry).getDynamicObjectType();
        return rowType != null ? rowType : type.getOrAddCollection(entry).getDynamicCollectionItemPropertyType();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        // The includeEntries flag is ignored in this stub, and the record comes back as held, with
        // whatever entry rows it has; in the platform the flag asks whether entry data is
        // included.
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public Object getValue(String name) {
        String entry = entryOf(name);
        return entry == null ? data.get(name) : getValue(name, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String name, int row) {
        String entry = entryOf(name);
        if (entry == null) {
            return data.get(name);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row).get(name) : null;
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = entryOf(name);
        setValue(name, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        String entry = entryOf(name);
        DynamicObject target = data;
        if (entry != null) {
            while (getEntryRowCount(entry) <= row) {
                createNewEntryRow(entry);
            }
            if (row < 0) {
                return;
            }
            target = getEntryEntity(entry).get(row);
        }
        Object old = target.get(name);
        DynamicProperty property = target.getDataEntityType().getOrAddProperty(name);
        if (property instanceof DynamicCollectionProperty) {
            value = collection(target, (DynamicCollectionProperty) property, value);
        }
        target.set(name, value);
        changed = true;
        Object now = target.get(name);
        if (init == 0 && !same(old, now)) {
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(target, Math.max(row, 0), old, now)});
            view.fire(plugin -> plugin.propertyChanged(args));
        }
    }

    /** A multi-select basedata value: ids or objects become rows that hold them in fbasedataid. */
    private static DynamicObjectCollection collection(DynamicObject target, DynamicCollectionProperty property, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(property.getDynamicCollectionItemPropertyType(), target);
        if (value instanceof Collection || value instanceof Object[]) {
            for (Object item : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (Collection<?>) value) {
                DynamicObject row = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                        ? (DynamicObject) item : null;
                rows.addNew().set("fbasedataid", row == null ? item : row.get("fbasedataid"));
            }
        }
        return rows;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof Collection && b instanceof Collection) {
            return ((Collection<?>) a).isEmpty() && ((Collection<?>) b).isEmpty();
        }
        return Objects.equals(a, b);
    }

    /** An entry's rows; a sub-entry's (form "subentries": sub -> parent entry) are those of the parent's current row. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        JSONObject subentries = view.meta().getJSONObject("subentries");
        String parent = subentries == null ? null : subentries.getString(entryKey);
        if (parent != null) {
            DynamicObject parentRow = getEntryRowEntity(parent, getEntryCurrentRowIndex(parent));
            return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryKey);
        }
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        return Math.min(currentRows.getOrDefault(entryKey, 0), size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        row.set("seq", rows.size());
        defaults(row, entryKey);
        int index = rows.size() - 1;
        currentRows.put(entryKey, index);
        changed = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(type.getOrAddCollection(entryKey), new RowDataEntity[]{new RowDataEntity(index)});
        view.fire(plugin -> plugin.afterAddRow(args));
        return index;
    }

    /** Inserts a new row at a position (the rows from there move down), which becomes the current row. */
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        rows.add(row, rows.remove(rows.size() - 1));
        for (int i = row; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        defaults(rows.get(row), entryKey);
        currentRows.put(entryKey, row);
        changed = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(type.getOrAddCollection(entryKey), new RowDataEntity[]{new RowDataEntity(row)});
        view.fire(plugin -> plugin.afterAddRow(args));
        return row;
    }

    /** Gives a new record or entry row the default values of the form's "defaults" that are its fields. */
    void defaults(DynamicObject target, String entryKey) {
        JSONObject defaults = view.meta().getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach((field, value) -> {
                if (Objects.equals(entryOf(field), entryKey)) {
                    target.set(field, value instanceof Integer ? Long.valueOf((Integer) value) : value);
                }
            });
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[]{row});
    }

    /** Deletes rows of an entry (beforeDeleteRow first); the current row stays in range. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(this, rows);
        view.fire(plugin -> plugin.beforeDeleteRow(args));
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
        // Only beforeDeleteRow fires in this stub; the platform also fires afterDeleteRow once the
        // rows are gone.
        changed = true;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public String getChangeDesc() {
        return changed ? "changed" : null;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        changed = true;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }
}
