// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the tax cloud's result codes and messages.
package kd.taxc.bdtaxr.common.errorcode;

/** Codes and messages; a message with %s takes the organisation's (or parameter's) name through String.format. */
public enum TaxcErrorCode {

    TAXC_SUCCESS_CODE("0", "成功"),
    TAXC_LICENSE_CODE_NOT_ACTIVATE("taxc.license.001", "组织“%s”未获得许可授权，请先申请授权。"),
    TAXC_LICENSE_CODE_CANCELED("taxc.license.002", "组织“%s”的许可授权已取消。"),
    TAXC_LICENSE_CODE_NOT_SAME("taxc.license.003", "组织“%s”的统一社会信用代码与许可授权中的不一致。"),
    TAXC_LICENSE_CODE_NOT_TAXC_ORG("taxc.license.004", "所选组织不是税务组织，无法使用许可。"),
    TAXC_PARAM_IS_NULL_CODE("taxc.param.001", "参数%s不能为空。"),
    TAXC_ORG_ID_IS_NULL_CODE("taxc.param.002", "组织ID不能为空。");

    private final String code;
    private final String message;

    TaxcErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
