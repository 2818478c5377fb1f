/*
 * Gives callers ready-made queries on provision rule share plans (the tctb_jtgz_shareplan entity),
 * with fixed select strings. The four plan queries share one field list: plan header, rule and org
 * entries, and the rule's provision item id, number and name. The dimension query instead asks for
 * only the linking ids and gets them back as a DataSet. The taxpayer-org lookup calls
 * TaxcOrgDataServiceHelper itself and falls back to an empty list.
 */
package kd.taxc.tctb.business.shareplan.jtgz;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;

/**
 * 计提分摊方案基础信息
 *
 */
public class ProvisionRuleSharePlanBusiness {
	/**
	 * With null or empty ids, every plan is loaded, ordered by number and then by rule and org
	 * entry seq.
	 */
	public static DynamicObject[] queryProvisionRuleSharePlanByIds(List<Long> ids) {
		return ProvisionRuleSharePlanDao.queryProvisionRuleSharePlanByIds(ids,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,orgentity.seq,orgentity.org,"
						+ "ruleentity.rule.provistonitem.id,ruleentity.rule.provistonitem.number,ruleentity.rule.provistonitem.name");
	}

	public static DynamicObject queryProvisionRuleSharePlanById(Long id) {
		return ProvisionRuleSharePlanDao.queryProvisionRuleSharePlanById(id,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,orgentity.seq,orgentity.org,"
						+ "ruleentity.rule.provistonitem.id,ruleentity.rule.provistonitem.number,ruleentity.rule.provistonitem.name");
	}

	/**
	 * Despite the name, this filters by the rules referenced in the rule entries, not by plan ids.
	 * It has no empty-list fallback and no ordering.
	 */
	public static DynamicObject[] queryProvisionRuleSharePlanIds(List<Long> ruleIds) {
		return ProvisionRuleSharePlanDao.queryProvisionRuleSharePlanByRuleIds(ruleIds,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,orgentity.seq,orgentity.org,"
						+ "ruleentity.rule.provistonitem.id,ruleentity.rule.provistonitem.number,ruleentity.rule.provistonitem.name");
	}

	public static DynamicObject[] queryProvisionRuleSharePlanByOrgIds(List<Long> orgIds) {
		return ProvisionRuleSharePlanDao.queryProvisionRuleSharePlanByOrgIds(orgIds,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,orgentity.seq,orgentity.org,"
						+ "ruleentity.rule.provistonitem.id,ruleentity.rule.provistonitem.number,ruleentity.rule.provistonitem.name");
	}

	/**
	 * Returns the helper's data only on a non-null, successful result. Otherwise it returns an
	 * immutable empty list.
	 */
	public static List<DynamicObject> queryTaxcOrgByOrgIdAndIsTaxpayer(List<Long> orgIds) {
		TaxResult<List<DynamicObject>> result = TaxcOrgDataServiceHelper
				.queryTaxcOrgByOrgIdsAndIsTaxpayer(orgIds, null);
		if (result != null && result.isSuccess()) {
			return result.getData();
		}
		return Collections.emptyList();
	}
	
	/**
	 * 查询分摊方案数据
	 */
	public static DataSet queryProvisionRuleSharePlanByDims(Set<Long> orgIds, Set<Long> taxtypes, Set<String> templateTypes, Set<Long> taxationsysIds) {
		// Each row links one rule and one org to the provision item's tax type, the item's
		// taxation system and the rule's report type ids, which is what callers need to match
		// plans to dimensions.
		return ProvisionRuleSharePlanDao.queryProvisionRuleSharePlanByDims(orgIds, taxtypes,templateTypes, taxationsysIds,
				"ruleentity.rule.id,orgentity.org.id,ruleentity.rule.provistonitem.taxtype.id,ruleentity.rule.provistonitem.taxsystem.id,ruleentity.rule.reporttype.fbasedataid.id");
	}
}
