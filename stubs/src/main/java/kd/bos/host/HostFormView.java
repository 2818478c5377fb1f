// Stand-in for the Kingdee Cosmic platform (host): the view of an open form or list. Nothing is drawn: it keeps what a
// person would see (the model's values, controls' state, messages, forms it opened, what it returned, the list's
// rows) for the host runner to show.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class HostFormView implements IListView {

    private final JSONObject meta;
    private final FormShowParameter parameter;
    private final HostFormView parent;
    private final HostModel model;
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    /** What a person saw happen, in order: messages, forms opened, operations run. */
    final List<String> notes = new ArrayList<>();
    /** Visibility set for control keys. */
    final Map<String, Object> looks = new LinkedHashMap<>();
    final List<FilterColumn> filterColumns = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();
    final List<Map<String, Object>> formatted = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final ListSelectedRowCollection current = new ListSelectedRowCollection();
    ConfirmCallBackListener confirm;
    /** The forms this form opened. */
    final List<HostFormView> children = new ArrayList<>();
    Object returnData;
    boolean closed;

    HostFormView(JSONObject meta, FormShowParameter parameter, HostFormView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        this.model = new HostModel(this, entity());
    }

    JSONObject meta() {
        return meta;
    }

    /** The entity the form edits, or the list lists. */
    String entity() {
        return meta.getString("entity");
    }

    boolean isList() {
        return meta.getBooleanValue("list");
    }

    HostFormView parent() {
        return parent;
    }

    /** Calls an event on every plug-in, in their order. */
    void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    void fireList(Consumer<AbstractListPlugin> event) {
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) plugin);
            }
        });
    }

    @Override
    public HostModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public void showErrorNotification(String message) {
        notes.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notes.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notes.add("success: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        notes.add("message: " + message + (detail == null || detail.isEmpty() ? "" : " | " + detail.trim().replace("\r\n", "; ")));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        notes.add("confirm: " + message + " (" + options + ")");
        confirm = listener;
    }

    @Override
    public void showForm(FormShowParameter child) {
        notes.add("opened " + child);
        HostFormView opened = HostForms.open(child, this);
        if (opened != null) {
            children.add(opened);
        }
    }

    @Override
    public void showOperationResult(OperationResult result) {
        notes.add("result: " + (result.isSuccess() ? "success" : "failed") + (result.getMessage() == null ? "" : " " + result.getMessage())
                + (result.getErrorMessages().isEmpty() ? "" : " " + result.getErrorMessages()));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            looks.put(key + ".enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            looks.put(key + "[" + row + "].enable", enable);
        }
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getView(String pageId) {
        if (closed) {
            return null;
        }
        if (getPageId().equals(pageId)) {
            return this;
        }
        for (HostFormView child : children) {
            IFormView found = child.getView(pageId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public Object getService(Class<?> type) {
        // Any type other than FormViewPluginProxy gets a ClientViewProxy here; the platform's
        // getService instead gives the service of the type asked for.
        return type == FormViewPluginProxy.class ? new FormViewPluginProxy(plugins) : new ClientViewProxy(this);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            looks.put(key + ".visible", visible);
        }
    }

    /**
     * The updateView overloads all have empty bodies here; in the platform they push changed
     * values and control state to the client so the page is redrawn.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        HostForms.close(this);
    }

    @Override
    public List<DynamicObject> getListRows() {
        return rows;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public ListSelectedRowCollection getCurrentSelectedRows() {
        return current;
    }

    /** A person clicks a row of the list: it is selected and is the current row. */
    void select(int row) {
        DynamicObject record = rows.get(row);
        ListSelectedRow selectedRow = new ListSelectedRow(record.getPkValue(), record.getString("number"));
        selected.add(selectedRow);
        current.clear();
        current.add(selectedRow);
    }

    /** Loads the list's rows from the store through the filters the plug-ins set, and formats its columns. */
    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getListFilterParameter().getFilter() != null) {
            filters.add(((ListShowParameter) parameter).getListFilterParameter().getFilter());
        }
        SetFilterEvent event = new SetFilterEvent(filters);
        fireList(plugin -> plugin.setFilter(event));
        rows = HostQuery.load(entity(), event.getQFilters().toArray(new QFilter[0]), null, -1);
        formatted.clear();
        List<Object> columns = meta.getJSONArray("columns") == null ? new ArrayList<>() : meta.getJSONArray("columns");
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            cells.put("id", row.getPkValue());
            for (Object column : columns) {
                PackageDataEvent cell = new PackageDataEvent(new AbstractColumnDesc((String) column), row, row.get((String) column));
                fireList(plugin -> plugin.packageData(cell));
                cells.put((String) column, cell.getFormatValue());
            }
            formatted.add(cells);
        }
    }
}
