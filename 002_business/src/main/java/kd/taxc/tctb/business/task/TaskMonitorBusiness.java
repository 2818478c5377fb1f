/*
 * Pushes monitor-detail rows to the platform scheduler and folds scheduler state back into the
 * detail rows and their parent monitor row. dispatchSubTask builds a realtime job for each detail,
 * stores the returned task id, marks the row dispatched with the batch number and saves all rows
 * in one call. updateTaskInfo is the refresh entry point. It loads the children of a parent task
 * id, syncs each from its scheduler TaskInfo (stopping it when asked), and saves them. It then
 * recomputes the parent's status, progress and counts. The order matters: the parent step
 * re-queries the children from the database, so it sees only what handleSubTask has already saved.
 */
package kd.taxc.tctb.business.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.TaskHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil;
import kd.taxc.common.util.BigDecimalUtil;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;

import org.apache.commons.lang3.StringUtils;

public class TaskMonitorBusiness  {
	/**
	 * Time the scheduler reports for an unset run or end time; handleSubTask parses it and
	 * compares the result to the exact millisecond.
	 */
	private static final String DEFAULT_TIME = "1970-01-01 08:00:00";

	/**
	 * Returns the scheduler task ids in the same order as detailObjects; every detail is
	 * dispatched, with no check of its current dispatchflag.
	 */
	public static List<String> dispatchSubTask(DynamicObject[] detailObjects, String batchNumber){
		List<DynamicObject> updateList = new ArrayList<>(detailObjects.length);
		List<String> taskIds = new ArrayList<>(detailObjects.length);
		for (DynamicObject detail : detailObjects) {
			// 调度任务
			String appid = StringUtils.isBlank(detail.getString("taskappid"))?"bdtaxr":detail.getString("taskappid");
			String businessParamsStr = detail.getString("businessparams");
			Map<String, Object> businessParams = new HashMap<>();
			if(StringUtils.isNotBlank(businessParamsStr)){
				// The stored JSON becomes the job parameters; dispatch adds taskSerialNumber to
				// this map, so the job receives the detail's primary key.
				businessParams = (Map<String, Object>)SerializationUtils.fromJsonString(businessParamsStr,Map.class);
			}
            String taskId = dispatch(appid, detail.getString("taskname"), detail.getString("taskclassname"), businessParams,detail.getLong("operater.id"),detail.getLong("id"));
            detail.set("taskid",taskId);
            taskIds.add(taskId);
            detail.set("dispatchflag","YES");
            detail.set("batchnumber",batchNumber);
            updateList.add(detail);
		}
		
		// 批量更新明细信息
        if(EmptyCheckUtils.isNotEmpty(updateList)) {
        	// One save after the loop persists taskid, dispatchflag and batchnumber for all
        	// dispatched rows together.
        	SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
        }
		return taskIds;
	}
	
