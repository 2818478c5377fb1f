/*
 * Holds one provision rule entry for fetching amounts from a data source. An entry is either a
 * single basic fetch object, or, when flagged composite, an expression whose parts are the
 * sub-formulas in subDetailDtos, each with its own fetch object. getFetchAmount reads the amount
 * only for non-composite entries.
 */
package kd.taxc.tctb.business.provision.fetchdata.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;

/**
 * 根据计提规则，从数据源取数逻辑对象
 */
public class ProvisionRuleDetailModel {
    //计提规则明细主键
    private Long entryId;
    //计提规则基础取数对象
    private RuleAccessDetailDto accessDetailDto;
    //是否复合公式
    private boolean composite;
    //公式表达式
    private String expression;
    //子公式
    private List<ProvisionRuleSubDetailModel> subDetailDtos= new ArrayList<>();

    /**
     * 获取计提取数，复合公式返回零
     * @return
     */
    public BigDecimal getFetchAmount() {
        // Zero is the default, so a composite entry yields zero even when accessDetailDto is set.
        BigDecimal fetchAmount = BigDecimal.ZERO;
        if(!composite){
            // A non-composite entry needs accessDetailDto set; if it is null, this line throws
            // NullPointerException.
            fetchAmount = accessDetailDto.getFetchAmount();
        }
        return fetchAmount;
    }
    
    public Long getEntryId() {
        return entryId;
    }
    
    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }
    
    public RuleAccessDetailDto getAccessDetailDto() {
        return accessDetailDto;
    }
    
    public void setAccessDetailDto(RuleAccessDetailDto accessDetailDto) {
        this.accessDetailDto = accessDetailDto;
    }
    
    public boolean getComposite() {
        return composite;
    }
    
    public void setComposite(boolean composite) {
        this.composite = composite;
    }
    
    public String getExpression() {
        return expression;
    }
    
    public void setExpression(String expression) {
        this.expression = expression;
    }
    
    /**
     * Returns the stored list itself, so changes made by callers change this model.
     */
    public List<ProvisionRuleSubDetailModel> getSubDetailDtos() {
        return subDetailDtos;
    }
    
    /**
     * The field starts as an empty list, but a null passed here is stored as is.
     */
    public void setSubDetailDtos(List<ProvisionRuleSubDetailModel> subDetailDtos) {
        this.subDetailDtos = subDetailDtos;
    }
}
