/*
 * Scheduled job that turns completed task-monitor details into a running average of run time for
 * each app. On the first run, when no tctb_task_calculate record exists yet, execute reads every
 * completed detail; after that it reads only those started yesterday. branchHandleData feeds the
 * details to calculate in slices of at most 500. calculate merges each slice into the stored
 * statistics. The whole statistics table is then published to a distributed cache as a JSON map
 * from app id to average cost time.
 */
package kd.taxc.tctb.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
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
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.BigDecimalUtil;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.tctb.common.util.DevprotalBizAppUtil;

/**
 * @description 周期性任务执行结果，经过计算得到数据
 */
public class SchduleCalculateTask extends AbstractTask {

    private static final int LIMIT_SIZE = 500;
    private static final String TCTB_TASK_CALCULATE = "tctb_task_calculate";
    private static final String TCTB_TASK_DETAIL = "tctb_task_monitor_detail";
    /**
     * Static, so every run of this task writes through the same cache object, under the key
     * task_calculate_result.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().
            getDistributeSessionlessCache("SchduleCalculateTask", new DistributeCacheHAPolicy(true, true));

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Whether any statistics record exists decides between a rebuild from the whole history
        // and an incremental pass over a single day.
        boolean calculatedBefore = QueryServiceHelper.exists(TCTB_TASK_CALCULATE, new QFilter[0]);
        if (!calculatedBefore) {
            QFilter statusFilter = new QFilter("status", "=", "COMPLETED");
            DynamicObject[] detailList = BusinessDataServiceHelper.load(TCTB_TASK_DETAIL,"appid,status,starttime,endtime", new QFilter[]{statusFilter});
            branchHandleData(detailList);
        } else {
            // The window is from DateUtils.getDayFirst to getDayLast of the previous day, matched
            // on starttime, so a task counts on the day it started.
            Date date = DateUtils.addDay(new Date(), -1);
            Date dayFirst = DateUtils.getDayFirst(date);
            Date dayLast = DateUtils.getDayLast(date);

            QFilter startFilter = new QFilter("starttime", ">=", dayFirst);
            QFilter endFilter = new QFilter("starttime", "<=", dayLast);
            QFilter statusFilter = new QFilter("status", "=", "COMPLETED");
            DynamicObject[] detailList = BusinessDataServiceHelper.load(TCTB_TASK_DETAIL,"appid,status,starttime,endtime", new QFilter[]{startFilter, endFilter,statusFilter});
            branchHandleData(detailList);
        }
    }

    private void branchHandleData(DynamicObject[] detailList) {
        if (EmptyCheckUtils.isEmpty(detailList)) {
            return;
        }
        int count = detailList.length;
        if (count > LIMIT_SIZE) {
            // Example: 1200 details give round 3 and the slices [0,500), [500,1000) and
            // [1000,1200); with exactly 1000 details the third slice is empty and calculate saves
            // nothing for it.
            int round = count/LIMIT_SIZE+1;
            for (int i = 0; i < round; i++) {
                int start = LIMIT_SIZE * i;
                int end = LIMIT_SIZE * (i+1);
                if (LIMIT_SIZE * (i+1) >= count) {
                    end = count;
                }
                // Each slice goes through calculate separately, and calculate reloads the stored
                // statistics. An app first seen in an earlier slice is therefore merged into the
                // record that slice saved.
                List<DynamicObject> subList = Arrays.asList(detailList).subList(start,end);
                calculate(subList);
            }
        } else {
            calculate(Arrays.asList(detailList));
        }
        // The table is read again after saving, so the cache holds the averages of every app, not
        // only the apps in this run. The cache is left unchanged if the table is empty.
        DynamicObject[] calculateList = BusinessDataServiceHelper.load(TCTB_TASK_CALCULATE,"id,appid,number,avgcosttime,taxtypecount", new QFilter[0]);
        if (EmptyCheckUtils.isNotEmpty(calculateList)) {
            Map<String,Object> cacheMap = new HashMap<>(16);
            for (DynamicObject calResult : calculateList) {
                cacheMap.put(calResult.getString("appid.id"),calResult.get("avgcosttime"));
            }
            cache.put("task_calculate_result", SerializationUtils.toJsonString(cacheMap));
        }
    }

    /**
     * Groups the details by app id and averages each group's run time. Each group then becomes a
     * new record or is folded into the app's existing record as a count-weighted mean. All new and
     * changed records are saved in one call.
     */
    private void calculate(List<DynamicObject> details) {
        Map<String, List<DynamicObject>> detailMap = details.stream()
                .filter(x -> Objects.nonNull(x.getString("appid")))
                .collect(Collectors.groupingBy(x -> x.getString("appid.id")));
        List<DynamicObject> resultList = new ArrayList<>(detailMap.size());
        DynamicObject[] calculateList = BusinessDataServiceHelper.load(TCTB_TASK_CALCULATE,"id,appid,number,avgcosttime,taxtypecount", new QFilter[0]);
        for (Map.Entry<String, List<DynamicObject>> entry : detailMap.entrySet()) {
            String appid = entry.getKey();
            List<DynamicObject> objects = entry.getValue();
            long totalCost = 0;
            for (DynamicObject detail : objects) {
                Date starttime = detail.getDate("starttime");
                Date endtime = detail.getDate("endtime");
                // A detail with no start time adds no cost, and one with no end time adds zero;
                // both still count in the divisor below.
                if (Objects.nonNull(starttime)) {
                    long endTime = Objects.isNull(endtime) ? starttime.getTime() : endtime.getTime();
                    long cost = endTime - starttime.getTime();
                    totalCost += cost;
                }
            }
            // Example: two runs of 300 and 500 ms give totalCost 800 and avgCostTime 400.
            long avgCostTime = BigDecimalUtil.divideObject(totalCost, objects.size(), 2).longValue();
            long preAvgCost = 0;
            long preCount = 0;
            List<Object> appidList = Arrays.stream(calculateList).map(x -> x.getString("appid.id")).collect(Collectors.toList());
            if (EmptyCheckUtils.isNotEmpty(calculateList)) {
                for (DynamicObject cal : calculateList) {
                        // When the app has no record yet, one new record is built and the loop
                        // stops at once, so only one record is created per app.
                        if (!appidList.contains(appid)) {
                            DynamicObject calculate = getCalculateObject(appid, objects, avgCostTime);
                            resultList.add(calculate);
                            // 新应用只生成一条统计记录
                            break;
                        } else if (Objects.equals(appid, cal.getString("appid.id")) && appidList.contains(appid)) {
                            preAvgCost = cal.getLong("avgcosttime");
                            preCount = cal.getLong("taxtypecount");
                            // Weighted merge: preAvgCost 100 over preCount 4, plus a new group
                            // totalling 600 ms over 2 runs, gives (600 + 400) / 6, which is stored
                            // as 166; taxtypecount becomes 6.
                            cal.set("avgcosttime", BigDecimalUtil.divideObject(totalCost + preAvgCost * preCount, preCount + objects.size(), 2).longValue());
                            cal.set("taxtypecount", preCount + objects.size());
                            resultList.add(cal);
                        }
                    }
            } else {
                DynamicObject calculate = getCalculateObject(appid, objects, avgCostTime);
                resultList.add(calculate);
            }
        }
        if (EmptyCheckUtils.isNotEmpty(resultList)) {
            SaveServiceHelper.save(resultList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Builds a statistics record with an id from DBUtils.getLongId for t_tctb_task_calculate, the
     * app id, a number from DevprotalBizAppUtil.getTaxcAppById, and the group's own average and
     * run count.
     */
    private DynamicObject getCalculateObject(String appid, List<DynamicObject> objects, long avgCostTime) {
        DynamicObject calculate = BusinessDataServiceHelper.newDynamicObject(TCTB_TASK_CALCULATE);
        calculate.set("id", DBUtils.getLongId("t_tctb_task_calculate"));
        calculate.set("appid", appid);
        calculate.set("number", DevprotalBizAppUtil.getTaxcAppById(appid));
        calculate.set("avgcosttime", avgCostTime);
        calculate.set("taxtypecount", objects.size());
        return calculate;
    }

}
