// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the dimensions to look up provision rules by.
package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;

/** 组织 + 主税种 + 报表模板类型 + 征收系统(税收制度) */
public class ProvisionRuleQueryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orgId;
    private Long taxtype;
    private String templateType;
    private Long taxationsysId;

    public ProvisionRuleQueryDto() {
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(Long taxtype) {
        this.taxtype = taxtype;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getTaxationsysId() {
        return taxationsysId;
    }

    public void setTaxationsysId(Long taxationsysId) {
        this.taxationsysId = taxationsysId;
    }
}
