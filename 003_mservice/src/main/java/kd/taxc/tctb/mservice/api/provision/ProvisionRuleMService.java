/*
 * Service contract with two calls that each take a list of DTOs: one takes query DTOs for rules,
 * the other takes fetch DTOs for amounts. Both return maps.
 */
package kd.taxc.tctb.mservice.api.provision;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleQueryDto;

/**
 * 计提规则微服务：查询规则、按规则取数
 */
public interface ProvisionRuleMService {

    Map<String, Object> getProvisionRules(List<ProvisionRuleQueryDto> queryDtos);

    Map<String, Object> getProvisionRuleAmount(List<ProvisionRuleFetchDto> fetchDtos);
}
