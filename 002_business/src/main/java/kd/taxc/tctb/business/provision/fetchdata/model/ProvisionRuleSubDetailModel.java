/*
 * Pairs a sub-formula detail key with the basic fetch object it reads from, as one element of a
 * composite entry's sub-formula list. Both values are set by the constructor and can be replaced
 * later.
 */
package kd.taxc.tctb.business.provision.fetchdata.model;

import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;

/**
 * 分录中基础公式对象-取数支持复合公式
 */
public class ProvisionRuleSubDetailModel {
    //分录明细主键
    private Long detailId;
    /**
     * The constructor stores whatever is passed here, including null.
     */
    private RuleAccessDetailDto accessDetailDto;
    
    public ProvisionRuleSubDetailModel(Long detailId, RuleAccessDetailDto accessDetailDto) {
        this.detailId = detailId;
        this.accessDetailDto = accessDetailDto;
    }
    
    public Long getDetailId() {
        return detailId;
    }
    
    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }
    
    public RuleAccessDetailDto getAccessDetailDto() {
        return accessDetailDto;
    }
    
    public void setAccessDetailDto(RuleAccessDetailDto accessDetailDto) {
        this.accessDetailDto = accessDetailDto;
    }
}
