/*
 * Service contract for provision share plan queries by organization ids, optionally narrowed by
 * category and taxation system.
 */
package kd.taxc.tctb.mservice.api.provision;

import java.util.List;
import java.util.Map;

/**
 * 计提分摊方案微服务
 */
public interface ProvisionSharePlanMService {

    Map<String, Object> queryProvisionSharePlanByOrgIds(List<Long> orgIds);

    Map<String, Object> queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId);
}
