package kd.taxc.tctb.business.provision.fetchdata.service;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;

/**
 * description: 计提规则计算取数主类
 */
public interface ProvisionRuleCalculateService {
    
    /**
     * 计提规则计算
     * @param fetchDto
     * @param ruleDo
     * @return
     */
    public BigDecimal  calculate(ProvisionRuleFetchDto fetchDto, DynamicObject ruleDo);
}
