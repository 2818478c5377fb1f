// Stand-in for the Kingdee Cosmic platform (host): flat queries over the ORM store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostDataSet;
import kd.bos.host.HostQuery;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return HostQuery.query(entityName, selectFields, filters, null, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return HostQuery.query(entityName, selectFields, filters, orderBys, 0);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = HostQuery.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, Object pk) {
        return HostStore.get().exists(entityName, pk);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !HostQuery.load(entityName, filters, null, 1).isEmpty();
    }

    /** The ids of the records for which the filters hold (at most top of them; -1: all). */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        List<Object> ids = new ArrayList<>();
        HostQuery.load(entityName, filters, orderBys, top).forEach(object -> ids.add(object.getPkValue()));
        return ids;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : HostQuery.query(entityName, selectFields, filters, orderBys, 0)) {
            rows.add(new LinkedHashMap<>(row.getValues()));
        }
        return new HostDataSet(rows);
    }
}
