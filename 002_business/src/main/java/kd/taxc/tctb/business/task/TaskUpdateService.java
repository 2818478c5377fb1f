/*
 * Writes monitor rows at points in a task's life. saveParentTask creates the parent row from the
 * scheduler's TaskInfo with status SCHEDULED. saveSubTask only builds a detail row with a
 * caller-chosen id, leaving the save to the caller. By default that row is flagged NO so
 * SubtaskDispatchTask will dispatch it. handlerTaskDetailInfo records a detail's final result,
 * looking the row up by the same serial number that TaskMonitorBusiness.dispatch puts into job
 * parameters as taskSerialNumber.
 */
package kd.taxc.tctb.business.task;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.tctb.common.util.DevprotalBizAppUtil;

/**
 * 任务更新服务
 *
 */
public class TaskUpdateService {
    private static final String TASK_MONITOR="tctb_task_monitor";
    private static final String TASK_MONITOR_DETAIL="tctb_task_monitor_detail";
    private static final String SKSSQQ="skssqq";
    private static final String SKSSQZ="skssqz";
    private static final String APPID="appid";
    private static final String DEFAULT_NO="NO";

	/**
	 * 保存主任务
	 * @param params
	 * @param taskId
	 * @param executeType
	 */
	public void saveParentTask(Map<String, Object> params,String taskId,String executeType) {
        DynamicObject taskMonistor = BusinessDataServiceHelper.newDynamicObject(TASK_MONITOR);
        // The task must already exist in the scheduler, since its dispatch and run times are read
        // from the returned TaskInfo.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        taskMonistor.set("dispatchtime", taskInfo.getDispachTime());
        taskMonistor.set("starttime", taskInfo.getRunTime());
        taskMonistor.set("taskdefine",params.get("taskdefineId"));
        taskMonistor.set("executetype", executeType);
        taskMonistor.set("operater", params.get("operater"));
        // This taskid is the key that detail rows hold in parentid and that handleParentTask
        // searches by.
        taskMonistor.set("taskid", taskId);
        taskMonistor.set("status", "SCHEDULED");
        SaveServiceHelper.save(new DynamicObject[] {taskMonistor});
    }

	/**
	 * 构建子任务对象
	 * @param params
	 * @param parentId
	 * @param subTaskSerinoNumber
	 */
	public DynamicObject saveSubTask(Map<String, Object> params,String parentId,long subTaskSerinoNumber) {
		DynamicObject subTask = BusinessDataServiceHelper.newDynamicObject(TASK_MONITOR_DETAIL);
    	// The caller's serial number becomes the primary key, and that is what the dispatched job
    	// later receives as taskSerialNumber.
    	subTask.set("id", subTaskSerinoNumber);
    	subTask.set("taskdefine", params.get("taskdefineId"));
    	subTask.set("parentid", parentId);
    	subTask.set("status", "SCHEDULED");
    	subTask.set("taxorg", params.get("taxorg"));
        // Any non-empty dispatchflag from params is kept as given; otherwise NO lets
        // SubtaskDispatchTask pick the row up.
        if(EmptyCheckUtils.isNotEmpty(params.get("dispatchflag"))){
            subTask.set("dispatchflag", params.get("dispatchflag"));
        }else{
            subTask.set("dispatchflag", DEFAULT_NO);
        }
        // A missing operater is stored as 0.
        subTask.set("operater", params.get("operater")==null?0L:params.get("operater"));
        subTask.set(SKSSQQ, params.get(SKSSQQ));
        subTask.set(SKSSQZ, params.get(SKSSQZ));
        String taskAppid = Objects.isNull(params.get(APPID))?null:(String)params.get(APPID);
        if(StringUtils.isNotBlank(taskAppid)) {
        	// The appid reference comes from params first and is overwritten below if
        	// businessParams carries its own appid, while taskappid keeps the raw value from
        	// params.
        	subTask.set(APPID, DevprotalBizAppUtil.getTaxcAppByNumber(taskAppid));
        }
        subTask.set("taskappid", taskAppid);
        subTask.set("taskname", params.get("taskName"));
        subTask.set("taskclassname", params.get("taskClassName"));
        Object businessParams = params.get("businessParams");
        if(Objects.nonNull(businessParams)) {
        	// businessParams must be a Map; it is stored as JSON and decoded again in
        	// TaskMonitorBusiness.dispatchSubTask.
        	Map<String, Object> businessParamsMap = (Map<String, Object>)businessParams;
        	if(Objects.nonNull(businessParamsMap.get(APPID))) {
        		String appid = (String)businessParamsMap.get(APPID);
        		subTask.set(APPID, DevprotalBizAppUtil.getTaxcAppByNumber(appid));
        	}
        	subTask.set("businessparams", JSONObject.toJSONString(businessParamsMap));
        }
        return  subTask;
	}

    /**
     * 处理任务明细信息
     * @param params
     * @param taskId
     * @param taskSerialNumber
     */
	public void handlerTaskDetailInfo(Map<String, Object> params, String taskId,Long taskSerialNumber) {
    	DynamicObject subTask = BusinessDataServiceHelper.loadSingle(taskSerialNumber,TASK_MONITOR_DETAIL);
		// Period dates must be Date values when present; null leaves the stored dates unchanged.
		Date skssqq = Objects.isNull(params.get(SKSSQQ))?null:(Date)params.get(SKSSQQ);
		Date skssqz = Objects.isNull(params.get(SKSSQZ))?null:(Date)params.get(SKSSQZ);
    	// An unknown serial number means nothing is written.
    	if(Objects.nonNull(subTask)) {
    		subTask.set("taskid", taskId);
			if(Objects.nonNull(skssqq))
    			subTask.set(SKSSQQ, skssqq);
			if(Objects.nonNull(skssqz))
    			subTask.set(SKSSQZ, skssqz);
			// success is compared as the strings "true" and "false"; any other value leaves status
			// and progress alone, but taskid and dates are still saved.
			if(Objects.equals("true",params.get("success"))) {
    			subTask.set("status", "COMPLETED");
    			subTask.set("progress", 100);
    			subTask.set("executedetail", params.get("executeDetail"));
			}else if(Objects.equals("false",params.get("success"))){
				subTask.set("status", "FAILED");
				subTask.set("progress", 100);
				subTask.set("executedetail", params.get("executeDetail"));
			}
    		SaveServiceHelper.save(new DynamicObject[] {subTask});
    	}
	}
}
