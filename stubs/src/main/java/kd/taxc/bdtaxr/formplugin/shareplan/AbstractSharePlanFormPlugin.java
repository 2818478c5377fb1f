// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the base of a share plan form. The form lists the
// share plans (planentity, one row a plan, with its orgs in the sub-entry orgentity and its rules in ruleentity);
// a person picks orgs and rules through F7 lists that the subclass filters, and the save item saves each plan
// through the share plan entity's save operation.
package kd.taxc.bdtaxr.formplugin.shareplan;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.common.util.PermissionUtils;

public abstract class AbstractSharePlanFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    protected static final String PLAN_ENTITY = "planentity";
    protected static final String ORG_ENTITY = "orgentity";
    protected static final String RULE_ENTITY = "ruleentity";

    protected abstract void setOrgFilter(BeforeF7SelectEvent event);

    protected abstract void setRuleFilter(BeforeF7SelectEvent event);

    protected abstract DynamicObject[] loadPlanDatas();

    protected abstract DynamicObject loadPlanData(Long id);

    protected abstract String getSharePlanEntityName();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ((BasedataEdit) getControl("org")).addBeforeF7SelectListener(this);
        ((BasedataEdit) getControl("rule")).addBeforeF7SelectListener(this);
        ((Toolbar) getControl("tbmain")).addItemClickListener(this);
    }

    /** One plan row for each share plan, with its orgs and rules. */
    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().deleteEntryData(PLAN_ENTITY);
        for (DynamicObject plan : loadPlanDatas()) {
            int row = getModel().createNewEntryRow(PLAN_ENTITY);
            DynamicObject planRow = getModel().getEntryRowEntity(PLAN_ENTITY, row);
            planRow.set("planid", plan.getPkValue());
            planRow.set("number", plan.get("number"));
            planRow.set("name", plan.get("name"));
            copy(plan, planRow, ORG_ENTITY, "org");
            copy(plan, planRow, RULE_ENTITY, "rule");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String field = event.getProperty().getName();
        if ("org".equals(field)) {
            setOrgFilter(event);
        } else if ("rule".equals(field)) {
            setRuleFilter(event);
        }
    }

    /** The save item saves each plan row into its share plan (a new plan for a row that has none). */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if (!"bar_save".equals(evt.getItemKey())) {
            return;
        }
        List<String> errors = new ArrayList<>();
        for (DynamicObject planRow : getModel().getEntryEntity(PLAN_ENTITY)) {
            Object id = planRow.get("planid");
            DynamicObject plan = id == null ? null : loadPlanData(Long.valueOf(id.toString()));
            if (plan == null) {
                plan = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(getSharePlanEntityName()));
            }
            plan.set("number", planRow.get("number"));
            plan.set("name", planRow.get("name"));
            copy(planRow, plan, ORG_ENTITY, "org");
            copy(planRow, plan, RULE_ENTITY, "rule");
            OperationResult result = OperationServiceHelper.executeOperate("save", getSharePlanEntityName(), new DynamicObject[]{plan}, OperateOption.create());
            if (result.isSuccess()) {
                planRow.set("planid", plan.getPkValue());
            } else {
                errors.add(plan.getString("name") + ": " + result.getMessage());
            }
        }
        if (errors.isEmpty()) {
            getView().showSuccessNotification(ResManager.loadKDString("保存成功", "AbstractSharePlanFormPlugin_0", "taxc-bdtaxr-formplugin"));
        } else {
            getView().showErrorNotification(String.join("\n", errors));
        }
    }

    private static void copy(DynamicObject from, DynamicObject to, String entry, String field) {
        DynamicObjectCollection rows = to.getDynamicObjectCollection(entry);
        rows.clear();
        for (DynamicObject row : from.getDynamicObjectCollection(entry)) {
            if (row.get(field) != null) {
                DynamicObject copied = rows.addNew();
                copied.set("id", row.getPkValue());
                copied.set(field, row.get(field));
            }
        }
    }

    /** The index of the plan row a person works in. */
    protected int getSelectRows() {
        return getModel().getEntryCurrentRowIndex(PLAN_ENTITY);
    }

    /** The orgs the user has permission in (every org when the user is not restricted). */
    protected List<Long> getPermOrgs() {
        HasPermOrgResult result = PermissionUtils.getAllPermOrgs(getView());
        if (!result.hasAllOrgPerm()) {
            return result.getHasPermOrgs();
        }
        List<Long> all = new ArrayList<>();
        QueryServiceHelper.query("bos_org", "id", null).forEach(org -> all.add(org.getLong("id")));
        return all;
    }
}
