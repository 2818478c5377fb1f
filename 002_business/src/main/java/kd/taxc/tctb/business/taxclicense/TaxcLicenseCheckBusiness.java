/*
 * Decides, for an application id and the license version reported by LicenseGroupUtil, whether a
 * tax module is licensed and for which organizations. checkTxftPerformGroup gates five known
 * modules by version before calling the matching group check, and sends every other app id to the
 * generic TAXB group check. check, checkBatch and getOrgByAppId turn the app id into a license
 * group id through the version-specific mapping in LicenseCheckConstant. They then either pass the
 * work to TaxcLicenseCheckService or query the tctb_license_from records directly. In check and
 * the batch path, versions beginning 4.0, 5.0 and 6.0 share one service call, and any other
 * version falls through to the 3.0 path.
 */
package kd.taxc.tctb.business.taxclicense;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.constant.LicenseCheckConstant;
import kd.taxc.license.LicenseGroupUtil;

import org.apache.commons.lang3.ObjectUtils;

public class TaxcLicenseCheckBusiness {
    /**
     * Versions are compared as whole strings here, so only exactly "4.0", "5.0" or "6.0" match; a
     * version such as "6.0.1" would not, unlike the startsWith tests used further down. Every
     * branch, including the final else, assigns the result.
     */
    public static LicenseCheckResult checkTxftPerformGroup(String appid) {
        LicenseCheckResult licenseCheckResult=null;
        if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTCDRSLicenseByMk())) {
            // This module needs version 4.0, 5.0 or 6.0. Any other version gets a not-licensed
            // result carrying a localized purchase prompt, built here without calling the group
            // check.
            if (!"4.0".equals(LicenseGroupUtil.getVersion())&&!"5.0".equals(LicenseGroupUtil.getVersion())&&!"6.0".equals(LicenseGroupUtil.getVersion())){
                licenseCheckResult=new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买计税底稿服务特性许可","TaxcLicenseCheckBusiness_0","taxc-tctb-business",new Object[0]));
            }else {
                licenseCheckResult=LicenseGroupUtil.checkTxftPerformGroup();
            }
        }else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTSDCSLicenseByMk())) {
            // This module needs version 5.0 or 6.0; 4.0 is refused like any older version.
            if (!"5.0".equals(LicenseGroupUtil.getVersion())&&!"6.0".equals(LicenseGroupUtil.getVersion())){
                licenseCheckResult=new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买税企直连特性许可","TaxcLicenseCheckBusiness_1","taxc-tctb-business",new Object[0]));
            }else {
                licenseCheckResult=LicenseGroupUtil.checkTxcdPerformGroup();
            }
        }
        else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getQHZDSYLicenseByMk())) {
            // Only version 6.0 carries this module; every other version gets a purchase prompt.
            if ("6.0".equals(LicenseGroupUtil.getVersion())){
                licenseCheckResult=LicenseGroupUtil.checkQHZDSYPerformGroup();
            }else {
                licenseCheckResult=new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买千户及重点税源特性许可","TaxcLicenseCheckBusiness_2","taxc-tctb-business",new Object[0]));
            }
        }
        else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTCTSALicenseByMk())) {
            // Unlike the other gated modules, a version other than 6.0 is not refused here: it
            // falls back to the generic TAXB group check for the same appid.
            if ("6.0".equals(LicenseGroupUtil.getVersion())){
                licenseCheckResult=LicenseGroupUtil.checkTCTSAPerformGroup();
            }else {
                licenseCheckResult=LicenseGroupUtil.checkTAXBPerformGroup(appid);
            }
        }
        else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTAMLicenseByMk())) {
            if ("6.0".equals(LicenseGroupUtil.getVersion())){
                licenseCheckResult=LicenseGroupUtil.checkTamPerformGroup();
            }else {
                licenseCheckResult=new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买报税工作台特性许可","TaxcLicenseCheckBusiness_3","taxc-tctb-business",new Object[0]));
            }
        }
        else {
            // App ids that match none of the five module constants use the generic TAXB group
            // check.
            licenseCheckResult = LicenseGroupUtil.checkTAXBPerformGroup(appid);
        }
        return licenseCheckResult;
    }

    /**
     * Returns the ids of organizations whose license record in the version's group has the given
     * status. For example, on version "5.0" the appid is mapped through getV5LicenseByAppid, and a
     * group of "1001" becomes the filter group = 1001L. The query does not filter on ver.
     */
    public static List<Long> getOrgByAppId(String appid,String licensestatus) {
        QFilter qFilter=new QFilter("licensestatus","=",licensestatus);
        QFilter groupQf=null;
        String group = "";
        if (LicenseGroupUtil.getVersion().startsWith("6.0")){
            group = LicenseCheckConstant.getV6LicenseByAppid(appid);
        }else if (LicenseGroupUtil.getVersion().startsWith("5.0")){
            group = LicenseCheckConstant.getV5LicenseByAppid(appid);
        }else if (LicenseGroupUtil.getVersion().startsWith("4.0")){
            group = LicenseCheckConstant.getV4LicenseByAppid(appid);
        }
        if (LicenseGroupUtil.getVersion().startsWith("3.0")) {
            group = LicenseCheckConstant.getV3LicenseByAppid(appid);
        }
        // An empty group, from an unmapped appid or a version outside 3.0 to 6.0, leaves groupQf
        // null, so no query runs and an empty list is returned. A non-numeric group would make
        // Long.valueOf throw NumberFormatException.
        if (!"".equals(group)){
             groupQf=new QFilter("group","=", Long.valueOf(group));
        }
        List<Long> orgids=new ArrayList<>();
        if (null != groupQf) {
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_license_from", "orgid", new QFilter[]{qFilter,groupQf});
            orgids= dynamicObjects.stream().map(v -> v.getLong("orgid")).collect(Collectors.toList());
        }
        return orgids;
    }


    /**
     * Versions beginning 6.0, 5.0 or 4.0 pass their own version string and mapped group to the
     * service. Every other version is checked as "3.0", and in that case check3 resolves the group
     * itself.
     */
    public static Map<String, Object> check(Object orgid, String appid) {
        if (LicenseGroupUtil.getVersion().startsWith("6.0")){
            String group = LicenseCheckConstant.getV6LicenseByAppid(appid);
            return TaxcLicenseCheckService.check(orgid, appid, LicenseGroupUtil.getVersion(),group);
        }
        if (LicenseGroupUtil.getVersion().startsWith("5.0")){
            String group = LicenseCheckConstant.getV5LicenseByAppid(appid);
            return TaxcLicenseCheckService.check(orgid, appid, LicenseGroupUtil.getVersion(),group);
        }
        if (LicenseGroupUtil.getVersion().startsWith("4.0")){
            String group = LicenseCheckConstant.getV4LicenseByAppid(appid);
            return TaxcLicenseCheckService.check(orgid, appid, LicenseGroupUtil.getVersion(),group);
        }
        return TaxcLicenseCheckService.check3(orgid, appid, "3.0");
    }
    public static Map<Long,Boolean> checkBatch(List<Long> orgids,String appid){
        Map<Long,Boolean> map=new HashMap<>();
        // A null or empty list returns an empty map without any query.
        if (ObjectUtils.isEmpty(orgids)) return map;
        // Each chunk holds at most 500 ids, so each query's IN list stays that size; 1,201 ids
        // give chunks of 500, 500 and 201. Their maps are merged, and a later chunk overwrites an
        // earlier entry for a repeated id.
        List<List<Long>> partition = Lists.partition(orgids, 500);
        partition.forEach(org -> {
            map.putAll(checkLicenseBatch(org, appid));
        });
        return map;
    }

    /**
     * Same version dispatch as check, applied to one chunk of at most 500 ids.
     */
    private static Map<Long,Boolean> checkLicenseBatch(List<Long> orgids, String appid) {
        if (LicenseGroupUtil.getVersion().startsWith("6.0")){
            String group = LicenseCheckConstant.getV6LicenseByAppid(appid);
            return TaxcLicenseCheckService.checkBatch(orgids, appid, LicenseGroupUtil.getVersion(),group);
        }
        if (LicenseGroupUtil.getVersion().startsWith("5.0")){
            String group = LicenseCheckConstant.getV5LicenseByAppid(appid);
            return TaxcLicenseCheckService.checkBatch(orgids, appid, LicenseGroupUtil.getVersion(),group);
        }
        if (LicenseGroupUtil.getVersion().startsWith("4.0")){
            String group = LicenseCheckConstant.getV4LicenseByAppid(appid);
            return TaxcLicenseCheckService.checkBatch(orgids, appid, LicenseGroupUtil.getVersion(),group);
        }
        return TaxcLicenseCheckService.check3Batch(orgids, appid, "3.0");
    }
}
