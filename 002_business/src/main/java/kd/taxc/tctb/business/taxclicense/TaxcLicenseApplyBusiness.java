/*
 * Validates license apply bills and then writes their results onto license records and tax
 * organizations. The check methods each return a map from bill id to an optional error message, or
 * a single optional message. The sync methods then act on bills that passed. syncUpdateTaxLicense
 * loads the referenced licenses and organizations in batches, updates each license through
 * updateLicense and saves them in one call. syncUpdateTaxOrg pushes the matching B or C status to
 * the organization service. The checks read entry fields org, licenseid, group and applystatus, so
 * bills must be loaded with those fields, as the two query methods here do.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.common.util.StringUtil;
import kd.taxc.license.LicenseGroupUtil;

/**
 * 申请单相关业务逻辑
 */
public class TaxcLicenseApplyBusiness {

	/**
	 * Used only to record failures of the remote organization status update.
	 */
	private static Log logger = LogFactory.getLog(TaxcLicenseApplyBusiness.class);
	
	/**
	 * Loads the given bills with header and entry fields, highest bill number first.
	 */
	public static  DynamicObject [] queryTaxLicenseApplyByIds(List<Long> ids) {
		 return TaxcLicenseApplyDao.queryTaxLicenseApplyByIds(ids, "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,"
					+ "entryentity,entryentity.seq,entryentity.org,entryentity.unifiedsocialcode,entryentity.group,entryentity.applystatus,entryentity.entrymodifier,entryentity.entrymodifydate,entryentity.licenseid", "billno desc");
	}
	
