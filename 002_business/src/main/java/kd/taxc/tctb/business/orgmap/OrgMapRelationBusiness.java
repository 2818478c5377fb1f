/*
 * Public entry points for organisation mapping relations that fix the field list and delegate the
 * reads to OrgMapRelationDao. The date-ranged queryOrgMapRelations overloads then pass the results
 * through OrgMapRelationService in a fixed order: filterBillStatusAndStatus, then filtercategory
 * with the tax category id where one is given, then filterEffective with the begin and end dates.
 * getTaxCategoryMap separately fetches tax categories from TaxCategoryDataServiceHelper and
 * indexes them by a chosen field.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;

/**
 * @Description 组织映射列表业务层
 */
public class OrgMapRelationBusiness {
	/**
	 * 根据组织映射关系id查询组织映射关系数据
	 * @param masterId
	 * @return
	 */
	public static DynamicObject[] queryOrgMapRelationByGroupId(Long masterId) {
		// The field list includes the group's mapobject and the entryentity columns (business id,
		// number and name, start and end dates, taxcategory), so callers can read entry rows
		// without a second load.
		return OrgMapRelationDao.queryOrgMapRelationByGroupId(masterId, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,entryentity,entryentity.seq,entryentity.businessnumber,"
				+ "entryentity.businessname,entryentity.businessid,entryentity.startdate,entryentity.enddate,entryentity.taxcategory");
	}
	/**
	 * 根据组织映射关系id查询组织映射关系数据
	 * @param masterIds
	 * @return
	 */
	public static DynamicObject[] queryOrgMapRelationByGroupIds(List<Long> masterIds) {
		return OrgMapRelationDao.queryOrgMapRelationByGroupIds(masterIds, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,group.mapobject.id,group.mapobject.number,"
				+ "group.mapobject.name,useorg,entryentity,entryentity.seq,entryentity.businessnumber,"
				+ "entryentity.businessname,entryentity.businessid,entryentity.startdate,entryentity.enddate,entryentity.taxcategory");
	}

	/**
	 * 查询当前申报组织下对应纳税主体的组织映射关系
	 * @param masterId
	 * @param taxorgs
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public static DynamicObject[] queryOrgMapRelations(Long masterId, List<Long> taxorgs, Date beginDate, Date endDate) {
		// Before the two service filters run, the DAO already restricts the records to this group,
		// to useorg in the given organisations and to status "C".
		DynamicObject[] objs = OrgMapRelationDao.queryOrgMapRelations(masterId, taxorgs,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,entryentity,entryentity.seq,"
						+ "entryentity.businessnumber,entryentity.businessname,entryentity.businessid,entryentity.startdate,entryentity.enddate,entryentity.taxcategory");
		// Each filter receives the previous one's output, so filterEffective only sees the records
		// that filterBillStatusAndStatus kept.
		objs = OrgMapRelationService.filterBillStatusAndStatus(objs);
		return OrgMapRelationService.filterEffective(objs, beginDate, endDate);
	}

	/**
	 * 查询当前申报组织下指定税种的组织映射关系
	 * @param taxorg
	 * @param categoryId
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public static DynamicObjectCollection queryOrgMapRelations(Long taxorg, Long categoryId, Date beginDate, Date endDate) {
		// Unlike the array overload, this reads through QueryServiceHelper.query, filtered only by
		// useorg = taxorg, and returns a DynamicObjectCollection. The status, category and date
		// filters are then applied to that collection in turn.
		DynamicObjectCollection objs = OrgMapRelationDao.queryOrgMapRelations(taxorg,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,entryentity,entryentity.seq,"
						+ "entryentity.businessnumber,entryentity.businessname,entryentity.businessid,entryentity.startdate,entryentity.enddate,entryentity.taxcategory");
		objs = OrgMapRelationService.filterBillStatusAndStatus(objs);
		objs = OrgMapRelationService.filtercategory(objs, categoryId);
		return OrgMapRelationService.filterEffective(objs, beginDate, endDate);
	}

	/**
	 * 查询当前申报组织、组织映射关系和税种对应的组织映射关系
	 *
	 * @param taxorg
	 * @param masterId
	 * @param categoryId
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public static DynamicObjectCollection queryOrgMapRelations(Long taxorg, Long masterId, Long categoryId, Date beginDate, Date endDate) {
		// Follows the same chain as the previous overload, but the DAO query also requires group =
		// masterId in addition to useorg = taxorg.
		DynamicObjectCollection objs = OrgMapRelationDao.queryOrgMapRelations(taxorg, masterId,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,entryentity,entryentity.seq,"
						+ "entryentity.businessnumber,entryentity.businessname,entryentity.businessid,entryentity.startdate,entryentity.enddate,entryentity.taxcategory");
		objs = OrgMapRelationService.filterBillStatusAndStatus(objs);
		objs = OrgMapRelationService.filtercategory(objs, categoryId);
		return OrgMapRelationService.filterEffective(objs, beginDate, endDate);
	}

	/**
	 * 根据组织id查询 组织映射关系
	 * @param id
	 * @return
	 */
	public static DynamicObject[] queryOrgMappingByOrgIds(List<Long> id) {
		// Selects only id, number, name and mapobject for every relation whose useorg is in the
		// given list.
		return OrgMapRelationDao.queryOrgMappingByOrgIds(id, "id,number,name,mapobject");
	}

	/**
	 * 查询业务对象
	 * @param entityName "实体名称"
	 * @param selectFields "需要查询的字段"
	 * @param filters Qfilter 对象
	 * @return 单据的动态对象 DynamicObject 集合
	 */
	public static DynamicObjectCollection queryBusinessObject(String entityName, String selectFields, QFilter[] filters) {
		return OrgMapRelationDao.queryBusinessObject(entityName, selectFields, filters);
	}

	/**
	 * 获取税种
	 * @param key
	 * @param isIncludeDisable
	 * @return
	 */
	public static Map<String, DynamicObject> getTaxCategoryMap(String key, boolean isIncludeDisable) {
		// An empty map is returned when the helper result is null, unsuccessful or has no data, so
		// callers never receive null.
		Map<String, DynamicObject> map = new HashMap<>();
		// The id argument is passed as null, and isIncludeDisable is forwarded unchanged.
		TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByIds(null, isIncludeDisable);
		if (result != null && result.isSuccess()) {
			List<DynamicObject> taxTypes = result.getData();
			if (taxTypes == null) {
				return map;
			}
			// Keys are String.valueOf of the chosen field, so a null field value becomes the key
			// "null". When two categories share a key value, for example both have number "A01",
			// the later one in the list replaces the earlier.
			taxTypes.stream().forEach(taxType ->  map.put(String.valueOf(taxType.get(key)), taxType));
		}
		return map;
	}


}
