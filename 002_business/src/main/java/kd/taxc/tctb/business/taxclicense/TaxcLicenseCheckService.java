/*
 * Produces the license verdict for one organization as a result map, or for many organizations as
 * an id-to-Boolean map. Each public entry point first confirms through LicenseGroupUtil that the
 * app holds a TAXB group license. The 4.0-and-later entry points then call
 * TaxcLicenseDataSynBusiness.syncData before reading tctb_license_from, while the 3.0 ones skip
 * that step. The private checks compare each organization's license status and, for status B, its
 * unified social credit code from bastax_taxorg with license rows of the same group and version.
 * Every result map carries success TRUE and the success code; data TRUE, or TRUE in a batch map,
 * flags an organization the caller must handle.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.common.constant.LicenseCheckConstant;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.TreeUtils;
import kd.taxc.license.LicenseGroupUtil;

public class TaxcLicenseCheckService {

    /**
     * Reorders the arguments for createReturnResultObject, which takes the success flag first.
     */
    public static Map<String, Object> result(String code, String failInfo, Boolean issuccess, Object data) {
        return createReturnResultObject(issuccess, code, failInfo, data);
    }

    /**
     * Version 3.0 path. It resolves the group from appid itself and, unlike check, does not sync
     * license data first. An empty group passes the organization with an empty message and data
     * FALSE.
     */
    public static Map<String, Object> check3(Object orgid, String appid, String ver) {
        String group = LicenseCheckConstant.getV3LicenseByAppid(appid);
        if (!"".equals(group)) {
            LicenseCheckResult result = LicenseGroupUtil.checkTAXBPerformGroup(appid);
            // If the app itself lacks the group license, its message is returned with data TRUE
            // and no per-organization lookup is made.
            if (!result.getHasLicense()) {
                return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), result.getMsg(), Boolean.TRUE, Boolean.TRUE);
            }
            return TaxcLicenseCheckService.check(orgid, group, true, ver);
        }
        return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), "", Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * 成功不返回信息
     * 异常返回提示信息，返回data字段包含前端需要特殊处理的信息
     */
    public static Map<String, Object> check(Object orgid, String appid, String ver,String group) {
        //校验组是否存在
        if (!"".equals(group)) {
            LicenseCheckResult result = LicenseGroupUtil.checkTAXBPerformGroup(appid);
            if (!result.getHasLicense()) {
                return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), result.getMsg(), Boolean.TRUE, Boolean.TRUE);
            }
            // The sync runs only after the app-level license is confirmed, and before the
            // per-organization lookup reads tctb_license_from.
            TaxcLicenseDataSynBusiness.syncData(ver, group);
            return TaxcLicenseCheckService.check(orgid, group, true, ver);
        }
        return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), "", Boolean.TRUE, Boolean.FALSE);
    }

    public static Map<Long, Boolean> checkBatch(List<Long> orgids, String appid, String ver,String group) {
        Map<Long, Boolean> resultMap = new HashMap<>();
        // A null or empty appid marks every id FALSE without any query; orgids must not be null
        // here.
        if (null == appid || "".equals(appid)) {
            orgids.forEach(v -> resultMap.put(v, Boolean.FALSE));
            return resultMap;
        }
        //校验组是否存在
        if (!"".equals(group)) {
            LicenseCheckResult result = LicenseGroupUtil.checkTAXBPerformGroup(appid);
            if (!result.getHasLicense()) {
                // Without the app-level license, every organization is flagged TRUE.
                orgids.forEach(v -> resultMap.put(v, Boolean.TRUE));
                return resultMap;
            }
            TaxcLicenseDataSynBusiness.syncData(ver, group);
            return TaxcLicenseCheckService.checkLicenseBatch(orgids, group, true, ver);
        }
        // An empty group yields an empty map, so no requested id gets an entry.
        return resultMap;
    }


    /**
     * Batch form of check3. It runs the same checks in the same order as checkBatch, but uses the
     * 3.0 group mapping and does not sync.
     */
    public static Map<Long, Boolean> check3Batch(List<Long> orgids, String appid, String ver) {
        Map<Long, Boolean> resultMap = new HashMap<>();
        if (null == appid || "".equals(appid)) {
            orgids.forEach(v -> resultMap.put(v, Boolean.FALSE));
            return resultMap;
        }
        String group = LicenseCheckConstant.getV3LicenseByAppid(appid);
        //校验组是否存在
        if (!"".equals(group)) {
            LicenseCheckResult result = LicenseGroupUtil.checkTAXBPerformGroup(appid);
            if (!result.getHasLicense()) {
                orgids.forEach(v -> resultMap.put(v, Boolean.TRUE));
                return resultMap;
            }
            return checkLicenseBatch(orgids, group, true, ver);
        }
        return resultMap;
    }


    /**
     * 校验组织在许可文件中的许可状态，状态为B时再校验统一社会信用代码是否一致
     */
    private static Map<String, Object> check(Object orgid, String taxb, boolean isCheck, String ver) {
        // Every caller in this class passes isCheck as true; false skips the lookup and passes the
        // organization.
        if (isCheck) {
            // orgid may be any object whose toString is a decimal id, and taxb must be a numeric
            // group id, or parseLong throws. Only the first matching row is read.
            DynamicObjectCollection doc = QueryServiceHelper.query("tctb_license_from", "id,orgid,orgid.name,licensestatus", new QFilter[]{new QFilter("orgid", "=", Long.parseLong(orgid.toString())), new QFilter("group", "=", Long.parseLong(taxb)), new QFilter("ver", "=", ver)});
            if (doc.size() > 0) {
                // Status A gets the not-activated message and C the canceled one. Both are
                // formatted with the organization name and flagged with data TRUE.
                if (((DynamicObject) doc.get(0)).getString("licensestatus").equals("A")) {
                    return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), String.format(getMsgA(), ((DynamicObject) doc.get(0)).getString("orgid.name")), Boolean.TRUE, Boolean.TRUE);
                } else if (((DynamicObject) doc.get(0)).getString("licensestatus").equals("C")) {
                    return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), String.format(getMsgB(), ((DynamicObject) doc.get(0)).getString("orgid.name")), Boolean.TRUE, Boolean.TRUE);
                } else if (((DynamicObject) doc.get(0)).getString("licensestatus").equals("B")) {
                    // Status B holds only if a license row exists whose credit code matches the
                    // one recorded for this organization in bastax_taxorg.
                    DynamicObjectCollection unifiedsocialcode = QueryServiceHelper.query("bastax_taxorg", "unifiedsocialcode", new QFilter[]{new QFilter("org", "=", Long.parseLong(orgid.toString()))});
                    if (unifiedsocialcode.size() > 0) {
                        DynamicObjectCollection org = QueryServiceHelper.query("tctb_license_from", "id,unifiedsocialcode,orgid,licensestatus,group,password", new QFilter[]{new QFilter("group", "=", Long.parseLong(taxb)), new QFilter("orgid", "=", Long.parseLong(orgid.toString())), new QFilter("unifiedsocialcode", "=", ((DynamicObject) unifiedsocialcode.get(0)).get("unifiedsocialcode")), new QFilter("ver", "=", ver)});
                        // A matching row passes with an empty message and data FALSE; no match
                        // gives the not-same message.
                        if (org.size() > 0) {
                            return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), "", Boolean.TRUE, Boolean.FALSE);
                        } else {
                            return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), String.format(getMsgC(), ((DynamicObject) doc.get(0)).getString("orgid.name")), Boolean.TRUE, Boolean.TRUE);
                        }
                    } else {
                        // An organization with no bastax_taxorg record gets the same not-activated
                        // message as status A.
                        return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), String.format(getMsgA(), ((DynamicObject) doc.get(0)).getString("orgid.name")), Boolean.TRUE, Boolean.TRUE);
                    }
                } else {
                    return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), String.format(getMsgA(), ((DynamicObject) doc.get(0)).getString("orgid.name")), Boolean.TRUE, Boolean.TRUE);
                }

            } else {
                // With no license row, an organization found in the TreeUtils organization list
                // gets the not-activated message with its name. Any other id gets the
                // not-tax-organization message, which carries no name.
                DynamicObjectCollection dcs = TreeUtils.getOrgLists();
                DynamicObject orgId = null;
                for (DynamicObject temp : dcs) {
                    if (temp.getLong("id") == Long.parseLong(orgid.toString())) {
                        orgId = temp;
                        break;
                    }
                }
                if (null != orgId) {
                    return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), String.format(getMsgA(), orgId.get("name")), Boolean.TRUE, Boolean.TRUE);
                } else {
                    return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), getMsgD(), Boolean.TRUE, Boolean.TRUE);
                }
            }
        }
        return result(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), "", Boolean.TRUE, Boolean.FALSE);
    }

    private static Map<Long, Boolean> checkLicenseBatch(List<Long> orgids, String taxb, boolean isCheck, String ver) {
        Map<Long, Boolean> resultMap = new HashMap<>();
        if (isCheck) {
            // 获取许可文件中的组织授权数据
            DynamicObjectCollection doc = QueryServiceHelper.query("tctb_license_from", "id,orgid,orgid.name,licensestatus", new QFilter[]{new QFilter("orgid", "in", orgids), new QFilter("group", "=", Long.parseLong(taxb)), new QFilter("ver", "=", ver)});
            if (doc.size() > 0) {
                // When an organization has several rows, the first status seen is kept, so toMap
                // does not throw on duplicates.
                Map<Long, String> collect = doc.stream().collect(Collectors.toMap(k -> k.getLong("orgid"), v -> v.getString("licensestatus"), (k1, k2) -> k1));
                // 获取组织的统一社会信用代码
                DynamicObjectCollection unifiedsocialcode = QueryServiceHelper.query("bastax_taxorg", "id,unifiedsocialcode", new QFilter[]{new QFilter("org", "in", orgids)});

                // If no tax organization record, no credit code or no matching license row is
                // found, every requested id is flagged TRUE, including ids whose status is A or C.
                if (EmptyCheckUtils.isEmpty(unifiedsocialcode)) {
                    orgids.forEach(v -> resultMap.put(v, Boolean.TRUE));
                } else {
                    // 构造组织id与统一社会信用代码的映射
                    Map<Long, String> mappingOrgLicense = unifiedsocialcode.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("unifiedsocialcode"), (k1, k2) -> k1));
                    List<String> list = unifiedsocialcode.stream().map(e -> e.getString("unifiedsocialcode")).collect(Collectors.toList());
                    if (EmptyCheckUtils.isEmpty(list)) {
                        orgids.forEach(v -> resultMap.put(v, Boolean.TRUE));
                    } else {
                        // 获取许可文件中与组织统一社会信用代码匹配的数据
                        DynamicObjectCollection license = QueryServiceHelper.query("tctb_license_from", "id,unifiedsocialcode,orgid,licensestatus,group,password", new QFilter[]{new QFilter("group", "=", Long.parseLong(taxb)), new QFilter("orgid", "in", orgids), new QFilter("unifiedsocialcode", "in", list), new QFilter("ver", "=", ver)});
                        if (EmptyCheckUtils.isEmpty(license)) {
                            orgids.forEach(v -> resultMap.put(v, Boolean.TRUE));
                        } else {
                            // Keyed by the license row's orgid, keeping the first credit code per
                            // organization.
                            Map<Long, String> mappingLicenseOrg = license.stream().collect(Collectors.toMap(k -> k.getLong("orgid"), v -> v.getString("unifiedsocialcode"), (k1, k2) -> k1));
                            // 针对不同状态的逻辑处理
                            collect.forEach((key, licenseStatus) -> {
                                if (StringUtils.equals("A", licenseStatus) || StringUtils.equals("C", licenseStatus)) {
                                    resultMap.put(key, Boolean.TRUE);
                                } else if (StringUtils.equals("B", licenseStatus)) {
                                    String orgLicenseTaxNo = mappingOrgLicense.get(key);
                                    String licenseOrgTaxNo = mappingLicenseOrg.get(key);
                                    // Status B is FALSE, meaning it passes, only when the two
                                    // codes looked up for this key are equal; a differing code
                                    // gives TRUE.
                                    if (!StringUtils.equals(orgLicenseTaxNo, licenseOrgTaxNo)) {
                                        resultMap.put(key, Boolean.TRUE);
                                    } else {
                                        resultMap.put(key, Boolean.FALSE);
                                    }
                                } else {
                                    resultMap.put(key, Boolean.TRUE);
                                }
                            });
                        }
                    }
                }

            } else {
                // No license rows at all: ids that appear in the organization list are flagged
                // TRUE, and ids not in it get no entry.
                DynamicObjectCollection dcs = TreeUtils.getOrgLists();
                List<Long> orgList = dcs.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
                orgList.retainAll(orgids);
                orgList.forEach(v -> resultMap.put(v, Boolean.TRUE));
            }
        } else {
            // With isCheck false, every id passes as FALSE.
            orgids.forEach(v -> resultMap.put(v, Boolean.FALSE));
        }
        return resultMap;
    }

    private static String getMsgA() {
        return TaxcErrorCode.TAXC_LICENSE_CODE_NOT_ACTIVATE.getMessage();
    }

    /**
     * The canceled-license message, used for status C.
     */
    private static String getMsgB() {
        return TaxcErrorCode.TAXC_LICENSE_CODE_CANCELED.getMessage();
    }

    /**
     * The not-same message, used when a status-B organization's credit code has no matching
     * license row.
     */
    private static String getMsgC() {
        return TaxcErrorCode.TAXC_LICENSE_CODE_NOT_SAME.getMessage();
    }

    /**
     * The not-tax-organization message, used when the id is not in the organization list.
     */
    private static String getMsgD() {
        return TaxcErrorCode.TAXC_LICENSE_CODE_NOT_TAXC_ORG.getMessage();
    }

    private static Map<String, Object> createReturnResultObject(Boolean isSuccess, String Code, String Msg, Object Data) {
        Map<String, Object> returnResult = new HashMap<>();
        returnResult.put("success", isSuccess);//是否成功
        returnResult.put("code", Code);//code码
        returnResult.put("message", Msg);//异常信息
        returnResult.put("data", Data);//返回信息
        return returnResult;
    }

}
