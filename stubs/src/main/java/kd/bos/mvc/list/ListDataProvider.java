// Stand-in for the Kingdee Cosmic platform (host): gives a bill list control its rows: the records of its entity through its filters, from the store.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostQuery;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String entity;
    private List<QFilter> filters = new ArrayList<>();

    /** Called by the host: the entity listed and the filters of the query. */
    public void setQuery(String entity, List<QFilter> filters) {
        this.entity = entity;
        this.filters = filters;
    }

    /** The rows from start, at most limit of them (-1: all). */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        List<DynamicObject> all = HostQuery.load(entity, filters.toArray(new QFilter[0]), null, -1);
        for (int i = start; i < all.size() && (limit < 0 || i < start + limit); i++) {
            rows.add(all.get(i));
        }
        return rows;
    }
}
