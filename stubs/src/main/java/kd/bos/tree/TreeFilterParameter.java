// Stand-in for the Kingdee Cosmic platform (host): the filters of the tree of a tree list.
package kd.bos.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class TreeFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    @Override
    public String toString() {
        return qFilters.toString();
    }
}
