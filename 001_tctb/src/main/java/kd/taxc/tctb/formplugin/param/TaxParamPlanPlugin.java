/*
 * Drives the edit form of a tax parameter plan (entity tctb_taxparam_plan), which has a parameter
 * grid (paramentry: name and value) and an organization grid (orgentry). Name lookups are limited
 * to the current request's org. Value lookups are limited to the keys allowed by the chosen
 * parameter. Multi-value picks are checked after selection, and changing a name clears its value.
 * Before bar_save or savecopy, duplicate() asks the database whether another plan already sets the
 * same org, parameter key and group, and cancels the click if so. The save-copy flow passes state
 * through the page cache in a fixed order: beforeItemClick sets the savecopy flag, a successful
 * Save turns it into savecopyid, and the next afterCreateNewData copies that plan's rows and
 * clears the key.
 */
package kd.taxc.tctb.formplugin.param;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.formula.utils.JsonUtils;
import kd.taxc.common.util.StringUtil;

public class TaxParamPlanPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener, AfterF7SelectListener{
    private static final String PARAM_NAME = "paramname";
    private static final String PARAM_VALUE= "paramvalue";
    private static final String ORG = "org";
    private static final String PARAM_ENTRY = "paramentry";
    private static final String ORG_ENTRY = "orgentry";
    /**
     * Entity queried by duplicate() when it looks for other plans that already hold an
     * org/parameter pair.
     */
    private static final String TCTB_TAXPARAM_PLAN = "tctb_taxparam_plan";
    /**
     * Both the toolbar item key for save-copy and the page-cache flag key; afterDoOperation reads
     * the flag and always removes it.
     */
    private static final String SAVECOPY = "savecopy";
    
    /**
     * Page-cache key holding the primary key of the plan just saved through save-copy;
     * afterDoOperation writes it and afterCreateNewData reads and removes it.
     */
    private static final String SAVECOPYID = "savecopyid";
    

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Parameter name and value get both lookup hooks. Org gets only the before hook, and
        // beforeF7Select has no org branch, so org lookups run without an added filter.
        BasedataEdit paramEdit = this.getControl(PARAM_NAME);
        paramEdit.addBeforeF7SelectListener(this);
        paramEdit.addAfterF7SelectListener(this);
        
        BasedataEdit paramValEdit = this.getControl(PARAM_VALUE);
        paramValEdit.addBeforeF7SelectListener(this);
        paramValEdit.addAfterF7SelectListener(this);
        
        BasedataEdit orgEdit = this.getControl(ORG);
        orgEdit.addBeforeF7SelectListener(this);
        
        // Clicks on this toolbar reach beforeItemClick, where the save checks run.
        Toolbar toolbarMain = this.getControl("tbmain");
        toolbarMain.addItemClickListener(this);
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        
        /**
         * 获取页面缓存，判断是否是点“另存为”入口进入。
         */
        String id = getPageCache().get(SAVECOPYID);
        
