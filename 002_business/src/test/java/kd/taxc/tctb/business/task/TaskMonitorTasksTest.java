/*
 * Takes one parent task with two sub-tasks through the three tctb scheduler tasks in order.
 * SubtaskDispatchTask runs the recorded sub-tasks. SchduleMonistorTask folds the reported results
 * into the detail and parent records. SchduleCalculateTask turns completed sub-tasks into per-app
 * statistics and a cached cost map. The host store carries all records from one step to the next,
 * so each block's assertions depend on what the earlier steps left. Sub-task 2 is given a "fail"
 * parameter, so OtherAppTask throws for it, and the run ends with one success and one failure.
 */
package kd.taxc.tctb.business.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.TaskHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.taxc.common.util.DateUtils;

/** The scheduler runs the sub-task dispatch, the monitor and the calculation tasks. */
public class TaskMonitorTasksTest {

    /**
     * Entity with one detail record per sub-task, loaded by the id passed to saveSubTask (1 or 2).
     */
    private static final String DETAIL = "tctb_task_monitor_detail";

    @Test
    public void dispatchesMonitorsAndCalculatesSubTasks() throws Exception {
        HostRunner.start(7L, 100L, "tctb");
        HostStore store = HostStore.get();
        // The app record has id 11 and number tcvat. Later the calculate step keys its cache by
        // 11, and the extra detail names appid 11.
        store.put("bos_devportal_bizapp", JSON.parseObject("{'id': 11, 'number': 'tcvat'}"));

        // another app's batch task records itself and one sub-task per org through TaskUpdateService
        JobInfo job = new JobInfo();
        job.setTaskClassname(OtherAppTask.class.getName());
        // The parent job is dispatched and run before saveParentTask, so the parent id already
        // exists when the monitor record is saved for it.
        String parentId = ScheduleServiceHelper.dispatch(job);
        TaskHelper.run(parentId);
        TaskUpdateService service = new TaskUpdateService();
        Map<String, Object> params = new HashMap<>();
        params.put("taskdefineId", 5L);
        params.put("operater", 7L);
        // The same params map is reused, and keys added after this call only reach the sub-task
        // saves.
        service.saveParentTask(params, parentId, "manual");
        params.put("appid", "tcvat");
        params.put("taskName", "申报");
        params.put("taskClassName", OtherAppTask.class.getName());
        SaveServiceHelper.save(new DynamicObject[]{service.saveSubTask(params, parentId, 1L)});
        // businessParams is added after sub-task 1 is saved, so only sub-task 2 carries "fail" =
        // A02 and throws when dispatched.
        params.put("businessParams", Collections.singletonMap("fail", "A02"));
        SaveServiceHelper.save(new DynamicObject[]{service.saveSubTask(params, parentId, 2L)});

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The runner prints each task outcome to this UTF-8 buffer, which the next assertion
        // searches.
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("task kd.taxc.tctb.business.task.SubtaskDispatchTask");
        String printed = bytes.toString("UTF-8");
        // One line must show COMPLETED and one must show FAILED with the KDException message built
        // from A02.
        assertTrue(printed, printed.contains(": COMPLETED") && printed.contains(": FAILED kd.bos.exception.KDException: 申报失败：A02"));
        DynamicObject one = store.load(DETAIL, 1L);
        // After dispatch, detail 1 is flagged as dispatched but stays SCHEDULED until its app
        // reports a result.
        assertEquals("YES", one.getString("dispatchflag"));
        assertEquals("SCHEDULED", one.getString("status"));

        // the sub-task's app reports its result on the detail
        Map<String, Object> report = new HashMap<>();
        report.put("success", "true");
        report.put("executeDetail", "申报成功");
        // The success report is matched to sub-task 1 by the taskid stored on its detail.
        service.handlerTaskDetailInfo(report, one.getString("taskid"), 1L);
        // a report on a sub-task that was never recorded changes nothing
        service.handlerTaskDetailInfo(report, "T9", 99L);
        // Id 99 was never saved, so no detail exists for it after the report.
        assertNull(store.load(DETAIL, 99L));
        runner.execute("task kd.taxc.tctb.business.task.SchduleMonistorTask");
        assertEquals("COMPLETED", store.load(DETAIL, 1L).getString("status"));
        assertEquals("申报成功", store.load(DETAIL, 1L).getString("executedetail"));
        // Sub-task 2 is FAILED from its thrown exception, although no report was sent for it.
        assertEquals("FAILED", store.load(DETAIL, 2L).getString("status"));
        List<DynamicObject> parents = store.loadAll("tctb_task_monitor");
        // One failed sub-task marks the parent FAILED, even with progress at 100.
        assertEquals("FAILED", parents.get(0).getString("status"));
        assertEquals(100L, parents.get(0).getLong("progress"));
        // The summary counts both sub-tasks: 2 fetched, 1 succeeded, 1 failed.
        assertEquals("本次执行共获取【2】条数据，成功【1】条，错误【1】条。", parents.get(0).getString("executedetail"));

        // the completed sub-task's app gets its statistics record (the failed one is not counted)
        runner.execute("task kd.taxc.tctb.business.task.SchduleCalculateTask");
        List<DynamicObject> calculated = store.loadAll("tctb_task_calculate");
        // Only the completed tcvat sub-task is counted, so there is one statistics record with
        // taxtypecount 1.
        assertEquals(1, calculated.size());
        assertEquals("tcvat", calculated.get(0).getString("number"));
        assertEquals(1L, calculated.get(0).getLong("taxtypecount"));
        one = store.load(DETAIL, 1L);
        long cost = one.getDate("endtime").getTime() - one.getDate("starttime").getTime();
        // With a single sub-task, the average cost is that sub-task's endtime minus starttime in
        // milliseconds.
        assertEquals(cost, calculated.get(0).getLong("avgcosttime"));
        // The cache maps app id 11 to the same average, as JSON.
        assertEquals("{\"11\":" + cost + "}", CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("SchduleCalculateTask", null).get("task_calculate_result"));

        // a later run weighs yesterday's completed sub-task of the app in with the one counted before
        DynamicObject later = store.put(DETAIL, JSON.parseObject("{'id': 3, 'status': 'COMPLETED', 'appid': 11}"));
        later.set("starttime", DateUtils.addDay(new Date(), -1));
        // The new detail takes cost + 3000 ms. Averaged with the first it gives (cost + cost +
        // 3000) / 2 = cost + 1500.
        later.set("endtime", new Date(later.getDate("starttime").getTime() + cost + 3000));
        store.save(later);
        runner.execute("task kd.taxc.tctb.business.task.SchduleCalculateTask");
        calculated = store.loadAll("tctb_task_calculate");
        // The app still has one statistics record, now counting two sub-tasks with the new
        // average.
        assertEquals(Arrays.asList(1, 2L, cost + 1500), Arrays.asList(calculated.size(),
                calculated.get(0).getLong("taxtypecount"), calculated.get(0).getLong("avgcosttime")));
    }
}
