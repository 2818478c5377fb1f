/*
 * Checks the required fields of a tax main record and builds one message naming every empty field.
 * Field keys come from TaxcMainConstant.allEntityRelateFields and display names from NAMES,
 * matched by index.
 */
package kd.taxc.tctb.business.taxcmain;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.constant.tctb.TaxcMainConstant;
import kd.taxc.tctb.common.constant.OrgConstant;

/**
 * 纳税主体信息（tctb_tax_main）校验
 */
public class TaxcMainService {

    /** 非中国税收制度不必填的字段 */
    private static final List<String> CHINA_ONLY = Arrays.asList("taxoffice", "accountingstandards", "registertype", "codeandname");

    /**
     * NAMES.get(i) gives the name for the i-th key of allEntityRelateFields, so both lists must
     * stay in the same order and have at least as many names as keys.
     */
    private static final List<String> NAMES = Arrays.asList(ResManager.loadKDString("税收制度", "TaxcMainService_1", "taxc-tctb-business"),
            ResManager.loadKDString("适用会计准则或会计制度", "TaxcMainService_2", "taxc-tctb-business"),
            ResManager.loadKDString("登记注册类型", "TaxcMainService_3", "taxc-tctb-business"),
            ResManager.loadKDString("企业登记时间", "TaxcMainService_4", "taxc-tctb-business"),
            ResManager.loadKDString("所属行业代码及名称", "TaxcMainService_5", "taxc-tctb-business"),
            ResManager.loadKDString("注册登记区域", "TaxcMainService_6", "taxc-tctb-business"),
            ResManager.loadKDString("企业实际经营区域", "TaxcMainService_7", "taxc-tctb-business"),
            ResManager.loadKDString("主管税务机关", "TaxcMainService_8", "taxc-tctb-business"));

    /**
     * 纳税人必填字段校验，返回"请填写：xx，xx。"，都已填写时返回 null
     */
    public static String checkTaxPayerMustInput(DynamicObject info) {
        // A record with no taxation system is treated as Chinese, so every field is required for
        // it.
        boolean china = info.getDynamicObject("taxationsys") == null || OrgConstant.TAX_CHINA.equals(info.getLong("taxationsys.id"));
        StringBuilder errors = new StringBuilder();
        for (int i = 0; i < TaxcMainConstant.allEntityRelateFields.size(); i++) {
            String field = TaxcMainConstant.allEntityRelateFields.get(i);
            // A field is skipped when it is already filled, or when it is in CHINA_ONLY and the
            // taxation system is not Chinese.
            if ((!china && CHINA_ONLY.contains(field)) || !ObjectUtils.isEmpty(info.get(field))) {
                continue;
            }
            // The prefix goes only before the first name, and later names are joined with a
            // full-width comma. With two empty fields A and B the result is "请填写：A，B。".
            errors.append(errors.length() == 0 ? ResManager.loadKDString("请填写：", "TaxcMainService_0", "taxc-tctb-business") : "，")
                    .append(NAMES.get(i));
        }
        // Returns null when no field is missing. Otherwise a full stop is appended.
        return errors.length() == 0 ? null : errors.append("。").toString();
    }
}