        // A blank key means an ordinary new record, so nothing is copied.
        if (StringUtil.isNotBlank(id)) {
            // Loads the saved plan by id with this form's own entity type, so both entry
            // collections are available.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(Long.valueOf(id), getModel().getDataEntityType());
            DynamicObjectCollection params = dynamicObject.getDynamicObjectCollection(PARAM_ENTRY);
            // 另存为时，默认带出方案中的参数名称、参数值
            getModel().deleteEntryData(PARAM_ENTRY);
            params.stream().forEach(o -> {
                int rowIndex = getModel().createNewEntryRow(PARAM_ENTRY);
                getModel().setValue(PARAM_NAME, o.get(PARAM_NAME), rowIndex);
                getModel().setValue(PARAM_VALUE, o.get(PARAM_VALUE), rowIndex);
            });
            
            DynamicObjectCollection orgs = dynamicObject.getDynamicObjectCollection(ORG_ENTRY);
            getModel().deleteEntryData(ORG_ENTRY);
            orgs.stream().forEach(o -> {
                int rowIndex = getModel().createNewEntryRow(ORG_ENTRY);
                getModel().setValue(ORG, o.get(ORG), rowIndex);
            });
     
            // Removing the key means the next new record starts empty instead of repeating the
            // copy.
            getPageCache().remove(SAVECOPYID);
        }
        
        
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 参数名称
        if (StringUtil.equalsIgnoreCase(beforeF7SelectEvent.getProperty().getName(),PARAM_NAME)) {
            // Parameter names are restricted to those whose org equals the request's current org
            // id; lockDrainData is called for that single org before the filter is added, and the
            // lookup form receives custom param hide=1.
            Long userDefaultOrgID = RequestContext.get().getOrgId();
            TaxParamListPlugin plugin = new TaxParamListPlugin();
            List<Long> orgIds = new ArrayList<>();
            orgIds.add(userDefaultOrgID);
            plugin.lockDrainData(orgIds);
            QFilter paramFilter = new QFilter("org.id", QCP.equals, userDefaultOrgID);
            beforeF7SelectEvent.getCustomQFilters().add(paramFilter);
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("hide", "1");
        }
        else if (StringUtil.equalsIgnoreCase(beforeF7SelectEvent.getProperty().getName(),PARAM_VALUE)) {
            
            // The value lookup depends on the name chosen in the same row. The keys of that
            // parameter's avalibleval JSON become an "in" filter on key; for example
            // {"a":"x","b":"y"} allows only keys a and b.
            int curIndex = beforeF7SelectEvent.getRow();
            DynamicObject param = (DynamicObject) getModel().getValue(PARAM_NAME, curIndex);
            if(null != param) {
                Map<String, String> avalible = JsonUtils.strToMap(param.getString("avalibleval"));
                QFilter paramFilter = new QFilter("key", QCP.in, avalible.keySet());
                beforeF7SelectEvent.getCustomQFilters().add(paramFilter);
            }
            else {
                // With no parameter name in the row there is nothing to filter by, so the lookup
                // is cancelled after the message.
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择参数名称","TaxParamPlanPlugin_0","taxc-tctb-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
            }
            
        }
    }
    
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String op = evt.getItemKey();
        // Both save buttons run duplicate() first. Only savecopy also raises the flag that
        // afterDoOperation turns into a stored id.
        if(StringUtil.equalsIgnoreCase(op, "bar_save")) {
            if(this.duplicate()) {
                evt.setCancel(true);
            }
        }
        else if(StringUtil.equalsIgnoreCase(op, SAVECOPY)) {
            if(this.duplicate()) {
                evt.setCancel(true);
            }
            else {
                this.getPageCache().put(SAVECOPY, "1");
            }
        }
    }
    
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        // The row comes from the grid's current row, not from the event, and its paramkey is read
        // before the source check.
        int index = this.getModel().getEntryCurrentRowIndex(PARAM_ENTRY);
        String paramKey = this.getModel().getEntryRowEntity(PARAM_ENTRY, index).getString("paramname.paramkey");
        // Only multi-select value lookups with more than one pick are checked; a single pick or a
        // pick from another field is left as it is.
        if (afterF7SelectEvent.getSource() instanceof MulBasedataEdit) {
            int selectNum = afterF7SelectEvent.getListSelectedRowCollection().size();
            if(StringUtil.equalsIgnoreCase(PARAM_VALUE,((MulBasedataEdit) afterF7SelectEvent.getSource()).getKey()) && selectNum > 1) {
                String isMul = this.getModel().getEntryRowEntity(PARAM_ENTRY, index).getDynamicObject("paramname").getString("ismultiple");
                // A parameter marked ismultiple "0" may hold only one value, so the whole
                // selection is cleared.
                if(StringUtil.equalsIgnoreCase(isMul, "0")) {
                    getModel().setValue(PARAM_VALUE, null, index);
                    getView().showErrorNotification(ResManager.loadKDString("该参数不是多选参数","TaxParamPlanPlugin_1","taxc-tctb-formplugin", new Object[0]));
                }
                // For these two keys, the picked numbers are gathered. Since && binds tighter than
                // ||, either pair (jtzt_bn with jtzt_sn, or bdzt_bn with bdzt_sn) clears the
                // value, for example picks jtzt_bn, jtzt_sn, bdzt_bn.
                if(StringUtil.equalsIgnoreCase(paramKey, "hjtzrznd") || StringUtil.equalsIgnoreCase(paramKey, "sjtzrznd")) {
                    List<ListSelectedRow> selectedRows = afterF7SelectEvent.getListSelectedRowCollection();
                    List<String> keys = new ArrayList<>();
                    for(ListSelectedRow selectedRow : selectedRows) {
                        keys.add(selectedRow.getNumber());
                    }
                    if(keys.contains("jtzt_bn") && keys.contains("jtzt_sn") || keys.contains("bdzt_bn") && keys.contains("bdzt_sn")) {
                        getModel().setValue(PARAM_VALUE, null, index);
                        getView().showErrorNotification(ResManager.loadKDString("不能同时选择同一账簿的本年选项与上年选项，请修改","TaxParamPlanPlugin_2","taxc-tctb-formplugin", new Object[0]));
                    }
                }
                
            }
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if(StringUtil.equalsIgnoreCase(e.getProperty().getName(), PARAM_NAME)) {
            // Takes the row of the first change and clears its value, so a value allowed only by
            // the previous parameter does not remain.
            int index = e.getChangeSet()[0].getRowIndex();
            getModel().setValue(PARAM_VALUE, null, index);
        }
    }

    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if(afterDoOperationEventArgs.getSource() instanceof Save) {
            OperationResult result = afterDoOperationEventArgs.getOperationResult();
            // The new id is stored only when the save succeeded and was started from savecopy; the
            // first success pk is taken.
            if(result.isSuccess() && StringUtil.equalsIgnoreCase(getPageCache().get(SAVECOPY), "1")) {
                List<Object> ids = result.getSuccessPkIds();
                getPageCache().put(SAVECOPYID, ids.get(0).toString());
                getPageCache().put("isSuccess", "1");
            }
            // The flag is dropped whatever the result, so a failed save-copy cannot make a later
            // plain save behave as a copy.
            getPageCache().remove(SAVECOPY);
        }
    }
    
    /**
     * Checks every org row against every parameter row, one query per pair; 3 orgs and 4
     * parameters cost up to 12 loadSingle calls. It stops at the first other plan holding the same
     * org, parameter key and group, and shows org, group, parameter and that plan's name. If
     * either grid is empty it returns false.
     */
    public Boolean duplicate() {
        DynamicObjectCollection orgEntrys = this.getModel().getEntryEntity(ORG_ENTRY);
        DynamicObjectCollection paramEntrys = this.getModel().getEntryEntity(PARAM_ENTRY);
        for(DynamicObject orgEntry : orgEntrys) {
            Long orgid = orgEntry.getLong("org.id");
            for(DynamicObject paramEntry : paramEntrys) {
                String paramKey = paramEntry.getString("paramname.paramkey");
                String groupid = paramEntry.getString("paramname.group.id");
                QFilter orgFilter = new QFilter("orgentry.org.id", "=", orgid);
                QFilter paramKeyFilter = new QFilter("paramentry.paramname.paramkey", "=", paramKey);
                // Excluding this plan's own id keeps a re-saved plan from matching itself.
                QFilter otherPlanFilter = new QFilter("id", "!=", this.getModel().getValue("id"));
                QFilter groupFilter = new QFilter("paramentry.paramname.group.id", "=", groupid);
                DynamicObject exist = BusinessDataServiceHelper.loadSingle(TCTB_TAXPARAM_PLAN, "name,paramentry.paramname", new QFilter[] {orgFilter,paramKeyFilter,otherPlanFilter,groupFilter} );
                if(null != exist) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(String.format(ResManager.loadKDString("%1$s组织的%2$s应用%3$s参数已在%4$s方案中设置,请在%5$s方案中修改","TaxParamPlanPlugin_8","taxc-tctb-formplugin", new Object[0]),orgEntry.getString("org.name"),paramEntry.getString("paramname.group.name"),paramEntry.getString("paramname.paramname"),exist.getString("name"),exist.getString("name")));
                    String msg = buffer.toString();
                    this.getView().showErrorNotification(msg);
                    return true;
                }
            }
        }
        return false;
    }
}
