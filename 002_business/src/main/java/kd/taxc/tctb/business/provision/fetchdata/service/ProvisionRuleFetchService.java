package kd.taxc.tctb.business.provision.fetchdata.service;

import java.util.List;

import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;

/**
 * description: 计提规则数据因子取数主类
 */
public interface ProvisionRuleFetchService {
    
    /**
     * 计提规则计算
     *
     * @param fetchDtos 计提规则，个数，数据因子取数对象集合
     * @return
     */
    public List<ProvisionRuleAmountDto>  doProcess(List<ProvisionRuleFetchDto> fetchDtos);
}
