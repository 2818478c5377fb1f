/*
 * Service contract with two provision plan queries that take the same taxation system, category
 * and tax area ids and return maps.
 */
package kd.taxc.tctb.mservice.api.provision;

import java.util.Map;

/**
 * 计提方案微服务
 */
public interface ProvisionPlanMService {

    Map<String, Object> queryOneProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId);

    Map<String, Object> queryProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId);
}
