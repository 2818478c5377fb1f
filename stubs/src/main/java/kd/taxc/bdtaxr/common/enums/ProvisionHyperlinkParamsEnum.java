// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): which draft form a provision's papers open in,
// by the template type of its declaration; the form is opened on the declaration (its id, org and period).
package kd.taxc.bdtaxr.common.enums;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

public enum ProvisionHyperlinkParamsEnum {
    DRAFT(null, "tpo_provision_draft");

    private final String templateType;
    private final String formId;

    ProvisionHyperlinkParamsEnum(String templateType, String formId) {
        this.templateType = templateType;
        this.formId = formId;
    }

    /** The entry of the template type; a template type with no entry of its own opens the common draft. */
    public static ProvisionHyperlinkParamsEnum getEnumByTemplateType(String templateType) {
        for (ProvisionHyperlinkParamsEnum value : values()) {
            if (value.templateType != null && value.templateType.equals(templateType)) {
                return value;
            }
        }
        return DRAFT;
    }

    public FormShowParameter createFormShowParameter(DynamicObject declare) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam("id", declare.getPkValue());
        parameter.setCustomParam("orgid", declare.getString("org.id"));
        parameter.setCustomParam("skssqq", declare.get("skssqq"));
        parameter.setCustomParam("skssqz", declare.get("skssqz"));
        return parameter;
    }
}