	/**
	 * Loads bills still in draft or submitted state that reference any of the license ids. It uses
	 * the same field list so checkOnTheWay can mix these bills with the caller's.
	 */
	public static  DynamicObject [] queryOnTheWayLicenseApply(List<Long> licenseIds) {
		 return TaxcLicenseApplyDao.queryOnTheWayLicenseApply(licenseIds, "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,"
					+ "entryentity,entryentity.seq,entryentity.org,entryentity.unifiedsocialcode,entryentity.group,entryentity.applystatus,entryentity.entrymodifier,entryentity.entrymodifydate,entryentity.licenseid");
	}
	 /**
     * 一次性查询所有组织，减少查询次数。
     * @param orgIds 组织id
     * @return
     */
    public static  Map<Long, DynamicObject> getOrgMap(List<Long> orgIds){
    	// Starts as an empty map, so a null or failed lookup returns an empty map rather than
    	// null, and every org lookup by callers then yields null.
    	Map<Long, DynamicObject> orgMap = new HashMap<Long, DynamicObject>(10);
    	TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, TaxationsysMappingEnum.CHN.getId(), true);
    	if(taxResult != null && taxResult.isSuccess()){
    		List<DynamicObject> orgs = taxResult.getData();
    		// Collectors.toMap throws IllegalStateException if the service returns the same org id
    		// twice.
    		orgMap = orgs.stream().collect(Collectors.toMap(k->k.getLong("id"), v->v));
    	}
    	return orgMap;
    }
	/**
	 * Maps each bill id to an error message when any entry's org has a blank unified social credit
	 * code; other bills map to empty. If the org lookup fails, the map has no keys at all.
	 */
	public static Map<Long, Optional<String>> checkUnifiedsocialcode(List<DynamicObject> colls) {
		List<Long> orgIds = colls.stream()
			.flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream())
			.map(entry -> entry.getDynamicObject("org").getLong("id"))
			.collect(Collectors.toList());
		
    	TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, TaxationsysMappingEnum.CHN.getId(), true);
	
    	Map<Long, Optional<String>> result = new HashMap<>(10);
    	if(taxResult != null && taxResult.isSuccess()){
    		List<DynamicObject> orgs = taxResult.getData();
			Map<Long, DynamicObject> invalidOrgMap = orgs.stream()
					.filter(v -> StringUtil.isEmpty(v.getString("unifiedsocialcode")))
					.collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
			DynamicObjectCollection entries = null;
			for(DynamicObject obj : colls) {
				entries = obj.getDynamicObjectCollection("entryentity");
				// Defaults to no error. It is overwritten at the first offending entry, and the
				// break stops scanning that bill.
				result.put(obj.getLong("id"), Optional.empty());
				for(DynamicObject entry : entries) {
					Long orgid = entry.getDynamicObject("org").getLong("id");
					if(invalidOrgMap.containsKey(orgid)) {
						result.put(obj.getLong("id"), Optional.of(ResManager.loadKDString("所选择的数据中包含未填写”统一社会信用代码“，请到纳税主体信息中补全信息。",
								"TaxcLicenseApplyBusiness_1", "taxc-tctb-business")));
						break;
					}
				}
			}
    	}
		return result;
	}

	/**
	 * 校验申请或申请撤销的许可数据是否可用
	 * @param colls
	 * @return
	 */
	public static Map<Long, Optional<String>> checkOnTheWay(List<DynamicObject> colls) {
		// Indexes the caller's bill ids so they can be removed from the database result. Duplicate
		// ids in colls make toMap throw.
		Map<Long, DynamicObject> map = colls.stream().collect(Collectors.toMap(k->k.getLong("id"), v->v));
		List<Long> licenseIds = colls.stream()
				.flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream())
				.map(entry -> entry.getLong("licenseid"))
				.collect(Collectors.toList());
		
		DynamicObject[] dbColls = TaxcLicenseApplyBusiness.queryOnTheWayLicenseApply(licenseIds);
		// The caller's own bills may themselves be in progress and come back from the query;
		// filtering by id keeps each bill counted once.
		List<DynamicObject> uniqueDbColls = Stream.of(dbColls).filter(obj -> !map.containsKey(obj.getLong("id"))).collect(Collectors.toList());
		// Mutates the caller's list, so colls must be modifiable. Afterwards it also holds the
		// in-progress bills, and the result gets keys for them too.
		colls.addAll(uniqueDbColls);
		// A list longer than one means the license sits in more than one entry. For example, bill
		// 1 with license 7 and in-progress bill 2 with license 7 give a list of size 2, so both
		// bills get the message. Two entries for one license inside one bill also trigger it.
		Map<Long, List<DynamicObject>> groupMap = colls.stream()
				.flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream())
				.collect(Collectors.groupingBy(obj -> obj.getLong("licenseid")));
		Map<Long, Optional<String>> result = new HashMap<>(10);
		DynamicObjectCollection entries = null;
		for(DynamicObject obj : colls) {
			entries = obj.getDynamicObjectCollection("entryentity");
			result.put(obj.getLong("id"), Optional.empty());
			for(DynamicObject entry : entries) {
				List<DynamicObject> values = groupMap.get(entry.getLong("licenseid"));
				if(values != null && values.size() > 1) {
					result.put(obj.getLong("id"), Optional.of(ResManager.loadKDString("所勾选的数据中包含了正在申请中的数据，请勿重复申请。",
							"TaxcLicenseApplyBusiness_2", "taxc-tctb-business")));
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 校验授权是否使用完，若所有组织无法进行申请。 若所有组织均为取消授权，则可以进行申请。
	 * @param coll
	 * @return Optional.of返回错误消息
	 */
	public static Optional<String> checkLicenseEnough(DynamicObject[] coll) {
		// Groups all entries by license group and checks the groups one by one, returning the
		// first failing group's message.
		Stream<DynamicObject> entryStream = Stream.of(coll).flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream());
		Map<Long, List<DynamicObject>> groupMap = entryStream
				.collect(Collectors.groupingBy(obj -> obj.getDynamicObject("group").getLong("id")));
		List<Long> groupIds = new ArrayList<>(10);
		for(Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
			groupIds.add(entry.getKey());
		}
		// Fetches used counts for all groups in one query. Groups with no licenses are absent from
		// the map, hence the default of 0 below.
		Map<Long, Integer> licenseUsedMap = TaxcLicenseBusiness.getLicenseUsedCount(groupIds);
		
		Map<String, List<DynamicObject>> applyStatusMap = null;
		int applyCount = 0;
		int cancelCount = 0;
		Long groupId = null;
		int usedCount = 0;
		for(Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
			groupId = entry.getKey();
			applyStatusMap = entry.getValue().stream().collect(Collectors.groupingBy(obj -> obj.getString("applystatus")));
			// Only "A" counts as apply and "B" as cancel; other status values are ignored. A
			// missing status yields size 0.
			applyCount = applyStatusMap.getOrDefault("A", new ArrayList<>(1)).size();
			cancelCount = applyStatusMap.getOrDefault("B", new ArrayList<>(1)).size();
			usedCount = licenseUsedMap.getOrDefault(groupId, 0);
			Optional<String> result = TaxcLicenseBusiness.checkLicenseEnough(groupId, applyCount, cancelCount, usedCount);
			if(result.isPresent()) {
				return result;
			}
		}
		return Optional.empty();
	}

	/**
	 * 同步更新许可信息
	 * 1、申请时：更新纳税主体信息、申请授权信息、申请授权密码字段。 更新申请状态为有效。
	 * 2、申请取消时：更新为取消授权信息、取消授权密码、取消授权数据。 更新申请状态为无效。
	 * @param objs 校验通过后的待办理的申请
	 */
	public static void syncUpdateTaxLicense(DynamicObject[] objs) {
		// A null or empty array returns without any query.
		if(ObjectUtils.isEmpty(objs)) {
			return;
		}
		List<Long> orgIds = new ArrayList<>(10);
		List<Long> licenseIds = new ArrayList<>(10);
		// This first pass only gathers ids, so licenses and orgs are each loaded in one batch.
		Stream.of(objs).flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream()).forEach(entry -> {
			orgIds.add(entry.getDynamicObject("org").getLong("id"));
			licenseIds.add(entry.getLong("licenseid"));
		});
		DynamicObject [] taxLicenses = TaxcLicenseBusiness.queryTaxLicenseByIds(licenseIds);
		Map<Long, DynamicObject> taxLicenseMap = Stream.of(taxLicenses).collect(Collectors.toMap(k->k.getLong("id"), v->v));
		Map<Long, DynamicObject> orgMap = getOrgMap(orgIds);
		List<DynamicObject> saveList = new ArrayList<>(10);
		// This second pass applies each entry to its license. If two entries name the same
		// license, both edits land on the same object.
		Stream.of(objs).flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream()).forEach(entry -> {
			DynamicObject taxLicense = taxLicenseMap.get(entry.getLong("licenseid"));
			DynamicObject org = orgMap.get(entry.getDynamicObject("org").getLong("id"));
			updateLicense(taxLicense, entry, org);
			saveList.add(taxLicense);
		});
		// All licenses are saved in a single call.
		if(saveList.size() > 0) {
			SaveServiceHelper.save(saveList.toArray(new DynamicObject[saveList.size()]));
		}
		
	}
	
	/**
	 * Changes nothing if the license, entry or org is missing. Status "A" (case-insensitive)
	 * applies: it copies the credit code, sets status B and records the activating user and date.
	 * Any other status cancels: it sets status C and records the cancelling user and date. Both
	 * branches regenerate the password from the updated record and its group id.
	 */
	private static void updateLicense(DynamicObject taxLicense, DynamicObject entry, DynamicObject org) {
		if(taxLicense==null || entry == null || org==null) {
			return;
		}
		String applyStatus = entry.getString("applystatus");
		Long groupId = taxLicense.getDynamicObject("group").getLong("id");
		if("A".equalsIgnoreCase(applyStatus)) {
			taxLicense.set("unifiedsocialcode", org.get("unifiedsocialcode"));
			taxLicense.set("licensestatus", "B"); // 已授权
			taxLicense.set("activeuserid", RequestContext.get().getCurrUserId()); // 启用人
			taxLicense.set("activedate", new Date());
			taxLicense.set("password", LicenseGroupUtil.password(taxLicense, String.valueOf(groupId))); // 生成授权密码
		} else {
			taxLicense.set("canceluserid", RequestContext.get().getCurrUserId()); // 撤销人
			taxLicense.set("canceldate", new Date());
			taxLicense.set("licensestatus", "C");
			taxLicense.set("password", LicenseGroupUtil.password(taxLicense, String.valueOf(groupId))); // 生成密码
		}
	}
	
	/**
	 * Splits entry orgs into apply ("A") and all others. The two batches are sent as B and C, the
	 * same codes updateLicense writes to licensestatus, and empty batches are skipped.
	 */
	public static void syncUpdateTaxOrg(DynamicObject[] objs) {
		if(ObjectUtils.isEmpty(objs)) {
			return;
		}
		Stream<DynamicObject> entryStream = Stream.of(objs).flatMap(obj->obj.getDynamicObjectCollection("entryentity").stream());
		List<Long> applyOrgIds = new ArrayList<>(10);
		List<Long> cancelOrgIds = new ArrayList<>(10);
		entryStream.forEach(entry -> {
			if("A".equalsIgnoreCase(entry.getString("applystatus"))) {
				applyOrgIds.add(entry.getDynamicObject("org").getLong("id"));
			} else {
				cancelOrgIds.add(entry.getDynamicObject("org").getLong("id"));
			}
		});
		if(applyOrgIds.size()>0) {
			updateLicenceStatus(applyOrgIds, "B");
		}
		if(cancelOrgIds.size() > 0) {
			updateLicenceStatus(cancelOrgIds, "C");
		}
	}
	
	private static void updateLicenceStatus(List<Long> orgids, String status) {
		try {
			DispatchServiceHelper.invokeBizService("bamp", "bastax","TaxOrgUpdateService", "updateLicenceStatus", new Object[]{orgids, status});
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}
