/*
 * Service contract taking a list of ids for sub-jobs and a parameter map for monitor updates.
 */
package kd.taxc.tctb.mservice.api.taskmonitor;

import java.util.List;
import java.util.Map;

/**
 * 任务监控微服务：调度子任务、更新任务监控
 */
public interface TaxcTaskMonitorMService {

    Map<String, Object> submitSubJob(List<Long> Ids);

    Map<String, Object> updateTaskMonitor(Map<String, Object> params);
}
