// Stand-in for the Kingdee Cosmic platform (host): deletes records from the ORM store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.host.HostQuery;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    /** Deletes the records for which the filters hold; gives back how many. */
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject object : HostQuery.load(entityName, filters, null, 0)) {
            if (HostStore.get().delete(entityName, object.getPkValue())) {
                count++;
            }
        }
        return count;
    }

    /** Deletes the records of an entity by their ids; gives back how many. */
    public static int delete(MainEntityType type, Object[] ids) {
        int count = 0;
        for (Object id : ids) {
            if (HostStore.get().delete(type.getName(), id)) {
                count++;
            }
        }
        return count;
    }
}
