/*
 * Service contract returning parameter application data for a list of organization ids as a map.
 */
package kd.taxc.tctb.mservice.api.param;

import java.util.List;
import java.util.Map;

/**
 * 参数应用微服务
 */
public interface TaxcParamApplyService {

    Map<String, Object> getTaxcParamApplyByOrgIds(List<Long> orgIds);
}