	/**
	 * Loads the given detail ids and dispatches them under a fresh timestamp batch number; unlike
	 * SubtaskDispatchTask.execute, this path does no throttle check and writes nothing to the
	 * cache.
	 */
	public static List<String> dispatchSubTask(List<Long> ids) {
		DynamicObject[] detailObjects = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("tctb_task_monitor_detail"));
		String batchNumber = String.valueOf(System.currentTimeMillis());
		return dispatchSubTask(detailObjects,batchNumber);
	}

	/**
	 * 外部接口方法，更新任务明细对象
	 * @param params
	 */
    public static void updateTaskInfo(Map<String, Object> params) {
    	// A missing taskId stays null and is passed on as the parentid filter value.
    	String taskId = Objects.isNull(params.get("taskId"))?null:(String)params.get("taskId");
    	handlerTaskInfo(params,taskId);
    }

    /**
     * 任务明细信息
     * @param taskId
     */
	private static void handlerTaskInfo(Map<String, Object> params,String taskId) {
		// 查询子任务明细信息
		DynamicObject[] subTasks = BusinessDataServiceHelper.load("tctb_task_monitor_detail",MetadataUtil.getAllSubFieldString("tctb_task_monitor_detail"), new QFilter[] {
				new QFilter("parentid", "=", taskId),
		});
		
		// 调用bos接口查询所有的子任务
		boolean isStop = false;
		// When present, isstop must be a Boolean; any other type makes the cast throw.
		if(params.containsKey("isstop")) {
			isStop = (Boolean)params.get("isstop");
		}
		handleSubTask(subTasks,isStop);
		// 更新主任务
		handleParentTask(taskId,isStop);
	}

	/**
	 * 处理子任务的信息，更新子任务状态，进度，开始时间，结束时间。
	 * @param details
	 * @param isstop
	 * @return
	 */
	private static List<DynamicObject> handleSubTask(DynamicObject[] details,boolean isstop) {
		// Rows without a taskid are left out of the scheduler query, so the loop below finds no
		// TaskInfo for them and marks them FAILED.
		List<String> taskidList = Arrays.stream(details).filter(o->kd.bos.login.utils.StringUtils.isNotBlank(o.getString("taskid"))).map(x -> x.getString("taskid"))
		.collect(Collectors.toList());
		List<TaskInfo> subTaskInfoList = ScheduleServiceHelper.queryTask(taskidList);
		List<DynamicObject> detailUpdateList = new ArrayList<>(details.length);
		// If the scheduler returns no tasks at all, nothing is changed or saved, not even the
		// FAILED marks.
		if(EmptyCheckUtils.isEmpty(subTaskInfoList)) return detailUpdateList;
		// Null entries are dropped and duplicate ids keep the first TaskInfo.
		Map<String, TaskInfo> taskMap = subTaskInfoList.stream().filter(o -> EmptyCheckUtils.isNotEmpty(o)).collect(Collectors.toMap(task -> task.getId(), task -> task, (m, n) -> m));
		for (DynamicObject detail : details) {
			TaskInfo taskInfo = taskMap.get(detail.getString("taskid"));
			if(Objects.nonNull(taskInfo)){
				// 同步任务进度，强制停止且无进度时进度置为0
				if(isstop && taskInfo.getProgress() == 0) {
					detail.set("progress", 0);
				}else{
					detail.set("progress", taskInfo.getProgress());
				}
				// 更新开始时间和结束时间
				// 系统返回的时间为默认值1970-01-01 08:00:00时，取当前时间
				long runTime = taskInfo.getRunTime();
				long endTime = taskInfo.getEndTime();
				long timestamp = DateUtils.stringToTimestamp(DEFAULT_TIME).getTime();
				// Example: a run time equal to the parsed default is replaced by the current date;
				// any other value is stored as the scheduler's millisecond time.
				detail.set("starttime", runTime == timestamp ? new Date() : runTime);
				detail.set("endtime", endTime == timestamp ? new Date() : endTime);
				String status = detail.getString("status");
				// Rows already COMPLETED, FAILED or ABORTED keep their status, though progress and
				// times above are still refreshed.
				if(!Objects.equals("COMPLETED",status)&&!Objects.equals("FAILED",status)&&!Objects.equals("ABORTED",status)) {
					// 判断是否是强制停止
					if(isstop) {
						// 终止调度任务
						try {
							// ABORTED is set only if the stop call returns; if it throws, the row
							// takes the scheduler's reported status instead.
							TaskHelper.stop(detail.getString("taskid"));
							detail.set("status", "ABORTED");
						} catch (Exception e) {
							detail.set("status", taskInfo.getStatus());
						}
					} else {// 子任务状态
						detail.set("status", taskInfo.getStatus());
					}
				}
			} else {
				// A dispatched row the scheduler no longer knows is treated as finished and
				// failed.
				detail.set("progress", 100);
				detail.set("status", "FAILED");
			}
			// 收集更新的子任务对象
			detailUpdateList.add(detail);
		}
		
		// 批量更新明细信息
        if(EmptyCheckUtils.isNotEmpty(detailUpdateList)) {
        	SaveServiceHelper.update(detailUpdateList.toArray(new DynamicObject[0]));
        }
        return detailUpdateList;
	}

	/**
	 * 处理父任务，更新父任务的执行进度，状态，结束时间，成功个数，失败个数等信息。
	 * @param taskId
	 * @param isStop
	 */
	private static void handleParentTask(String taskId, boolean isStop) {
		// 查询主任务对象
		DynamicObject parentTask = BusinessDataServiceHelper.loadSingle("tctb_task_monitor",
				"id,dispatchtime,starttime,endtime,executetype,progress,status,operater,executedetail,taskdefine,taskid,createdate,modifydate",
				new QFilter[] { new QFilter("taskid", "=", taskId) });
		// With no parent row for the task id, nothing is recalculated or saved.
		if(parentTask != null) {
			// 查询子任务
			DynamicObjectCollection subTaskDbList = QueryServiceHelper.query("tctb_task_monitor_detail",
					"id,taskdefine,starttime,endtime,progress,status,taskid,taxorg,skssqq,executedetail,parentid,taskname,taskclassname,businessparams,skssqz,appid,createdate,modifydate,taskappid,dispatchflag,batchnumber,operater",
					new QFilter[] { new QFilter("parentid", "=", taskId) });
			// The children are read back from the database, so they reflect the statuses
			// handleSubTask just saved.
			long totalCount = subTaskDbList.size();
			// 成功任务
			List<DynamicObject> sucessList = subTaskDbList.stream().filter((x)->{return x.getString("status").equals("COMPLETED");}).collect(Collectors.toList());
			// 正在执行的任务
			List<DynamicObject> runingList = subTaskDbList.stream().filter((x)->{return x.getString("status").equals("SCHEDULED")|| x.getString("status").equals("BEGIN") || x.getString("status").equals("RUNNING");}).collect(Collectors.toList());
			// 失败任务
			List<DynamicObject> failedList = subTaskDbList.stream().filter((x)->{return x.getString("status").equals("FAILED");}).collect(Collectors.toList());
			// The placeholders are filled in order with the total, success and failure counts.
			String detailStr = ResManager.loadKDString("本次执行共获取【%1$s】条数据，成功【%2$s】条，错误【%3$s】条。", "TaskMonitorBusiness_0", "taxc-tctb-business", new Object[0]);
			// 根据子任务运行情况更新主进度和状态
			Date endTime = DateUtils.stringToDate(DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm:ss");
            // Branches are tried in order: stop, all completed, running with no failures, then any
            // failure. With zero children and no stop, 0 equals 0 and the parent becomes
            // COMPLETED. When no branch matches, the parent is saved unchanged.
            if(isStop){
            	// 强制停止
                parentTask.set("status", "ABORTED");
				// Example: 3 completed plus 1 failed out of 8 gives 0.50, so progress is 50.
				parentTask.set("progress",BigDecimalUtil.divideObject(sucessList.size()+failedList.size(), totalCount,2).multiply(new BigDecimal(100)).intValue());
				parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),failedList.size()));
			} else if(totalCount == sucessList.size()) {// 成功个数等于总数
				parentTask.set("status", "COMPLETED");
				parentTask.set("progress", 100);
				parentTask.set("endtime", endTime);
				parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),failedList.size()));
			} else if(runingList.size() > 0 && failedList.size() == 0) { // 存在执行中的任务且没有失败的任务
				parentTask.set("status", "BEGIN");
				parentTask.set("progress",BigDecimalUtil.divideObject(sucessList.size()+failedList.size(), totalCount,2).multiply(new BigDecimal(100)).intValue());
				parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),failedList.size()));
			} else if ( failedList.size() > 0) {// 存在失败的任务，成功和失败的数量之和等于总数时记录结束时间
                // Example: 2 completed, 1 failed and 1 running out of 4 sets FAILED but leaves
                // endtime unset until every child has finished.
                if(totalCount == sucessList.size()+failedList.size()){
                 	parentTask.set("endtime", endTime);
                }
				parentTask.set("status", "FAILED");
				parentTask.set("progress", BigDecimalUtil.divideObject(sucessList.size()+failedList.size(), totalCount,2).multiply(new BigDecimal(100)).intValue());
				parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),failedList.size()));
			}
			// 保存主任务信息
			if(EmptyCheckUtils.isNotEmpty(parentTask))
            	SaveServiceHelper.save(new DynamicObject[] { parentTask });
		}
	}

	/**
	 * 调度子任务
	 * @param appId
	 * @param taskName
	 * @param taskClassName
	 * @param businessParams
	 * @param operater
	 * @param subTaskSerinoNumber
	 * @return
	 */
    private static String dispatch(String appId,String taskName,String taskClassName,Map<String, Object> businessParams,Long operater,Long subTaskSerinoNumber) {
        //生成jobInfo
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(appId);
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName(taskName);
        // Each call gets a new random job id, so dispatching the same detail twice creates two
        // separate jobs.
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(taskClassName);

        // This writes into the caller's map, so the map passed in also gains taskSerialNumber.
        businessParams.put("taskSerialNumber",subTaskSerinoNumber);
        jobInfo.setParams(businessParams);
        jobInfo.setRunByUserId(operater);

        //立即调度
        return  ScheduleServiceHelper.dispatch(jobInfo);
    }
}
