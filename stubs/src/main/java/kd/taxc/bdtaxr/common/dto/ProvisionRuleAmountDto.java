// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the amount fetched for a provision rule request.
package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** The request's rule, org and period, and the amount fetched (null when the rule was not found). */
public class ProvisionRuleAmountDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ruleId;
    private Long orgId;
    private Date startDate;
    private Date endDate;
    private BigDecimal fetchAmount;

    public ProvisionRuleAmountDto() {
    }

    public ProvisionRuleAmountDto(ProvisionRuleFetchDto fetchDto) {
        this.ruleId = fetchDto.getRuleId();
        this.orgId = fetchDto.getOrgId();
        this.startDate = fetchDto.getStartDate();
        this.endDate = fetchDto.getEndDate();
    }

    public Long getRuleId() {
        return ruleId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public BigDecimal getFetchAmount() {
        return fetchAmount;
    }

    public void setFetchAmount(BigDecimal fetchAmount) {
        this.fetchAmount = fetchAmount;
    }
}
