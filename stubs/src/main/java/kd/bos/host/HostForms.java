// Stand-in for the Kingdee Cosmic platform (host): opens forms and lists and fires their plug-ins' events in the
// host's order, and the runner's open, set, click, do, answer, close: a person uses a form. A form's metadata (the
// "forms" section): its entity, its plug-in classes in order, its controls (key -> control class, "Button KEY" with
// its operation key, "BillList ENTITY" for a list inside a form), the fields of its "entries" ("subentries":
// sub-entry -> parent entry; "newrows": the rows a new record starts with), the operations of its toolbar "items"
// (comma-separated, run in turn; "donothing": the form's operations change no data, its plug-ins act on them),
// "defaults", the forms it "embeds" (opened while it is open, they are its children), and for a list ("list": true)
// its "filters" and "columns". A click names a tree node, list box item, search text or card as its item; a click on
// a control (or an answer to a confirm box) of a form that the open form is shown in goes to that form. An entity
// with no form opens as its own bill (no plug-ins; its fields and entries); a new record's id is 0 until saved. The
// runner's open passes the custom params given as JSON after the form id (and record id).
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.FormOperate;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.Listbox;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class HostForms {

    /** The operations that change the store; any other form operation is a "do nothing" one for the plug-ins. */
    private static final List<String> STORE_OPS = Arrays.asList("save", "delete", "submit", "unsubmit", "audit", "unaudit", "enable", "disable");
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.field.", "kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.list.",
        "kd.bos.form.cardentry.", "kd.bos.ext.form.control."};

    /** The form a person is looking at (the last one opened that is not closed). */
    private static HostFormView current;

    private HostForms() {
    }

    /** A fresh host: no form is open. */
    static void reset() {
        current = null;
    }

    /** The form a person is looking at, null when none is open. */
    public static HostFormView current() {
        while (current != null && current.closed) {
            current = current.parent();
        }
        return current;
    }

    /** The metadata of a form; a list shown for an entity is the list form declared for it; an entity with no form, its own bill. */
    private static JSONObject meta(FormShowParameter parameter) {
        JSONObject forms = HostMetadata.section("forms");
        if (parameter instanceof ListShowParameter && !forms.containsKey(parameter.getFormId())) {
            for (String id : forms.keySet()) {
                JSONObject form = forms.getJSONObject(id);
                if (form.getBooleanValue("list") && form.getString("entity").equals(((ListShowParameter) parameter).getBillFormId())) {
                    return form;
                }
            }
        }
        JSONObject form = forms.getJSONObject(parameter.getFormId());
        return form == null && HostMetadata.section("entities").containsKey(parameter.getFormId())
                ? new JSONObject().fluentPut("entity", parameter.getFormId()) : form;
    }

    /**
     * Opens a form as the host does: builds the view, its controls and model, creates the plug-ins and fires
     * initialize, registerListener, preOpenForm, then createNewData/afterCreateNewData (or loads the record, or a list's
     * filter panel and rows), beforeBindData, afterBindData. A form with no metadata (another app's) is not opened.
     */
    public static HostFormView open(FormShowParameter parameter, HostFormView parent) {
        JSONObject meta = meta(parameter);
        if (meta == null) {
            return null;
        }
        HostFormView view = new HostFormView(meta, parameter, parent);
        JSONObject controls = meta.getJSONObject("controls");
        if (controls != null) {
            controls.forEach((key, type) -> view.controls.put(key, control(key, (String) type, view)));
        }
        JSONArray plugins = meta.getJSONArray("plugins");
        for (int i = 0; plugins != null && i < plugins.size(); i++) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(plugins.getString(i)).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + plugins.getString(i) + " of " + parameter.getFormId(), e);
            }
        }
        EventObject event = new EventObject(view);
        view.fire(AbstractFormPlugin::initialize);
        view.fire(plugin -> plugin.registerListener(event));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.fire(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            view.notes.add("not opened");
            return view;
        }
        current = view;
        if (view.isList()) {
            List<Object> filters = meta.getJSONArray("filters") == null ? new ArrayList<>() : meta.getJSONArray("filters");
            filters.forEach(field -> view.filterColumns.add(new CommonFilterColumn((String) field)));
            FilterContainerInitArgs init = new FilterContainerInitArgs(view.filterColumns);
            view.fireList(plugin -> plugin.filterContainerInit(init));
            view.refresh();
        } else if (parameter.getPkId() != null) {
            DynamicObject record = HostStore.get().load(view.entity(), parameter.getPkId());
            if (record == null) {
                throw new IllegalArgumentException("no " + view.entity() + " #" + parameter.getPkId());
            }
            view.getModel().setData(record);
            view.fire(plugin -> plugin.afterLoadData(event));
        } else {
            createNewData(view);
            return view;
        }
        view.fire(plugin -> plugin.beforeBindData(event));
        view.fire(plugin -> plugin.afterBindData(event));
        view.getModel().setDataChanged(false);
        return view;
    }

    /** New data in the form (id 0 until saved; on opening, or the "new" operation): createNewData, afterCreateNewData, then bound anew. */
    private static void createNewData(HostFormView view) {
        EventObject event = new EventObject(view);
        view.getModel().setData(new DynamicObject(view.getModel().getDataEntityType()));
        view.getModel().getDataEntity().set("id", 0L);
        view.getModel().defaults(view.getModel().getDataEntity(), null);
        JSONObject newRows = view.meta().getJSONObject("newrows");
        if (newRows != null) {
            newRows.forEach((entry, count) -> {
                for (int i = 0; i < (Integer) count; i++) {
                    view.getModel().createNewEntryRow(entry);
                }
            });
        }
        BizDataEventArgs create = new BizDataEventArgs();
        view.fire(plugin -> plugin.createNewData(create));
        view.fire(plugin -> plugin.afterCreateNewData(event));
        view.fire(plugin -> plugin.beforeBindData(event));
        view.fire(plugin -> plugin.afterBindData(event));
        view.getModel().setDataChanged(false);
    }

    /** A control of its type; "Button KEY" gives a button its operation key, "BillList ENTITY" a list control in a form its entity. */
    private static Control control(String key, String typeAndOption, HostFormView view) {
        Control control = new Control();
        String type = typeAndOption.split(" ")[0];
        String option = typeAndOption.contains(" ") ? typeAndOption.substring(type.length() + 1) : null;
        for (String pkg : CONTROL_PACKAGES) {
            try {
                control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                break;
            } catch (ReflectiveOperationException | ClassCastException e) {
                // not in this package
            }
        }
        control.bind(key, view);
        if (control instanceof Button) {
            ((Button) control).setOperationKey(option);
        } else if (control instanceof BillList) {
            ((BillList) control).setBillFormId(option);
        }
        return control;
    }

    /** Closes a form; the parent's plug-in named in the close callback gets closedCallBack with what it returned. */
    static void close(HostFormView view) {
        if (view.closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(view);
        view.fire(plugin -> plugin.beforeClosed(before));
        if (before.isCancel()) {
            view.notes.add("not closed");
            return;
        }
        view.closed = true;
        HostFormView parent = view.parent();
        if (parent != null) {
            parent.notes.add("closed " + view.getFormShowParameter().getFormId() + (view.returnData == null ? "" : ", returned " + view.returnData));
            if (view.getFormShowParameter().getCloseCallBack() != null) {
                ClosedCallBackEvent event = new ClosedCallBackEvent(view, view.getFormShowParameter().getCloseCallBack().getActionId(), view.returnData);
                view.getFormShowParameter().getCloseCallBack().getPlugin().closedCallBack(event);
            }
        }
    }

    /** The runner's form commands. Prints what the command made the open form show. */
    static void command(HostRunner runner, String command, String rest) {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+", 3);
        if ("open".equals(command)) {
            int brace = rest.indexOf('{');
            FormShowParameter parameter = new FormShowParameter();
            if (brace > 0) {
                args = rest.substring(0, brace).trim().split("\\s+");
                parameter.getCustomParams().putAll(JSONObject.parseObject(rest.substring(brace)));
            }
            parameter.setFormId(args[0]);
            if (args.length > 1) {
                parameter.setPkId(HostStore.toId(args[1]));
                parameter.setStatus(OperationStatus.EDIT);
            }
            HostFormView host = current();
            JSONArray embeds = host == null ? null : host.meta().getJSONArray("embeds");
            if (open(parameter, embeds != null && embeds.contains(args[0]) ? host : null) == null) {
                throw new IllegalArgumentException("no form " + args[0]);
            }
            print(runner, current(), 0);
            return;
        }
        HostFormView view = current();
        if (view == null) {
            throw new IllegalStateException("no form is open");
        }
        List<HostFormView> shown = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        for (HostFormView form = view; form != null; form = form.parent()) {
            shown.add(form);
            seen.add(form.notes.size());
        }
        switch (command) {
            case "set":
                set(view, args[0], args.length > 1 ? args[1] : "", args.length > 2 ? Integer.parseInt(args[2]) : -1);
                break;
            case "click":
                click(owner(view, args[0]), args[0], args.length > 2 ? args[1] + " " + args[2] : args.length > 1 ? args[1] : null);
                break;
            case "do":
                operate(view, args[0]);
                break;
            case "answer":
                answer(view, "yes".equalsIgnoreCase(args[0]) ? MessageBoxResult.Yes : MessageBoxResult.No);
                break;
            default:
                view.close();
                break;
        }
        for (int i = 0; i < shown.size(); i++) {
            print(runner, shown.get(i), seen.get(i));
        }
        if (current() != null && !shown.contains(current())) {
            print(runner, current(), 0);
        }
    }

    /** The form whose control a person clicks: the open form, else the nearest form it is shown in that has the control. */
    private static HostFormView owner(HostFormView view, String key) {
        for (HostFormView form = view; form != null && view.getControl(key) == null; form = form.parent()) {
            if (form.getControl(key) != null) {
                return form;
            }
        }
        return view;
    }

    /** What a form showed since it had shown that many notes. */
    private static void print(HostRunner runner, HostFormView view, int seen) {
        for (String note : view.notes.subList(seen, view.notes.size())) {
            runner.out().println(note);
        }
    }

    /** A person edits a field (an entry field in a row; a row past the last adds rows). A basedata field is picked in its F7 list. */
    static void set(HostFormView view, String field, String text, int row) {
        HostModel model = view.getModel();
        String entry = model.entryOf(field);
        if (entry != null && row >= 0) {
            while (model.getEntryRowCount(entry) <= row) {
                model.createNewEntryRow(entry);
            }
            model.setEntryCurrentRowIndex(entry, row);
        }
        Control control = view.getControl(field);
        DynamicProperty property = model.typeOf(field).getProperty(field);
        Object value = property instanceof DynamicCollectionProperty ? Arrays.asList(text.isEmpty() ? new String[0] : text.split(",")) : plain(text);
        model.setValue(field, value, entry == null ? -1 : model.getEntryCurrentRowIndex(entry));
        if (control instanceof BasedataEdit) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            String refEntity = refEntity(property);
            for (String id : text.isEmpty() ? new String[0] : text.split(",")) {
                DynamicObject record = refEntity == null ? null : HostStore.get().load(refEntity, id);
                rows.add(new ListSelectedRow(HostStore.toId(id), record == null ? null : record.getString("number")));
            }
            AfterF7SelectEvent event = new AfterF7SelectEvent(control, rows);
            listeners(control, AfterF7SelectListener.class).forEach(listener -> listener.afterF7Select(event));
        }
    }

    /** A value typed by a person as the model holds it: true/false, dates, decimals; other text as it is. */
    private static Object plain(String text) {
        if (text.isEmpty() || "null".equals(text)) {
            return null;
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(text);
        }
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                return text;
            }
        }
        return text;
    }

    private static String refEntity(DynamicProperty property) {
        if (property instanceof DynamicCollectionProperty) {
            DynamicProperty id = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType().getProperty("fbasedataid");
            return id == null ? null : id.getRefEntity();
        }
        return property == null ? null : property.getRefEntity();
    }

    /** A person clicks a control: a toolbar item, a list row, an entry row or cell, a basedata field (its F7), a list filter field's F7, a button. */
    static void click(HostFormView view, String key, String item) {
        Control control = view.getControl(key);
        HostModel model = view.getModel();
        if (model.entryOf(key) != null && item != null) {
            model.setEntryCurrentRowIndex(model.entryOf(key), Integer.parseInt(item));
        }
        if (control instanceof Toolbar) {
            BeforeItemClickEvent before = new BeforeItemClickEvent(control, item);
            listeners(control, ItemClickListener.class).forEach(listener -> listener.beforeItemClick(before));
            if (before.isCancel()) {
                return;
            }
            ItemClickEvent click = new ItemClickEvent(control, item);
            listeners(control, ItemClickListener.class).forEach(listener -> listener.itemClick(click));
            JSONObject items = view.meta().getJSONObject("items");
            for (String operation : items == null || !items.containsKey(item) ? new String[0] : items.getString(item).split(",")) {
                if (!operate(view, operation)) {
                    break;
                }
            }
        } else if (control instanceof TreeView) {
            TreeNode node = ((TreeView) control).getRoot() == null ? null : ((TreeView) control).getRoot().getTreeNode(item);
            ((TreeView) control).treeNodeClick(node == null ? null : node.getParentid(), item);
        } else if (control instanceof Listbox) {
            ((Listbox) control).listboxClick(item);
        } else if (control instanceof Search) {
            ((Search) control).search(item == null ? "" : item);
        } else if (control instanceof CardEntry) {
            ((CardEntry) control).entryRowClick(Integer.parseInt(item));
        } else if (control instanceof BillList && ((BillList) control).listsItself()) {
            String[] rowAndField = item.split(" ");
            ((BillList) control).hyperLinkClick(Integer.parseInt(rowAndField[0]), rowAndField.length > 1 ? rowAndField[1] : null);
        } else if (control instanceof BillList) {
            int row = Integer.parseInt(item);
            view.select(row);
            HyperLinkClickArgs args = new HyperLinkClickArgs(key, row);
            view.fireList(plugin -> plugin.billListHyperLinkClick(args));
        } else if (control instanceof EntryGrid || control == null && model.entryOf(key) != null) {
            String entry = control instanceof EntryGrid ? key : model.entryOf(key);
            int row = item == null ? model.getEntryCurrentRowIndex(entry) : Integer.parseInt(item);
            model.setEntryCurrentRowIndex(entry, row);
            Control grid = view.getControl(entry);
            if (grid instanceof EntryGrid) {
                ((EntryGrid) grid).clearSelection();
            }
            CellClickEvent event = new CellClickEvent(grid, control instanceof EntryGrid ? null : key, row);
            if (grid != null) {
                listeners(grid, CellClickListener.class).forEach(listener -> listener.cellClick(event));
            }
            if (control != null && !(control instanceof EntryGrid)) {
                click(view, control);
            }
        } else if (control instanceof BasedataEdit) {
            f7(view, (BasedataEdit) control, item);
        } else if (control != null) {
            click(view, control);
        } else if (view.isList()) {
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(key);
            view.fireList(plugin -> plugin.filterContainerBeforeF7Select(event));
            String field = key.endsWith(".id") ? key.substring(0, key.length() - 3) : key;
            String refEntity = HostMetadata.entityType(view.entity()).getProperty(field) == null
                    ? null : HostMetadata.entityType(view.entity()).getProperty(field).getRefEntity();
            offer(view, key, refEntity, event.getQfilters());
        } else {
            throw new IllegalArgumentException("no control " + key);
        }
    }

    private static void click(HostFormView view, Control control) {
        BeforeClickEvent before = new BeforeClickEvent(control);
        listeners(control, ClickListener.class).forEach(listener -> listener.beforeClick(before));
        if (before.isCancel()) {
            return;
        }
        EventObject event = new EventObject(control);
        listeners(control, ClickListener.class).forEach(listener -> listener.click(event));
    }

    private static <T> List<T> listeners(Control control, Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Object listener : control.getListeners()) {
            if (kind.isInstance(listener) && !found.contains(listener)) {
                found.add(kind.cast(listener));
            }
        }
        return found;
    }

    /** A person opens a basedata field's F7 list: beforeF7Select, then the rows the list offers through its filters. */
    private static void f7(HostFormView view, BasedataEdit control, String item) {
        HostModel model = view.getModel();
        String field = control.getKey();
        String entry = model.entryOf(field);
        int row = entry == null ? -1 : item == null ? model.getEntryCurrentRowIndex(entry) : Integer.parseInt(item);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        DynamicProperty property = model.typeOf(field).getOrAddProperty(field);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(refEntity(property));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, property, row, list);
        listeners(control, BeforeF7SelectListener.class).forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            view.notes.add("F7 " + field + " not opened");
            return;
        }
        List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
        if (list.getListFilterParameter().getFilter() != null) {
            filters.add(list.getListFilterParameter().getFilter());
        }
        offer(view, field, list.getBillFormId(), filters);
    }

    private static void offer(HostFormView view, String field, String entity, List<QFilter> filters) {
        StringBuilder text = new StringBuilder("F7 " + field + " " + entity + " where " + filters + ": ");
        if (entity != null) {
            for (DynamicObject record : HostQuery.load(entity, filters.toArray(new QFilter[0]), null, -1)) {
                Object number = record.getValues().get("number");
                text.append(record.getPkValue()).append(number == null ? "" : "(" + number + ")").append(' ');
            }
        }
        view.notes.add(text.toString().trim());
    }

    /**
     * A person runs an operation: beforeDoOperation (a plug-in may cancel), the operation through
     * OperationServiceHelper.executeOperate on the form's record (a list: its selected records), afterDoOperation;
     * insertentry inserts a row above the focused row of the form's entry.
     */
    static boolean operate(HostFormView view, String key) {
        if (view.isList() && key.startsWith("export")) {
            export(view);
            return true;
        }
        if (!view.isList() && "new".equals(key)) {
            createNewData(view);
            return true;
        }
        FormOperate operate = "deleteentry".equals(key) ? new DeleteEntry(key) : "newentry".equals(key) || "insertentry".equals(key) ? new NewEntry(key)
                : view.meta().getBooleanValue("donothing") ? new Donothing(key) : "save".equals(key) ? new Save(key)
                : STORE_OPS.contains(key) ? new FormOperate(key) : new Donothing(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        view.fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            view.notes.add(key + ": cancelled");
            return false;
        }
        if ("insertentry".equals(key)) {
            String entry = view.meta().getJSONObject("entries").keySet().iterator().next();
            view.getModel().insertEntryRow(entry, Math.max(view.getModel().getEntryCurrentRowIndex(entry), 0));
        }
        OperationResult result = new OperationResult();
        if (!(operate instanceof Donothing || operate instanceof DeleteEntry || operate instanceof NewEntry)) {
            List<DynamicObject> objects = new ArrayList<>();
            if (view.isList()) {
                for (Object id : view.getSelectedRows().getPrimaryKeyValues()) {
                    objects.add(HostStore.get().load(view.entity(), id));
                }
            } else {
                objects.add(view.getModel().getDataEntity());
            }
            result = OperationServiceHelper.executeOperate(key, view.entity(), objects.toArray(new DynamicObject[0]), OperateOption.create());
            view.notes.add(key + ": " + (result.isSuccess() ? "success" : "failed") + (result.getMessage() == null ? "" : " " + result.getMessage()));
            if (result.isSuccess() && !view.isList()) {
                view.getModel().setDataChanged(false);
            }
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        view.fire(plugin -> plugin.afterDoOperation(after));
        if (view.isList()) {
            view.refresh();
        }
        return result.isSuccess();
    }

    /** A person exports a list: its records (the selected ones, else all), as the plug-ins fill them in after the query. */
    private static void export(HostFormView view) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject row : view.getListRows()) {
            if (view.getSelectedRows().isEmpty() || Arrays.asList(view.getSelectedRows().getPrimaryKeyValues()).contains(row.getPkValue())) {
                records.add(HostStore.get().load(view.entity(), row.getPkValue()));
            }
        }
        AfterQueryOfExportEvent event = new AfterQueryOfExportEvent(records.toArray(new DynamicObject[0]));
        view.fireList(plugin -> plugin.afterQueryOfExport(event));
        records.forEach(record -> view.notes.add("exported " + HostRunner.format(record.getValues())));
    }

    /** A person answers the confirm box that is showing (on the open form or a form it is shown in). */
    private static void answer(HostFormView open, MessageBoxResult result) {
        HostFormView view = open;
        while (view.confirm == null && view.parent() != null) {
            view = view.parent();
        }
        if (view.confirm == null) {
            throw new IllegalStateException("no confirm box is showing");
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, view.confirm.getCallBackId(), result);
        AbstractFormPlugin plugin = view.confirm.getPlugin();
        view.confirm = null;
        plugin.confirmCallBack(event);
    }

    /** The runner's show: the open form (values, entries, controls, list rows, messages, opened forms, returned data). */
    static void show(HostRunner runner) {
        HostFormView view = current();
        if (view == null) {
            return;
        }
        runner.out().println("form " + view.getFormShowParameter().getFormId() + " (" + view.entity() + ")"
                + (view.getFormShowParameter().getCaption() == null ? "" : " " + view.getFormShowParameter().getCaption()));
        if (!view.isList()) {
            runner.out().println("values " + HostRunner.format(view.getModel().getDataEntity().getValues()));
        }
        for (Map.Entry<String, Control> control : view.controls.entrySet()) {
            if (!control.getValue().getState().isEmpty()) {
                runner.out().println("control " + control.getKey() + " " + control.getValue().getState());
            }
        }
        if (!view.looks.isEmpty()) {
            runner.out().println("looks " + view.looks);
        }
        view.filterColumns.forEach(column -> runner.out().println("filter " + column));
        view.formatted.forEach(row -> runner.out().println("row " + row));
        if (!view.getSelectedRows().isEmpty()) {
            runner.out().println("selected " + Arrays.toString(view.getSelectedRows().getPrimaryKeyValues()));
        }
        view.notes.forEach(note -> runner.out().println(note));
        if (view.returnData != null) {
            runner.out().println("returned " + view.returnData);
        }
    }
}
