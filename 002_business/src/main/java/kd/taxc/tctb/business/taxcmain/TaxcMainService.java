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

    private static final List<String> NAMES = Arrays.asList("税收制度", "适用会计准则或会计制度", "登记注册类型", "企业登记时间",
            "所属行业代码及名称", "注册登记区域", "企业实际经营区域", "主管税务机关");

    /**
     * 纳税人必填字段校验，返回"请填写：xx，xx。"，都已填写时返回 null
     */
    public static String checkTaxPayerMustInput(DynamicObject info) {
        boolean china = info.getDynamicObject("taxationsys") == null || OrgConstant.TAX_CHINA.equals(info.getLong("taxationsys.id"));
        StringBuilder errors = new StringBuilder();
        for (int i = 0; i < TaxcMainConstant.allEntityRelateFields.size(); i++) {
            String field = TaxcMainConstant.allEntityRelateFields.get(i);
            if ((!china && CHINA_ONLY.contains(field)) || !ObjectUtils.isEmpty(info.get(field))) {
                continue;
            }
            errors.append(errors.length() == 0 ? ResManager.loadKDString("请填写：", "TaxcMainService_0", "taxc-tctb-business") : "，")
                    .append(ResManager.loadKDString(NAMES.get(i), "TaxcMainService_" + (i + 1), "taxc-tctb-business"));
        }
        return errors.length() == 0 ? null : errors.append("。").toString();
    }
}
