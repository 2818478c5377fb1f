/*
 * Gives callers ready-made queries on provision share plans, hiding the field list from them. Each
 * of the five plan queries passes one identical select string to the matching
 * ProvisionSharePlanDao method, so every result carries the plan header, the rule entries with
 * their rule's tax, cycle, area, book and dimension settings, and the org entries. Only the DAO
 * chooses the filter, ordering and loading style. The taxpayer-org lookup does not touch the DAO:
 * it calls TaxcOrgDataServiceHelper directly and turns a failed or null result into an empty list.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;

/**
 * 计提分摊方案基础信息
 *
 */
public class ProvisionSharePlanBusiness {

	/**
	 * A null or empty ids list is not an error here: the DAO then loads every plan, sorted by plan
	 * number, then rule entry seq, then org entry seq.
	 */
	public static DynamicObject[] queryProvisionSharePlanByIds(List<Long> ids) {
		return ProvisionSharePlanDao.queryProvisionSharePlanByIds(ids,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,orgentity.seq,orgentity.org");
	}

	/**
	 * Delegates to a single-object load filtered on id equality, so at most one plan is expected
	 * for the given id.
	 */
	public static DynamicObject queryProvisionSharePlanById(Long id) {
		return ProvisionSharePlanDao.queryProvisionSharePlanById(id,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,orgentity.seq,orgentity.org");
	}

	/**
	 * Unlike the ids query, there is no fallback for an empty list: ruleIds goes straight into an
	 * "in" filter on the rule entry's rule id, with no ordering.
	 */
	public static DynamicObject[] queryProvisionSharePlanByRuleIds(List<Long> ruleIds) {
		return ProvisionSharePlanDao.queryProvisionSharePlanByRuleIds(ruleIds,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,orgentity.seq,orgentity.org");
	}

	/**
	 * Matches plans having any org entry whose org id is in orgIds. Like the rule query, it has no
	 * empty-list fallback and no ordering.
	 */
	public static DynamicObject[] queryProvisionSharePlanByOrgIds(List<Long> orgIds) {
		return ProvisionSharePlanDao.queryProvisionSharePlanByOrgIds(orgIds,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,orgentity.seq,orgentity.org");
	}
	/**
	 * Returns query rows (a DynamicObjectCollection) rather than loaded objects. A plan qualifies
	 * only if it has an enabled rule in taxationsysId whose tax type is categoryId, 0 or null, and
	 * an org in orgIds.
	 */
	public static DynamicObjectCollection queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds,
			Long categoryId, Long taxationsysId) {
		return ProvisionSharePlanDao.queryProvisionSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,orgentity.seq,orgentity.org");
	}

	
	/**
	 * The second argument is passed as null. The data is returned only when the result exists and
	 * reports success. Anything else yields the immutable Collections.emptyList(), so callers must
	 * not add to the returned list.
	 */
	public static List<DynamicObject> queryTaxcOrgByOrgIdAndIsTaxpayer(List<Long> orgIds) {
		TaxResult<List<DynamicObject>> result = TaxcOrgDataServiceHelper
				.queryTaxcOrgByOrgIdsAndIsTaxpayer(orgIds, null);
		if (result != null && result.isSuccess()) {
			return result.getData();
		}
		return Collections.emptyList();
	}
	
}
