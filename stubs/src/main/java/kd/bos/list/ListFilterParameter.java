// Stand-in for the Kingdee Cosmic platform (host): the filter a list is opened with.
package kd.bos.list;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private QFilter filter;

    public ListFilterParameter() {
    }

    /** The filters (held as one) and an order. */
    public ListFilterParameter(List<QFilter> filters, String orderBy) {
        // orderBy is ignored in this stub, unlike the platform's class, which keeps the order.
        for (QFilter one : filters) {
            filter = filter == null ? one : filter.and(one);
        }
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
