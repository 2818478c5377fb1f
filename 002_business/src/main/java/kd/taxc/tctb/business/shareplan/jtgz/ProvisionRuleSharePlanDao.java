/*
 * Turns lookup keys into QFilter conditions on the tctb_jtgz_shareplan entity. The caller supplies
 * the field list. The id, rule and org lookups mirror the provision share plan DAO: they load
 * entity objects through BusinessDataServiceHelper, and only the id-list lookup sorts or falls
 * back to all rows when given no ids. The dimension lookup ANDs several "in" and enabled tests and
 * returns a DataSet from QueryServiceHelper.queryDataSet.
 */
package kd.taxc.tctb.business.shareplan.jtgz;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计提分摊方案基础信息
 *
 */
public class ProvisionRuleSharePlanDao {

	public static DynamicObject[] queryProvisionRuleSharePlanByIds(List<Long> ids, String queryField) {
		QFilter qfilter = null;
		// A null or empty ids list becomes the condition "1 = 1", so every plan is loaded.
		if (ids != null && ids.size() > 0) {
			qfilter = new QFilter("id", "in", ids);
		}else {
			qfilter = QFilter.of("1 = 1");
		}
		return loadProvisionRuleSharePlanByQfilter(queryField,qfilter,"number asc,ruleentity.seq asc,orgentity.seq asc");
	}

	public static DynamicObject queryProvisionRuleSharePlanById(Long id, String queryField) {
		QFilter qfilter = new QFilter("id", "=", id);
		return loadSingleProvisionRuleSharePlanByQfilter(queryField, qfilter);
	}

	public static DynamicObject[] queryProvisionRuleSharePlanByRuleIds(List<Long> ruleIds, String queryField) {
		QFilter qfilter = new QFilter("ruleentity.rule.id", "in", ruleIds);
		return loadProvisionRuleSharePlanByQfilter(queryField, qfilter,null);
	}

	public static DynamicObject[] queryProvisionRuleSharePlanByOrgIds(List<Long> orgIds, String queryField) {
		QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds);
		return loadProvisionRuleSharePlanByQfilter(queryField, qfilter,null);
	}
	
	private static DynamicObject[] loadProvisionRuleSharePlanByQfilter(String selectFields, QFilter qfilter, String orderBy) {
		return BusinessDataServiceHelper.load("tctb_jtgz_shareplan",
				selectFields, new QFilter[] { qfilter }, orderBy);
	}

	private static DynamicObject loadSingleProvisionRuleSharePlanByQfilter(String selectFields, QFilter qfilter) {
		return BusinessDataServiceHelper.loadSingle("tctb_jtgz_shareplan",
				selectFields, new QFilter[] { qfilter });
	}
	
	/**
	 * Not called by any method shown here. The dimension query uses queryDataSet directly instead.
	 */
	private static DynamicObjectCollection queryProvisionRuleSharePlanByQfilter(String selectFields, QFilter qfilter, String orderBy) {
		return QueryServiceHelper.query("tctb_jtgz_shareplan",
				selectFields, new QFilter[] { qfilter }, orderBy);
	}

	public static DataSet queryProvisionRuleSharePlanByDims(Set<Long> orgIds, Set<Long> taxtypes,
			Set<String> templateTypes, Set<Long> taxationsysIds, String queryField) {
		// A row must satisfy every dimension at once. For example, an org in orgIds whose rule's
		// provision item has a tax type outside taxtypes is left out.
		QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds);
		qfilter.and(new QFilter("ruleentity.rule.provistonitem.taxtype.id", "in", taxtypes));
		// templateTypes is a set of strings, compared with the ids of the rule's report type base
		// data.
		qfilter.and(new QFilter("ruleentity.rule.reporttype.fbasedataid.id", "in", templateTypes));
		qfilter.and(new QFilter("ruleentity.rule.provistonitem.taxsystem.id", "in", taxationsysIds));
		// Both the provision item and the rule must be enabled ("1"). Disabling either one hides
		// the plan row.
		qfilter.and(new QFilter("ruleentity.rule.provistonitem.enable", "=", "1"));
		qfilter.and(new QFilter("ruleentity.rule.enable", "=", "1"));
		// The class name is passed as the algorithm key of the DataSet query. There is no
		// ordering, so row order is not defined.
		return QueryServiceHelper.queryDataSet(ProvisionRuleSharePlanDao.class.getName(), "tctb_jtgz_shareplan", queryField, new QFilter[] { qfilter }, null);
	}
}
