// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the operations of the tax bills, by code, with their names.
package kd.taxc.bdtaxr.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum OperateCodeEnum {
    SAVE("save", "保存"), DELETE("delete", "删除"), SUBMIT("submit", "提交"), UNSUBMIT("unsubmit", "撤销"),
    AUDIT("audit", "审核"), UNAUDIT("unaudit", "反审核");

    private final String code;
    private final String name;

    OperateCodeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The name of the operation of this code; the code itself when it is none of these. */
    public static String getByCode(String code) {
        for (OperateCodeEnum value : values()) {
            if (value.code.equals(code)) {
                return ResManager.loadKDString(value.name, "OperateCodeEnum_" + value.ordinal(), "taxc-bdtaxr-common");
            }
        }
        return code;
    }
}
