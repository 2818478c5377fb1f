/*
 * Backs the form for provision share plans. It sets the localized caption and narrows two F7
 * lookups. Organisation choices are limited to permitted taxpayer organisations not already in the
 * selected plan row, and rule choices leave out plans already listed or sharing a dimension with
 * them. Plan data is loaded through ProvisionSharePlanBusiness for the entity tctb_jtfa_shareplan.
 */
package kd.taxc.tctb.formplugin.shareplan;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.formplugin.shareplan.AbstractSharePlanFormPlugin;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;

import org.apache.commons.collections4.CollectionUtils;

public class ProvisionSharePlanFormPlugin extends AbstractSharePlanFormPlugin {

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		e.getFormShowParameter().setCaption(ResManager.loadKDString("计提共享方案", "ProvisionSharePlanFormPlugin_0", "taxc-tctb-formplugin", new Object[0]));
	}

	@Override
	protected void setOrgFilter(BeforeF7SelectEvent event) {
		// Starts from the organisations the base class reports as permitted, then keeps only those
		// returned as taxpayers.
		List<Long> permOrgs = getPermOrgs();
		// 获取有数据权限且为纳税主体的的组织
		List<DynamicObject> orgs = ProvisionSharePlanBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(permOrgs);
		List<Long> orgIds = orgs.stream().map(o -> o.getLong("id")).collect(Collectors.toList());

		// 从页面获取方案已经选择的组织ids
		DynamicObjectCollection planEntity = this.getModel().getEntryEntity("planentity");
		// Uses the selected index into planentity, so the exclusion applies only to organisations
		// in that plan row.
		DynamicObject row = planEntity.get(this.getSelectRows());
		// Organisation rows without a primary key or without an organisation are skipped.
		List<Long> entityOrgIds = row.getDynamicObjectCollection("orgentity").stream().filter(o -> o.getPkValue() != null && o.getDynamicObject("org") != null).map(v -> v.getLong("org.id")).collect(Collectors.toList());

		// 组织过滤条件为有数据权限的组织，且页面已经选择的方案组织不能选择
		QFilter inOrgFilter = new QFilter("id", "in", orgIds);
		// Both filters are added to the lookup, so an organisation must be permitted and not yet
		// chosen in this row.
		QFilter notInOrgFilter = new QFilter("id", "not in", entityOrgIds);
		event.getCustomQFilters().add(inOrgFilter);
		event.getCustomQFilters().add(notInOrgFilter);
	}

	@Override
	protected void setRuleFilter(BeforeF7SelectEvent event) {
		DynamicObjectCollection rules = this.getModel().getEntryEntity("ruleentity");
		// Rule rows without a primary key or without a rule are skipped, like organisation rows
		// above.
		List<Long> ruleIds = rules.stream().filter(o -> o.getPkValue() != null && o.getDynamicObject("rule") != null).map(v -> v.getLong("rule.id")).collect(Collectors.toList());

		// 获取计提方案中和输入计提方案存在相同年度和计提类型的计提方案
		List<Long> dbPlanIds = ProvisionPlanBusiness.getSameDimPlans(ruleIds);
		// 页面已选的计提方案ruleIds与数据库中相同维度的方案dbPlanIds均不能再选择
		Collection existIds = CollectionUtils.union(ruleIds, dbPlanIds);
		// Example: selected rules [10] and same-dimension plans [11] make both 10 and 11
		// unselectable.
		QFilter notInRuleFilter = new QFilter("id", "not in", existIds);
		event.getCustomQFilters().add(notInRuleFilter);
	}

	@Override
	protected DynamicObject[] loadPlanDatas() {
		// Passes null rather than an id list to the business query.
		return ProvisionSharePlanBusiness.queryProvisionSharePlanByIds(null);
	}

	@Override
	protected DynamicObject loadPlanData(Long id) {
		return ProvisionSharePlanBusiness.queryProvisionSharePlanById(id);
	}

	@Override
	protected String getSharePlanEntityName() {
		return "tctb_jtfa_shareplan";
	}

}
