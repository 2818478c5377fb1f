/*
 * Serves provision-rule requests by passing query and fetch DTOs straight to ProvisionRuleBusiness
 * and returning its DTO list inside a ServiceResultUtils map. Neither method transforms input or
 * output; the only logic here is catching KDBizException and reporting its error code and message
 * as a failed result with a null payload.
 */
package kd.taxc.tctb.mservice.provision;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleQueryDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleResultDto;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.provision.ProvisionRuleBusiness;
import kd.taxc.tctb.mservice.api.provision.ProvisionRuleMService;

/**
 * 计提规则的逻辑实现
 */
public class ProvisionRuleMServiceImpl implements ProvisionRuleMService {

    @Override
    public Map<String, Object> getProvisionRules(List<ProvisionRuleQueryDto> queryDtos) {
        List<ProvisionRuleResultDto> result = null;
        try {
            // Query DTOs go in and rule result DTOs come back; the business layer's list is
            // returned as given.
            result = ProvisionRuleBusiness.getProvisionRules(queryDtos);
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> getProvisionRuleAmount(List<ProvisionRuleFetchDto> fetchDtos) {
        List<ProvisionRuleAmountDto> result = null;
        try {
            // Amounts are resolved by the business layer from the fetch DTOs; this method only
            // wraps its list.
            result = ProvisionRuleBusiness.getProvisionRuleAmount(fetchDtos);
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }
}
