/*
 * Maps an operation key to a localized success message, using a generic message for any other key.
 */
package kd.taxc.tctb.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 纳税主体信息常量
 */
public class TaxInfoConstant {

    /**
     * 操作成功的提示
     */
    public static String getSuccessOperate(String operateKey) {
        // Null is mapped to "" because switching on a null String throws NullPointerException. The
        // empty string then falls to default.
        switch (operateKey == null ? "" : operateKey) {
            case "save":
                return ResManager.loadKDString("保存成功", "TaxInfoConstant_0", "taxc-tctb-common");
            case "submit":
                return ResManager.loadKDString("提交成功", "TaxInfoConstant_1", "taxc-tctb-common");
            case "unsubmit":
                return ResManager.loadKDString("撤销成功", "TaxInfoConstant_2", "taxc-tctb-common");
            case "audit":
                return ResManager.loadKDString("审核成功", "TaxInfoConstant_3", "taxc-tctb-common");
            case "unaudit":
                return ResManager.loadKDString("反审核成功", "TaxInfoConstant_4", "taxc-tctb-common");
            case "delete":
                return ResManager.loadKDString("删除成功", "TaxInfoConstant_5", "taxc-tctb-common");
            default:
                // Unknown keys, including other cases such as "Save", get the generic message.
                return ResManager.loadKDString("操作成功", "TaxInfoConstant_6", "taxc-tctb-common");
        }
    }
}
