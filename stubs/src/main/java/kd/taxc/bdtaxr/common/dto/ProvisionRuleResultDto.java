// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the provision rules found for a query.
package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The query's dimensions and the ids of the provision rules shared to them. */
public class ProvisionRuleResultDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orgId;
    private Long taxtype;
    private String templateType;
    private Long taxationsysId;
    private List<Long> ruleIds = new ArrayList<>();

    public ProvisionRuleResultDto() {
    }

    public ProvisionRuleResultDto(ProvisionRuleQueryDto queryDto) {
        this.orgId = queryDto.getOrgId();
        this.taxtype = queryDto.getTaxtype();
        this.templateType = queryDto.getTemplateType();
        this.taxationsysId = queryDto.getTaxationsysId();
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getTaxtype() {
        return taxtype;
    }

    public String getTemplateType() {
        return templateType;
    }

    public Long getTaxationsysId() {
        return taxationsysId;
    }

    public List<Long> getRuleIds() {
        return ruleIds;
    }
}
