// Stand-in for the Kingdee Cosmic platform (host): saves records into the ORM store (no operation plug-ins).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            HostStore.get().save(object);
        }
        return dataEntities;
    }

    /** Saves objects of one type (given as objects). */
    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        return save(java.util.Arrays.copyOf(dataEntities, dataEntities.length, DynamicObject[].class));
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
