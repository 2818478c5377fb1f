/*
 * Loads parameter-apply records for the given organizations, fetching only the id, number, name
 * and mapobject fields through the DAO.
 */
package kd.taxc.tctb.business.taxcparam;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxcParamApplyBusiness {

	public static DynamicObject[] queryTaxcParamApplyByOrgIds(List<Long> orgIds) {
		return TaxcParamApplyDao.queryTaxcParamApplyByOrgIds(orgIds, "id,number,name,mapobject");
	}
}
