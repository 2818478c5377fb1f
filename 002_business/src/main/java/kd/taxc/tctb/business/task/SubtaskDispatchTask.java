/*
 * Runs as a scheduled job that dispatches pending monitor-detail rows in batches, throttled by how
 * far the previous batch has got. execute reads the last batch number from a distributed cache and
 * counts how many of that batch's rows have reached COMPLETED or FAILED. It skips the run while
 * under 75% are finished and the batch is no more than 15 minutes old. Otherwise it loads up to
 * 100 undispatched rows, oldest first, and hands them to TaskMonitorBusiness.dispatchSubTask under
 * a new millisecond-timestamp batch number. It then caches that number so the next run can check
 * it.
 */
package kd.taxc.tctb.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.BigDecimalUtil;
import kd.taxc.common.util.EmptyCheckUtils;

import org.apache.commons.lang3.StringUtils;

public class SubtaskDispatchTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(SubtaskDispatchTask.class);
    private static final String TASK_MONITOR_DETAIL = "tctb_task_monitor_detail";
    private static final String NO = "NO";
    private static final String YES = "YES";
    private static final String BATCH_NUMBER="batchnumber";
    private static final String TASK_BRANCH_NUMBER_KEY="task_branch_number_key";
    /**
     * Shared by both loads; it includes taskid, dispatchflag and batchnumber so the objects handed
     * to dispatchSubTask carry the fields it sets before saving.
     */
    private static final String DETAIL_SELECT_FEILDS="id,taskid,taskdefine,parentid,status,appid,taskappid,taskname,taskclassname,businessparams,taxorg,skssqq,skssqz,progress,dispatchflag,createdate,modifydate,starttime,endtime,executedetail,batchnumber,operater";
    /**
     * Distributed cache that, in this class, holds only the latest batch number under
     * TASK_BRANCH_NUMBER_KEY.
     */
    private static DistributeSessionlessCache cache = null;
    static {
        cache =  CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("SubtaskDispatchTask",
                new DistributeCacheHAPolicy(true, true));
    }

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //查询上一批次子任务，完成比例未达到75%且距上次调度不超过15分钟时，本次不再调度。
        String cacheBranchNumber = cache.get(TASK_BRANCH_NUMBER_KEY);
        // With no cached batch number the throttle check is skipped and dispatch goes ahead.
        if(StringUtils.isNotBlank(cacheBranchNumber)){
            QFilter filter = new QFilter(BATCH_NUMBER, "=", cacheBranchNumber);
            List<DynamicObject> branchDetails = QueryServiceHelper.query(TASK_MONITOR_DETAIL, "taskid,status", new QFilter[]{filter});
            // A batch with no detail rows also skips the throttle.
            if(EmptyCheckUtils.isNotEmpty(branchDetails)){
                List<DynamicObject> endList = branchDetails.stream().filter(x -> Objects.equals(x.get("status"), "COMPLETED") || Objects.equals(x.get("status"), "FAILED"))
                        .collect(Collectors.toList());
                // The ratio is rounded to two decimals, so 74 finished of 100 gives 0.74 and this
                // run waits, while 3 of 4 gives 0.75 and dispatch proceeds.
                double calResult = BigDecimalUtil.divideObject(endList.size(), branchDetails.size(),2).doubleValue();
                long currentTime = System.currentTimeMillis();
                // The batch number is the System.currentTimeMillis string written below, so it
                // parses back to the time the batch was dispatched.
                long cacheTime = Long.parseLong(cacheBranchNumber);
                // Both conditions must hold to skip; 900000 ms is 15 minutes, so a slow batch
                // stops blocking new dispatches once that much time has passed.
                if(calResult<0.75 && (currentTime-cacheTime)<=900000L){
                    logger.info("SubtaskDispatchTask execute cacheBranchNumber ={},calResult ={}",cacheBranchNumber, calResult);
                    return;
                }
            }
        }
        // 查询未调度的任务明细信息
        QFilter dispatchFilter = new QFilter("dispatchflag", "=", NO);
        // Oldest rows first, capped at 100 per run.
        DynamicObject[] detailObjects = BusinessDataServiceHelper.load(TASK_MONITOR_DETAIL, DETAIL_SELECT_FEILDS,
                new QFilter[] {dispatchFilter},"createdate asc",100);
        if(EmptyCheckUtils.isEmpty(detailObjects)) return;
        logger.info("SubtaskDispatchTask get executeList size={}", detailObjects.length);
        String batchNumber = String.valueOf(System.currentTimeMillis());
        // The cache is written only after dispatchSubTask returns, so if dispatching throws, the
        // previous batch keeps governing the throttle.
        TaskMonitorBusiness.dispatchSubTask(detailObjects,batchNumber);
        //缓存调度分支。
        cache.put(TASK_BRANCH_NUMBER_KEY,batchNumber);
    }

    /**
     * 计算当前可执行的任务集合
     * @param executeList
     * @param calResult
     */
    private void calulateExecuteDetail(List<DynamicObject> executeList, String calResult) {
        try {
            // calResult is parsed as a JSON map from app id to a per-task cost in milliseconds;
            // any exception is logged and swallowed, leaving executeList with whatever was added
            // before it.
            Map<String,Object> typeMap = (Map<String,Object>)SerializationUtils.fromJsonString(calResult,Map.class);
            QFilter dispatchFilter = new QFilter("dispatchflag", "=", NO);
            DynamicObject[] details = BusinessDataServiceHelper.load(TASK_MONITOR_DETAIL, DETAIL_SELECT_FEILDS,
                    new QFilter[] {dispatchFilter},"createdate asc",200);
            // Pending rows are grouped by the id of their appid reference.
            Map<String, List<DynamicObject>> listMap = Arrays.stream(details).collect(Collectors.groupingBy(x -> x.getString("appid.id")));
            // 总配额值
            int totalTime = 120000;
            for (Map.Entry<String, List<DynamicObject>> detailEntry : listMap.entrySet()) {
                String detailAppid = detailEntry.getKey();
                List<DynamicObject> group = detailEntry.getValue();
                // Example: an app missing from the map costs 2000, so count is 120000/2000 = 60; a
                // group of 50 out of 200 rows gives rate 0.25 and end 60*0.25 = 15, so its first
                // 15 rows are taken.
                int costTime = Objects.isNull(typeMap.get(detailAppid))?2000:(Integer)typeMap.get(detailAppid);
                int count = BigDecimalUtil.divideObject(totalTime, costTime,2).intValue();
                double rate =  BigDecimalUtil.divideObject(group.size(), details.length,2).doubleValue();
                int end= BigDecimalUtil.multiplyObject(count, rate,2).intValue();
                List<DynamicObject> subList = group.subList(0,end);
                executeList.addAll(subList);
            }
        } catch (Exception e) {
            logger.error("calulateExecuteDetail cause exception：", e);
        }
    }
}
