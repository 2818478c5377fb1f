/*
 * Queries license records and validates license requests. Checks return an optional error message:
 * one for in-progress bills, one for orgs missing the unified social credit code, and one for
 * whether a group has enough licenses. The capacity check compares the group total from
 * LicenseGroupUtil with licenses already in the group plus net new applications. Group usage is
 * the number of license records the DAO returns per group.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.common.util.StringUtil;
import kd.taxc.license.LicenseGroupUtil;

public class TaxcLicenseBusiness {
	
	/**
	 * 按组织id查询对应的税务许可
	 */
	public static DynamicObject[] queryTaxcLicenseByOrgIds(List<Long> orgIds) {
		// Loads licenses whose orgid is in the list, with the same field set as
		// queryTaxLicenseByIds.
		DynamicObject[] taxLicense = BusinessDataServiceHelper.load("tctb_license_from",
				"id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver", new QFilter[] { new QFilter("orgid", "in", orgIds) });
		return taxLicense;
	}

	public static DynamicObject[] queryTaxLicenseByIds(List<Long> ids) {
		 return TaxcLicenseDao.queryTaxLicenseByIds(ids, "id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver", null);
	}
	
	public static DynamicObject queryTaxLicenseGroupById(Long groupid) {
		return TaxcLicenseDao.queryTaxLicenseGroupById(groupid);
	}

	/**
	 * 校验申请或申请撤销的许可数据是否可用
	 * @param licenseIds
	 * @return
	 */
	public static Optional<String> checkOnTheWay(List<Long> licenseIds) {
		// Fails when any draft or submitted apply bill references one of the licenses.
		if(TaxcLicenseApplyDao.checkOnTheWayLicenseApply(licenseIds)) {
			return Optional.of(ResManager.loadKDString("所勾选的数据中包含了正在申请中的数据，请勿重复申请。",
					"TaxcLicenseBusiness_0", "taxc-tctb-business"));
		}
		return Optional.empty();
	}

	/**
	 * Works on license records directly. A license with no org fails at once, before any service
	 * call.
	 */
	public static Optional<String> checkUnifiedsocialcode(DynamicObject[] coll) {

		List<Long> orgIds = new ArrayList<>(10);
		boolean involidOrg = false;
		for (DynamicObject obj : coll) {
			if (obj.getDynamicObject("orgid") == null) {
				involidOrg = true;
				break;
			}
			orgIds.add(obj.getDynamicObject("orgid").getLong("id"));
		}
		if (involidOrg) {
			return Optional.of(ResManager.loadKDString("所选择的数据中包含未填写”统一社会信用代码“，请到纳税主体信息中补全信息。",
					"TaxcLicenseBusiness_1", "taxc-tctb-business"));
		}

		// If the org lookup is null or unsuccessful, the check passes.
		TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper
				.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, TaxationsysMappingEnum.CHN.getId(), true);
		if (taxResult != null && taxResult.isSuccess()) {
			List<DynamicObject> orgs = taxResult.getData();
			List<DynamicObject> invalidOrgs = orgs.stream()
					.filter(v -> StringUtil.isEmpty(v.getString("unifiedsocialcode")))
					.collect(Collectors.toList());
			if (invalidOrgs.size() > 0) {
				return Optional.of(ResManager.loadKDString("所选择的数据中包含未填写”统一社会信用代码“，请到纳税主体信息中补全信息。",
						"TaxcLicenseBusiness_1", "taxc-tctb-business"));
			}
		}
		return Optional.empty();
	}
	/**
	 * 校验申请的授权数量是否超过受权总数
	 * @param groupId
	 * @param applyCount
	 * @param cancelCount
	 * @return
	 */
	public static Optional<String> checkLicenseEnough(Long groupId, int applyCount, int cancelCount) {
		// 总申请授权数量 大于 总申请取消 的数量
		if(applyCount <= cancelCount) {
			// When cancellations match or exceed applications, usage cannot grow, so the
			// used-count query is skipped.
			return Optional.empty();
		}
		int usedCount = getLicenseUsedCount(groupId);
		return checkLicenseEnough(groupId, applyCount, cancelCount, usedCount);
	}
	/**
	 * 校验申请的授权数量是否超过受权总数
	 * @param groupId
	 * @param applyCount
	 * @param cancelCount
	 * @param usedCount
	 * @return
	 */
	public static Optional<String> checkLicenseEnough(Long groupId, int applyCount, int cancelCount, int usedCount) {
		// For example, total 10, used 8, apply 3, cancel 1 gives 3-1+8=10, which passes; apply 4
		// gives 11>10 and reports 2 available.
		int totalCount = LicenseGroupUtil.getTotalNumber(String.valueOf(groupId));
		// 申请后占用的许可数量 大于 许可总数则无法申请
		if((applyCount - cancelCount + usedCount) > totalCount) {
			return Optional.of(String.format(ResManager.loadKDString(
					"操作失败，您当前可用的许可数量不足以授权申请单中的组织。\r\n 可用许可数量%1$s个,申请授权的组织%2$s个，申请注销的组织%3$s个。",
					"TaxcLicenseBusiness_2", "taxc-tctb-business"), totalCount-usedCount, applyCount, cancelCount));
		}
		return Optional.empty();
	}

	/**
	 * 查询各组织组已占用的许可数。
	 * @param groupIds
	 * @return
	 */
	public static Map<Long, Integer> getLicenseUsedCount(List<Long> groupIds){
		Map<Long, Integer> licenseUsedMap = new HashMap<>(10);
		// One query covers all groups. A group with no licenses gets no key, so callers must
		// default it to 0.
		DynamicObject [] coll = TaxcLicenseDao.queryTaxLicenseByGroupIds(groupIds);
		Map<Long, List<DynamicObject>> groupMap = Stream.of(coll)
				.collect(Collectors.groupingBy(obj -> obj.getDynamicObject("group").getLong("id")));
		Long groupId = null;
		List<DynamicObject> licenses = null;
		for(Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
			groupId = entry.getKey();
			licenses = entry.getValue();
			licenseUsedMap.put(groupId, licenses.size());
		}
		return licenseUsedMap;
	}

	public static int getLicenseUsedCount(Long groupid) {
		// The count is the number of license records returned for the group.
		DynamicObject [] taxLicense = TaxcLicenseDao.queryTaxLicenseByGroupId(groupid);
		return taxLicense.length;
	}
}
