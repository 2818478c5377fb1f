// Stand-in for the Kingdee Cosmic platform (host): loads full records (references resolved) from the ORM store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostMetadata;
import kd.bos.host.HostQuery;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(HostMetadata.entityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    /**
     * selectProperties is ignored here, so whole records come back with every field, whereas the
     * platform loads only the listed fields.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return HostQuery.load(entityName, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return HostQuery.load(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pkArray) {
            DynamicObject object = HostStore.get().load(type.getName(), pk);
            if (object != null) {
                result.add(object);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return HostStore.get().load(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = HostQuery.load(entityName, filters, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A pk that is not a number (bos_entityobject is keyed by the entity's number) finds the record by its number. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        if (pk instanceof String && !((String) pk).trim().matches("-?\\d+")) {
            return loadSingle(entityName, selectProperties, new QFilter[]{new QFilter("number", "=", pk)});
        }
        return loadSingle(pk, entityName);
    }
}
