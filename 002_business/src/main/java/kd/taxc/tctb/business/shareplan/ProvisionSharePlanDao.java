/*
 * Turns lookup keys into QFilter conditions on the tctb_jtfa_shareplan entity. The caller supplies
 * the field list. Each public method builds one filter and hands it to one of three private
 * runners. Two of them use BusinessDataServiceHelper to load entity objects, either as an array or
 * as one object. The third uses QueryServiceHelper to return a DynamicObjectCollection.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计提分摊方案基础信息
 *
 */
public class ProvisionSharePlanDao {

	public static DynamicObject[] queryProvisionSharePlanByIds(List<Long> ids, String queryField) {
		QFilter qfilter = null;
		// Without ids, "1 = 1" gives a condition that every row meets, so the call returns all
		// plans instead of building an "in" with no values.
		if (ids != null && ids.size() > 0) {
			qfilter = new QFilter("id", "in", ids);
		}else {
			qfilter = QFilter.of("1 = 1");
		}
		// Sorting by entry seq as well as number keeps each plan's rule and org entries in their
		// entered order.
		return loadProvisionSharePlanByQfilter(queryField,qfilter,"number asc,ruleentity.seq asc,orgentity.seq asc");
	}

	public static DynamicObject queryProvisionSharePlanById(Long id, String queryField) {
		QFilter qfilter = new QFilter("id", "=", id);
		return loadSingleProvisionSharePlanByQfilter(queryField, qfilter);
	}

	public static DynamicObject[] queryProvisionSharePlanByRuleIds(List<Long> ruleIds, String queryField) {
		QFilter qfilter = new QFilter("ruleentity.rule.id", "in", ruleIds);
		return loadProvisionSharePlanByQfilter(queryField, qfilter,null);
	}

	public static DynamicObject[] queryProvisionSharePlanByOrgIds(List<Long> orgIds, String queryField) {
		QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds);
		return loadProvisionSharePlanByQfilter(queryField, qfilter,null);
	}
	
	public static DynamicObjectCollection queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds,
			Long categoryId, Long taxationsysId, String queryField) {
		// Rules with tax type 0 or no tax type count for every category. For example, categoryId 5
		// matches taxtype 5, taxtype 0 and an empty taxtype.
		QFilter categoryQfilter = new QFilter("ruleentity.rule.taxtype", "=", categoryId)
				.or("ruleentity.rule.taxtype", "=", 0L).or("ruleentity.rule.taxtype", "is null", null);
		// The three ORed tax-type tests are added as one condition, ANDed with the org,
		// taxation-system and enabled ("1") tests. This way the OR cannot widen the other
		// criteria.
		QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds)
				.and("ruleentity.rule.taxsystem", "=", taxationsysId)
				.and("ruleentity.rule.enable", "=", "1").and(categoryQfilter);
		return queryProvisionSharePlanByQfilter(queryField, qfilter, null);
	}
	
	private static DynamicObject[] loadProvisionSharePlanByQfilter(String selectFields, QFilter qfilter, String orderBy) {
		return BusinessDataServiceHelper.load("tctb_jtfa_shareplan",
				selectFields, new QFilter[] { qfilter }, orderBy);
	}

	private static DynamicObject loadSingleProvisionSharePlanByQfilter(String selectFields, QFilter qfilter) {
		return BusinessDataServiceHelper.loadSingle("tctb_jtfa_shareplan",
				selectFields, new QFilter[] { qfilter });
	}
	
	/**
	 * The only runner that goes through QueryServiceHelper, used by the org-and-category query. It
	 * returns a collection of query rows, not loaded entity objects.
	 */
	private static DynamicObjectCollection queryProvisionSharePlanByQfilter(String selectFields, QFilter qfilter, String orderBy) {
		return QueryServiceHelper.query("tctb_jtfa_shareplan",
				selectFields, new QFilter[] { qfilter }, orderBy);
	}
}
