// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): a request to fetch an amount by a provision rule.
package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;
import java.util.Date;

/** 计提规则 + 组织 + 属期起止 */
public class ProvisionRuleFetchDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ruleId;
    private Long orgId;
    private Date startDate;
    private Date endDate;

    public ProvisionRuleFetchDto() {
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
