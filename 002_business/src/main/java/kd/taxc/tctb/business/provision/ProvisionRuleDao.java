/*
 * Loads provision rule records of entity tctb_jtgz_rules whose id is in the given list, returning
 * only the requested fields.
 */
package kd.taxc.tctb.business.provision;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 计提规则数据服务
 * 
 */
public class ProvisionRuleDao {

	public static DynamicObject[] queryProvisionRuleByIds(List<Long> ids, String selectFields) {
		QFilter qFilter = new QFilter("id", "in", ids);
		return loadProvisionRuleByQfilter(selectFields, qFilter);
	}

	private static DynamicObject[] loadProvisionRuleByQfilter(String selectFields, QFilter qfilter) {
		// The single filter is wrapped in an array because the load call takes an array of
		// filters.
		return BusinessDataServiceHelper.load("tctb_jtgz_rules", selectFields, new QFilter[] { qfilter });
	}
}
