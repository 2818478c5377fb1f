// Stand-in for the Kingdee Cosmic platform (host): the grid of a list form; its rows are the list view's. Placed in
// another form ("BillList ENTITY" in its controls) it lists that entity itself: the records through its filter, the
// filters its set-filter listeners add and the data provider its listeners give (a listener of several kinds is one).
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.SetFilterListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends kd.bos.form.control.Control {

    private String billFormId;
    private QFilter filter;
    private final List<QFilter> dataPermQFilters = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();

    private IListView list() {
        return (IListView) getView();
    }

    /** Called by the host: the entity the control lists in another form. */
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list().getSelectedRows();
    }

    /** The row a person clicked last. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        ListSelectedRowCollection current = list().getCurrentSelectedRows();
        return current.isEmpty() ? null : current.get(current.size() - 1);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        getListeners().add(listener);
    }

    public void addSetFilterListener(SetFilterListener listener) {
        getListeners().add(listener);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        getListeners().add(listener);
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void clearSelection() {
        list().getSelectedRows().clear();
        list().getCurrentSelectedRows().clear();
    }

    public void refreshData() {
        refresh();
    }

    public void refresh() {
        if (billFormId == null) {
            list().refresh();
            return;
        }
        List<QFilter> filters = new ArrayList<>(dataPermQFilters);
        if (filter != null) {
            filters.add(filter);
        }
        SetFilterEvent event = new SetFilterEvent(filters);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (Object listener : new LinkedHashSet<>(getListeners())) {
            if (listener instanceof SetFilterListener) {
                ((SetFilterListener) listener).setFilter(event);
            }
            if (listener instanceof CreateListDataProviderListener) {
                ((CreateListDataProviderListener) listener).createListDataProvider(args);
            }
        }
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setQuery(billFormId, event.getQFilters());
        rows.clear();
        rows.addAll(provider.getData(0, -1));
        List<String> shown = new ArrayList<>();
        rows.forEach(row -> shown.add(row.getPkValue() + " " + row.getValues()));
        getState().put("rows", shown);
    }

    /** A person clicks the link of a field in a row it lists in another form: the row is selected, the listeners get the click. */
    public void hyperLinkClick(int row, String fieldName) {
        ListSelectedRow selected = new ListSelectedRow(rows.get(row).getPkValue(), rows.get(row).getString("number"));
        clearSelection();
        list().getSelectedRows().add(selected);
        list().getCurrentSelectedRows().add(selected);
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, row);
        for (Object listener : new LinkedHashSet<>(getListeners())) {
            if (listener instanceof HyperLinkClickListener) {
                ((HyperLinkClickListener) listener).hyperLinkClick(event);
            }
        }
    }

    public boolean listsItself() {
        return billFormId != null;
    }
}
