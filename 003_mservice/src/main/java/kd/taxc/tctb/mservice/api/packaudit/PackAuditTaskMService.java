/*
 * Service contract that takes organization ids and an operation string and returns a result map.
 */
package kd.taxc.tctb.mservice.api.packaudit;

import java.util.List;
import java.util.Map;

/**
 * 同步打包整体校验任务微服务
 */
public interface PackAuditTaskMService {

    Map<String, Object> syncBaseInitConfig(List<Long> orgIds, String operate);
}
