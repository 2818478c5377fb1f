/*
 * Returns the cycle value of an enabled provision plan matched by tax system number and tax type
 * number, both read from a JSON map; null is returned when the JSON is null, either number is
 * absent, or no plan matches.
 */
package kd.taxc.tctb.mservice.provision;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctb.mservice.api.plan.ProvistonPlanService;

/**
 * @Description: 计提方案接口
 */
public class ProvistonPlanServiceImpl implements ProvistonPlanService {

	@Override
	public String findCycleByTaxSystemAndTaxType(String paramsJson) {
		Map<String, Object> params = SerializationUtils.fromJsonString(paramsJson, Map.class);
		if(params == null) {
			return null;
		}
	
		Object taxsystemNumber = params.get("taxSysNum");
		Object taxtypeNumber = params.get("taxTypeNum");
		
		if(taxsystemNumber != null && taxtypeNumber != null ){
			// The filter keeps only plans with enable = "1", and only the "cycle" field is
			// selected because it is the one value read below.
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("itp_proviston_plan", "cycle", new QFilter[] { 
					new QFilter("taxsystem.number", "=", taxsystemNumber).and("taxtype.number", "=", taxtypeNumber).and("enable", "=", "1")});
			if(dynamicObject!=null){
				return dynamicObject.getString("cycle");
			}
		}
		return null;
	}
}
