/*
 * Builds an org filter and loads matching tctb_param_apply records with the requested fields,
 * falling back to a 1 = 1 filter that matches every record.
 */
package kd.taxc.tctb.business.taxcparam;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;

public class TaxcParamApplyDao {

	public static DynamicObject[] queryTaxcParamApplyByOrgIds(List<Long> orgIds, String selectFields) {
		QFilter qFilter = null;
		if(CollectionUtils.isNotEmpty(orgIds)) {
			qFilter = new QFilter("org", QCP.in, orgIds);
		}
		// qFilter is still null only when orgIds is null or empty, so an empty list loads all
		// records rather than none.
		if(qFilter == null) {
			qFilter = new QFilter("1", QCP.equals, 1);
		}
		return loadTaxcParamApplyByQfilter(selectFields, qFilter);
	}
	
	
    /**
     * 按条件查询参数应用数据
     *
     * @param selectFields
     * @param qfilter
     * @return
     */
    private static DynamicObject[] loadTaxcParamApplyByQfilter(String selectFields, QFilter qfilter) {
        return BusinessDataServiceHelper.load("tctb_param_apply", selectFields, new QFilter[]{qfilter});
    }


}
