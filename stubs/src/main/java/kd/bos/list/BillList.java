// Stand-in for the Kingdee Cosmic platform (host): the grid of a list form; its rows are the list view's.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BillList extends kd.bos.form.control.Control {

    private IListView list() {
        return (IListView) getView();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list().getSelectedRows();
    }

    /** The row a person clicked last. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        ListSelectedRowCollection current = list().getCurrentSelectedRows();
        return current.isEmpty() ? null : current.get(current.size() - 1);
    }

    public void refresh() {
        list().refresh();
    }
}
