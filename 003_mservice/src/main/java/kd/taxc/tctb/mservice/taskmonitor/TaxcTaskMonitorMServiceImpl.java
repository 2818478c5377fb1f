/*
 * Exposes task-monitor operations as service calls that return result maps built by
 * ServiceResultUtils. submitSubJob passes the given IDs to TaskMonitorBusiness.dispatchSubTask and
 * returns the task IDs it produces. updateTaskMonitor requires non-null "taskId" and "success"
 * entries before handing the whole map to updateTaskInfo. Both methods turn a KDBizException into
 * a failure map carrying its error code and message, while other exceptions reach the caller.
 */
package kd.taxc.tctb.mservice.taskmonitor;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.task.TaskMonitorBusiness;
import kd.taxc.tctb.mservice.api.taskmonitor.TaxcTaskMonitorMService;

public class TaxcTaskMonitorMServiceImpl implements TaxcTaskMonitorMService {
    @Override
	public Map<String, Object> submitSubJob(List<Long> Ids){
		List<String> taskIds = null;
        try {
            taskIds = TaskMonitorBusiness.dispatchSubTask(Ids);
        } catch (KDBizException e) {
            // taskIds is still null here because the exception stops the assignment, so the
            // failure map carries a null payload.
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), taskIds);
        }
        return ServiceResultUtils.returnResultHandler(taskIds);
	};
	@Override
	public Map<String, Object> updateTaskMonitor(Map<String, Object> params){
		try {
            // "taskId" is checked before "success", so when both are missing only the taskId error
            // is reported.
            if (Objects.isNull(params.get("taskId"))) {
                throw new KDBizException(new ErrorCode(TaxcErrorCode.TAXC_PARAM_IS_NULL_CODE.getCode(), String.format(TaxcErrorCode.TAXC_PARAM_IS_NULL_CODE.getMessage(),
                		"taskId")));
            }
            if (Objects.isNull(params.get("success"))) {
                throw new KDBizException(new ErrorCode(TaxcErrorCode.TAXC_PARAM_IS_NULL_CODE.getCode(), String.format(TaxcErrorCode.TAXC_PARAM_IS_NULL_CODE.getMessage(),
                		"success")));
            }
			TaskMonitorBusiness.updateTaskInfo(params);
        } catch (KDBizException e) {
            // Unlike submitSubJob, the failure payload here is Boolean.FALSE rather than null.
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), Boolean.FALSE);
        }
    	return ServiceResultUtils.returnResultHandler(Boolean.TRUE);
	};
}
