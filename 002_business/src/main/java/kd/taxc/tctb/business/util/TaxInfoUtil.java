/*
 * Groups static helpers for tax-organization forms. One reads selected bos_org fields for an
 * organization id, one maps an operation key and bill status to an error message, and one asks
 * whether the root organization is an overseas tax org. The three methods that take taxMain
 * validate that tax-main DynamicObject. Each of them returns Optional.empty() when the record
 * passes or when a needed lookup yields nothing, and a localized message otherwise. The methods
 * share no state and can be called in any order.
 */
package kd.taxc.tctb.business.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.admindivision.AdminDivisionUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.common.constant.OrgConstant;
import kd.taxc.util.SystemParamUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 获取组织信息、校验工具类
 */
public class TaxInfoUtil {

    /**
     * 根据orgId获取到组织信息
     * @param orgId 组织id
     * @param selectFields 需要获取的字段
     * @return 组织信息Map，key、字段名，value、字段值
     */
    public static Map<String, String> getInfoByOrgIdFromErp(String orgId, String... selectFields) {
        // orgId must be a numeric string; Long.parseLong throws NumberFormatException otherwise,
        // including for null.
        QFilter idFilter = new QFilter("id", QCP.equals, Long.parseLong(orgId));

        // Joins the fields with a trailing comma that the substring below strips, e.g. ("name",
        // "number") gives "name,number," then "name,number"; with no fields temp is empty and
        // substring(0, -1) throws.
        StringBuilder selectStrBuilder = new StringBuilder();
        int len = selectFields.length;
        for (int i = 0; i < len; i++) {
            selectStrBuilder.append(selectFields[i]).append(',');
        }
        String temp = selectStrBuilder.toString();
        String selectStr = temp.substring(0, temp.length() - 1);

        // try-with-resources closes the DataSet once the map is built, even if reading a row
        // fails.
        try (DataSet ds = QueryServiceHelper.queryDataSet(OrgViewServiceHelper.class.getName(), "bos_org", selectStr, new QFilter[]{idFilter}, "id")) {

        Map<String, String> map = new HashMap<>();
        Iterator<Row> iter = ds.iterator();
        // Only the first row is read; if no org matches the id, the map comes back empty rather
        // than null.
        if (iter.hasNext()) {
            Row row = iter.next();
            for (int key = 0; key < selectFields.length; key++){
                map.put(selectFields[key],row.getString(selectFields[key]));
            }
        }
        return map;
        }
    }

    /**
     * 前端校验单据状态
     * @param operateKey 操作键
     * @param billstatus 单据状态
     * @return 校验提示
     */
    public static String validateBillstatus(String operateKey, String billstatus) {
        // An empty string, not null, means the operation is allowed; operation keys other than the
        // five below always pass.
        String errorMsg = "";
        // Delete and submit require status A, unsubmit and audit require B, and unaudit requires
        // C; e.g. audit on an A bill returns the TaxInfoUtil_3 message.
        if (!"A".equals(billstatus) && "delete".equals(operateKey)) {
            errorMsg = ResManager.loadKDString("只有暂存状态的数据才允许删除。", "TaxInfoUtil_0", "taxc-tctb-business");
        } else if (!"A".equals(billstatus) && "submit".equals(operateKey)) {
            errorMsg = ResManager.loadKDString("只有暂存状态的数据才允许提交。", "TaxInfoUtil_1", "taxc-tctb-business");
        } else if (!"B".equals(billstatus) && "unsubmit".equals(operateKey)) {
            errorMsg = ResManager.loadKDString("单据状态必须是已提交才能撤销。", "TaxInfoUtil_2", "taxc-tctb-business");
        } else if (!"B".equals(billstatus) && "audit".equals(operateKey)) {
            errorMsg = ResManager.loadKDString("单据状态必须为已提交才能审核。", "TaxInfoUtil_3", "taxc-tctb-business");
        } else if (!"C".equals(billstatus) && "unaudit".equals(operateKey)) {
            errorMsg = ResManager.loadKDString("单据状态是已审核的数据才能反审核。", "TaxInfoUtil_4", "taxc-tctb-business");
        }
        return errorMsg;
    }

