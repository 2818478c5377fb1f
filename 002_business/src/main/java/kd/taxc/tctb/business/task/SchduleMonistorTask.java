/*
 * Scheduled job that syncs task-monitor records with the platform scheduler. execute loads the
 * parent records still in BEGIN or SCHEDULED, then their dispatched child details, and passes the
 * details on in slices of at most 500. For each slice, handleSubTask copies progress, times and
 * status from the scheduler into the details and saves them. handleParentTask then recounts all
 * children of the affected parents to set each parent's status, progress, end time and summary.
 * The order matters, because parents are judged on child statuses read after the slice has been
 * saved.
 */
package kd.taxc.tctb.business.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.taxc.common.util.BigDecimalUtil;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;

/**
 * @description 周期性任务监控定时作业
 */
public class SchduleMonistorTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(SchduleMonistorTask.class);

    private static final int LIMIT_SIZE = 500;
    private static final String STATUS = "status";
    private static final String TASK_MONITOR = "tctb_task_monitor";
    private static final String TASK_MONITOR_DETAIL = "tctb_task_monitor_detail";
    private static final String YES = "YES";
    private static final String ENDTIME = "endtime";
    /**
     * Parent statuses that still count as open; only parents in these statuses are checked on each
     * run.
     */
    private static final String[] TASK_MONITOR_STATUS = {"BEGIN","SCHEDULED"};
    /**
     * Scheduler time value treated as not yet set; handleSubTask replaces such times with the
     * current time.
     */
    private static final String DEFAULT_TIME = "1970-01-01 08:00:00";//默认时间标识

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 1.获取状态为BEGIN或SCHEDULED的父任务记录
        DynamicObject[] monitorObjs = BusinessDataServiceHelper.load(TASK_MONITOR, "id,taskid",
                new QFilter[]{new QFilter(STATUS, "in", TASK_MONITOR_STATUS)},"createdate asc");

        if (EmptyCheckUtils.isEmpty(monitorObjs)) {
            return;
        }

        // 从父任务中获取已分发的子任务记录
        List<String> taskIds = Arrays.stream(monitorObjs).map(o -> o.getString("taskid")).collect(Collectors.toList());
        DynamicObject[] details = BusinessDataServiceHelper.load(TASK_MONITOR_DETAIL,
                "taskid,parentid,status,progress,starttime,endtime",
                new QFilter[]{new QFilter("parentid", "in", taskIds).and("dispatchflag","=",YES)},"createdate asc");

        logger.info("SchduleMonistorTask get details size={}",details.length);

        if (EmptyCheckUtils.isEmpty(details)) {
            return;
        }
        int count = details.length;
        if (count > LIMIT_SIZE) {
            // Example: 1200 details give the slices [0,500), [500,1000) and [1000,1200).
            int round = count/LIMIT_SIZE+1;
            for (int i = 0; i < round; i++) {
                int start = LIMIT_SIZE * i;
                int end = LIMIT_SIZE * (i+1);
                if (LIMIT_SIZE * (i+1) >= count) {
                    end = count;
                }
                List<DynamicObject> subList = Arrays.asList(details).subList(start,end);
                branchHandleTask(subList);
            }
        } else {
            branchHandleTask(Arrays.asList(details));
        }
    }

    private void branchHandleTask(List<DynamicObject> details) {

        List<DynamicObject> detailUpdateList = handleSubTask(details);

        handleParentTask(detailUpdateList);
    }

    /**
     * Returns the details it changed. That is every detail in the slice once the scheduler reports
     * anything; when it reports nothing, the list is empty and no detail is saved.
     */
    private List<DynamicObject> handleSubTask(List<DynamicObject> details) {
        List<String> taskidList = details.stream().filter(o -> StringUtils.isNotBlank(o.getString("taskid")))
                .map(x -> x.getString("taskid")).collect(Collectors.toList());
        // 2.查询调度任务获取对应taskid的执行状态
        List<TaskInfo> subTaskInfoList = ScheduleServiceHelper.queryTask(taskidList);
        // 3.更新任务监控明细
        List<DynamicObject> detailUpdateList = new ArrayList<>(details.size());
        if (EmptyCheckUtils.isEmpty(subTaskInfoList)) {
            return detailUpdateList;
        }
        Map<String,TaskInfo> taskMap = subTaskInfoList.stream()
                .filter(o -> EmptyCheckUtils.isNotEmpty(o))
                .collect(Collectors.toMap(task -> task.getId(), task -> task,(m,n)->m));
        for (DynamicObject detail : details) {
            TaskInfo taskInfo = taskMap.get(detail.getString("taskid"));
            if (Objects.nonNull(taskInfo)) {
                detail.set("progress", taskInfo.getProgress());
                long runTime = taskInfo.getRunTime();
                long endTime = taskInfo.getEndTime();
                // A run or end time equal to this marker is replaced by the current time; any
                // other value is stored as its raw milliseconds.
                long timestamp = DateUtils.stringToTimestamp(DEFAULT_TIME).getTime();
                detail.set("starttime",runTime == timestamp ? new Date() : runTime);
                detail.set(ENDTIME,endTime == timestamp ? new Date() : endTime);
                // 已经被更新过的状态不再更新
                String status = detail.getString(STATUS);
                // COMPLETED, FAILED and ABORTED are final: progress and times still refresh, but
                // the status is kept.
                if (!Objects.equals("COMPLETED",status) && !Objects.equals("FAILED",status)
                        && !Objects.equals("ABORTED",status)) {
                    detail.set(STATUS, taskInfo.getStatus());
                }
            } else {
                // A detail that the scheduler does not report is closed as FAILED at full
                // progress, whatever status it had before.
                detail.set("progress",100);
                detail.set(STATUS, "FAILED");
            }
            detailUpdateList.add(detail);
        }
        if (EmptyCheckUtils.isNotEmpty(detailUpdateList)) {
            // Saved before handleParentTask runs, so its query below sees these statuses.
            SaveServiceHelper.update(detailUpdateList.toArray(new DynamicObject[0]));
        }
        return detailUpdateList;
    }

    /**
     * Recomputes each parent touched by the slice from all of its children in the database, not
     * only those in this slice. Every loaded parent is then saved in one update.
     */
    private void handleParentTask(List<DynamicObject> detailUpdateList) {
        // 4.获取任务监控明细对应的父任务
        List<String> parentidList = detailUpdateList
                .stream()
                .map(x -> x.getString("parentid"))
                .distinct()
                .collect(Collectors.toList());
        DynamicObject[] parentTasks = BusinessDataServiceHelper.load(TASK_MONITOR,
                "taskdefine,taskid,status,progress,starttime,endtime,executedetail",
                new QFilter[]{new QFilter("taskid", "in", parentidList)});
        // 5.获取父任务下的子任务列表
        DynamicObjectCollection subTaskList = QueryServiceHelper.query(TASK_MONITOR_DETAIL, "parentid,status",
                new QFilter[]{new QFilter("parentid", "in", parentidList)});

        // 6.遍历parentTasks，更新进度，以及执行详情， 汇总子任务子任务详情
        Map<String, List<DynamicObject>> subTaskDbMap = subTaskList.stream().collect(Collectors.groupingBy(x -> x.getString("parentid")));
        for (Map.Entry<String, List<DynamicObject>> entry : subTaskDbMap.entrySet()) {
            String parentId = entry.getKey();
            List<DynamicObject> subTaskDbList = entry.getValue();
            //获取所有子任务
            long totalCount = subTaskDbList.size();
            // Children fall into three buckets: COMPLETED, still open (SCHEDULED, BEGIN or
            // RUNNING), and FAILED. Any other status, such as ABORTED, falls in none of them but
            // still counts in totalCount.
            List<DynamicObject> sucessList = subTaskDbList.stream().filter(x -> x.getString(STATUS).equals("COMPLETED")).collect(Collectors.toList());
            List<DynamicObject> runingList = subTaskDbList.stream().filter(x -> x.getString(STATUS).equals("SCHEDULED")
                    || x.getString(STATUS).equals("BEGIN") || x.getString(STATUS).equals("RUNNING")).collect(Collectors.toList());
            List<DynamicObject> failedList = subTaskDbList.stream().filter(x -> x.getString(STATUS).equals("FAILED")).collect(Collectors.toList());
            // Localized template whose three placeholders take the total, succeeded and failed
            // counts, in that order.
            String detailStr = ResManager.loadKDString(
                    "本次执行共获取【%1$s】条数据，成功【%2$s】条，错误【%3$s】条。",
                    "SchduleMonistorTask_0", "taxc-tctb-business");
            for (DynamicObject parentTask : parentTasks) {
                // Current time, cut to whole seconds by formatting it and parsing it back.
                Date endTime = DateUtils.stringToDate(DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm:ss");
                if (Objects.equals(parentId, parentTask.getString("taskid"))) {
                    //所有执行的任务为已完成状态
                    if (totalCount == sucessList.size()) {
                        parentTask.set(STATUS,"COMPLETED");
                        parentTask.set("progress", 100);
                        parentTask.set(ENDTIME,endTime);
                        parentTask.set("executedetail",String.format(detailStr,totalCount,sucessList.size(),failedList.size()));
                    } else if (runingList.size() > 0 && failedList.size() == 0) {
                        //存在部分任务在批次执行中并且没有失败的任务,状态为执行中
                        parentTask.set(STATUS,"BEGIN");
                        // Progress counts succeeded and failed children as done: 1 completed and 1
                        // failed out of 4 gives 0.50, stored as 50.
                        parentTask.set("progress",BigDecimalUtil.divideObject(sucessList.size() + failedList.size(),totalCount,2)
                                .multiply(new BigDecimal(100)).intValue());
                        parentTask.set("executedetail",String.format(detailStr,totalCount,sucessList.size(),failedList.size()));
                    } else if (failedList.size() > 0) {
                        //存在部分任务失败，那么状态为失败
                        if (totalCount == (sucessList.size() + failedList.size())) {
                            //所有任务都已执行过一次 (包括成功,包括失败)时记录结束时间
                            parentTask.set(ENDTIME,endTime);
                        }
                        // A parent can be marked FAILED while other children are still open; its
                        // end time is set only once every child is either completed or failed.
                        parentTask.set(STATUS,"FAILED");
                        parentTask.set("progress",BigDecimalUtil.divideObject(sucessList.size() + failedList.size(),totalCount,2)
                                .multiply(new BigDecimal(100)).intValue());
                        parentTask.set("executedetail",String.format(detailStr,totalCount,sucessList.size(),failedList.size()));
                    }
                }
            }
        }
        if (EmptyCheckUtils.isNotEmpty(parentTasks)) {
            SaveServiceHelper.update(parentTasks);
        }
    }

}
