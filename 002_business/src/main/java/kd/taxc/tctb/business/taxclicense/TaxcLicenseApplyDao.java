/*
 * Builds the queries on the license apply bill entity "tctb_license_apply". There are lookups by
 * bill id and for bills still in draft or submitted state that contain given license ids, the
 * latter either fully loaded or as an existence check.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaxcLicenseApplyDao {
    
	/**
	 * 通过ID列表及字段列表查询对应的数据
	 * @param ids
	 * @param selectFields
	 * @param orderBy
	 * @return
	 */
	public static  DynamicObject [] queryTaxLicenseApplyByIds(List<Long> ids, String selectFields, String orderBy) {
		QFilter qFilter =new QFilter("id", "in", ids);
		return loadTaxLicenseApplyByQfilter(selectFields, qFilter, orderBy);
	}

	/**
	 * 查询正在申请中的许可申请数据
	 * @param licenseIds
	 * @param selectFields
	 * @return
	 */
	public static  DynamicObject [] queryOnTheWayLicenseApply(List<Long> licenseIds, String selectFields) {
		 QFilter qFilter = new QFilter("billstatus", "in", Arrays.asList("A", "B")); // 未提交和已提交
		 // The filters are and-combined, so a bill must be in progress and also have an entry with
		 // one of the ids.
		 qFilter.and(new QFilter("entryentity.licenseid", "in", licenseIds));
		 
		 return loadTaxLicenseApplyByQfilter(selectFields, qFilter, null);
	}

	/**
	 * Uses the same filter as above but only asks whether any bill matches, without loading data.
	 */
	public static boolean checkOnTheWayLicenseApply(List<Long> licenseIds) {
		 QFilter qFilter = new QFilter("billstatus", "in", Arrays.asList("A", "B")); // 未提交和已提交
		 qFilter.and(new QFilter("entryentity.licenseid", "in", licenseIds));
		 return QueryServiceHelper.exists("tctb_license_apply", new QFilter [] {qFilter});
	}
	
	private static DynamicObject [] loadTaxLicenseApplyByQfilter(String selectFields, QFilter qfilter, String orderBy){
		return BusinessDataServiceHelper.load("tctb_license_apply",
				selectFields, new QFilter[] { qfilter }, orderBy);
	}
}