    /**
     * 根组织是否为海外税务组织，是则返回true
     * @return 是否为海外税务组织
     */
    public static boolean validateHwsIsopen() {
        // Delegates to SystemParamUtil with the root org id read at call time.
        return SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId());
    }

    /**
     * 校验税务组织在当前税收制度下是否已维护纳税人名称和税号
     */
    public static Optional<String> checkTaxOrgVolid(DynamicObject taxMain) {
        // taxMain must carry an orgid; if it is missing, org is null and the getLong call below
        // fails.
        DynamicObject org = taxMain.getDynamicObject("orgid");
        Long taxationsysId = taxMain.getLong("taxationsys.id");
        Long orgId = org.getLong("id");
        // Queries tax-org data for just this org under the record's taxation system.
        TaxResult<List<DynamicObject>> result = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(Collections.singletonList(orgId), taxationsysId, true);
        // A failed or empty query result is treated as passing.
        if (result != null && result.isSuccess()) {
            List<DynamicObject> basTaxList = result.getData();
            if (basTaxList != null && basTaxList.size() > 0) {
                DynamicObject basTax = basTaxList.get(0);
                DynamicObjectCollection entries = basTax.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entries) {
                    // Only entries for the same taxation system in the first returned tax org are
                    // checked, and the taxpayer name is checked before the tax number, so a record
                    // missing both reports the name first.
                    if (taxationsysId.equals(entry.getLong("entry_taxationsys.id"))) {
                        if (ObjectUtils.isEmpty(entry.getString("entry_taxpayer"))) {
                            return Optional.of(String.format(ResManager.loadKDString("请在税务组织信息弹窗维护纳税人名称。", "TaxInfoUtil_5", "taxc-tctb-business")));
                        }
                        if (ObjectUtils.isEmpty(entry.getString("entry_unifiedsocialcode"))) {
                            return Optional.of(String.format(ResManager.loadKDString("请在税务组织信息弹窗维护税号。", "TaxInfoUtil_6", "taxc-tctb-business")));
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }
    public static Optional<String> validateRegisterAdressForzzs(DynamicObject taxMain) {
        // taxationsys must be set on taxMain; a null reference here throws before any check runs.
        long taxationsysId = taxMain.getDynamicObject("taxationsys").getLong("id");
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        boolean isNeedValidate=false;
        if(!CollectionUtils.isEmpty(categoryentryentity)){
            // Validation is triggered by the first category entry whose taxtype is zzs and whose
            // enable is "1"; a disabled zzs card does not count.
            Optional<DynamicObject> zzsCard = categoryentryentity.stream().filter(card -> StringUtil.equals("zzs", card.getString("taxtype")) && StringUtil.equals("1", card.getString("enable"))).findFirst();
            isNeedValidate =zzsCard.isPresent();
        }
        //税收制度为1且增值税税种卡片已启用（即isNeedValidate==true）才需要校验
        if (taxationsysId == OrgConstant.TAX_CHINA && isNeedValidate) {
            String registeraddress = taxMain.getString("registeraddress");
            // A blank address, or one AdminDivisionUtils cannot resolve, is not rejected.
            if (StringUtils.isNotBlank(registeraddress)) {
                DynamicObject registeraddressObj = AdminDivisionUtils.getObject(registeraddress);
                if (registeraddressObj != null) {
                    String level = registeraddressObj.getString("level");
                    boolean isCity = registeraddressObj.getBoolean("iscity");
                    boolean isleaf = registeraddressObj.getBoolean("isleaf");
                    // Rejects a level-1 division that is neither a city nor a leaf; a level-1
                    // division flagged iscity or isleaf passes.
                    if (StringUtils.equals(level, "1") && !(isCity) && !(isleaf)) {
                        return Optional.of(ResManager.loadKDString("增值税税种卡片已启用，“注册登记区域”应具体到市", "TaxInfoUtil_7", "taxc-tctb-business"));
                    }
                }
            }
        }
        return Optional.empty();
    }

    public static Optional<String> validateFinancetaxperiodMustInput(DynamicObject taxMain) {
        boolean financialstatement = taxMain.getBoolean("financialstatement");
        Long taxationsysId = taxMain.getDynamicObject("taxationsys").getLong("id");
        // Fails only when the taxation system is OrgConstant.TAX_CHINA, financialstatement is true
        // and financetaxperiod is empty; any other combination passes.
        if(OrgConstant.TAX_CHINA.equals(taxationsysId) && financialstatement &&EmptyCheckUtils.isEmpty(taxMain.getString("financetaxperiod"))){
            return Optional.of(ResManager.loadKDString("财务报表报送为“是”时，财务报表申报期限不为空。", "TaxInfoUtil_8", "taxc-tctb-business"));
        }
        return Optional.empty();
    }
}
