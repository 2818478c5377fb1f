// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the base of a fetch (access) configuration form.
// Each row of its entry (entryentity) takes an amount field (amountfield, of tctb_datasource_entry) from a data
// source table (table); the amount field's F7 offers the fields of the row's table, a new table clears the row's
// field and condition, and the "setting" operation opens the condition page of the row's table, whose returned
// condition (conditionjson, and its text filtercondition) goes back into the row, as the advanced settings do.
package kd.taxc.bdtaxr.formplugin.accessconfig;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public abstract class AbstractAccessConfigPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final String ENTRY = "entryentity";
    private static final String SETTING = "setting";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit amountField = getControl("amountfield");
        if (amountField != null) {
            amountField.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        if (!"amountfield".equals(event.getProperty().getName())) {
            return;
        }
        DynamicObject table = (DynamicObject) getModel().getValue("table", event.getRow());
        if (table == null) {
            getView().showTipNotification(ResManager.loadKDString("请先选择数据来源", "AbstractAccessConfigPlugin_0", "taxc-bdtaxr-formplugin"));
            event.setCancel(true);
            return;
        }
        event.getCustomQFilters().add(new QFilter("tableid", "=", table.getLong("id")));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (!(args.getSource() instanceof Donothing) || !SETTING.equals(((Donothing) args.getSource()).getOperateKey())) {
            return;
        }
        EntryGrid grid = getControl(ENTRY);
        int row = grid.getEntryState().getFocusRow();
        DynamicObject table = (DynamicObject) getModel().getValue("table", row);
        if (table == null) {
            getView().showTipNotification(ResManager.loadKDString("请先选择数据来源", "AbstractAccessConfigPlugin_0", "taxc-bdtaxr-formplugin"));
            return;
        }
        DynamicObject field = (DynamicObject) getModel().getValue("amountfield", row);
        openSettingPage(row, table.getLong("id"), table.getString("entityname"), field == null ? null : field.getString("fieldname"),
                (String) getModel().getValue("conditionjson", row), SETTING);
    }

    /** Opens the condition page of the table's entity for the row; it returns {conditionjson, description}. */
    protected void openSettingPage(int rowIndex, long entityId, String entityNumber, String entityfield, String conditionjson, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bdtaxr_condition_setting");
        parameter.setCustomParam("row", rowIndex);
        parameter.setCustomParam("entityid", entityId);
        parameter.setCustomParam("entitynumber", entityNumber);
        parameter.setCustomParam("entityfield", entityfield);
        parameter.setCustomParam("conditionjson", conditionjson);
        parameter.setCloseCallBack(new CloseCallBack(this, actionId));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(parameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("table".equals(e.getProperty().getName())) {
            int row = e.getChangeSet()[0].getRowIndex();
            getModel().setValue("amountfield", null, row);
            getModel().setValue("conditionjson", null, row);
            getModel().setValue("filtercondition", null, row);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void closedCallBack(ClosedCallBackEvent evt) {
        if (!(evt.getReturnData() instanceof Map)) {
            return;
        }
        Map<String, Object> returned = (Map<String, Object>) evt.getReturnData();
        int row = getModel().getEntryCurrentRowIndex(ENTRY);
        if (SETTING.equals(evt.getActionId())) {
            getModel().setValue("conditionjson", returned.get("conditionjson"), row);
            getModel().setValue("filtercondition", returned.get("description"), row);
        } else if ("setadvancedconf".equals(evt.getActionId())) {
            getModel().setValue("advancedconfjson", returned.get("advancedconfjson"), row);
            getModel().setValue("advancedconf", returned.get("description"), row);
        }
    }
}
