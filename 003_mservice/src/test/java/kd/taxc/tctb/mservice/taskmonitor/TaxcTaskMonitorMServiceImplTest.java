/*
 * Drives the task monitor service in two steps through the dispatch helper. First, submitSubJob
 * turns detail rows into scheduler tasks. Then updateTaskMonitor reads those tasks' states back
 * into the details and their parent. Both calls share the one store that HostRunner.start sets up,
 * so the second step sees the sch_task records the first step created and this method edited.
 */
package kd.taxc.tctb.mservice.taskmonitor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Another app dispatches sub tasks and reports their progress through TaxcTaskMonitorMService. */
public class TaxcTaskMonitorMServiceImplTest {

    /**
     * Fixes the app, module and service names of the dispatch call. The reply map is read through
     * its data, success, code and message keys.
     */
    private static Map<String, Object> call(String method, Object arg) {
        return DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxcTaskMonitorMService", method, arg);
    }

    @Test
    public void dispatchesSubTasksAndSumsThemUpInTheParent() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        // Parent 80 and both details share parent id T1, which updateTaskMonitor later receives as
        // taskId; only detail 81 carries business params.
        store.put("tctb_task_monitor", JSON.parseObject("{'id': 80, 'taskid': 'T1', 'status': 'BEGIN', 'progress': 0}"));
        store.put("tctb_task_monitor_detail", JSON.parseObject("{'id': 81, 'parentid': 'T1', 'taskname': 'sub', 'taskclassname': 'a.Task', 'businessparams': '{\"orgId\": 100}'}"));
        store.put("tctb_task_monitor_detail", JSON.parseObject("{'id': 82, 'parentid': 'T1', 'taskname': 'sub', 'taskclassname': 'a.Task'}"));

        @SuppressWarnings("unchecked")
        List<String> taskIds = (List<String>) call("submitSubJob", Arrays.asList(81L, 82L)).get("data");
        DynamicObject detail = store.load("tctb_task_monitor_detail", 81L);
        // Submitting marks detail 81 as dispatched and stores on it the first returned scheduler
        // id, so the returned ids follow the order of the submitted detail ids.
        assertEquals(Arrays.asList("YES", taskIds.get(0)), Arrays.asList(detail.getString("dispatchflag"), detail.getString("taskid")));
        DynamicObject task = store.load("sch_task", taskIds.get(0));
        // The scheduler task's params hold the detail id as taskSerialNumber, which links the task
        // back to its detail; its app id is bdtaxr, not tctb.
        assertEquals(81L, JSON.parseObject(task.getString("params")).getLongValue("taskSerialNumber"));
        assertEquals("bdtaxr", task.getString("appid"));

        // the scheduler ran one task well and one badly
        task.set("status", "COMPLETED");
        task.set("progress", 100);
        store.save(task);
        DynamicObject failed = store.load("sch_task", taskIds.get(1));
        failed.set("status", "FAILED");
        store.save(failed);
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", "T1");
        params.put("success", true);
        // One task is completed and one failed, so the parent ends FAILED at progress 100, and its
        // detail text counts 2 fetched, 1 success and 1 error.
        assertEquals(Boolean.TRUE, call("updateTaskMonitor", params).get("data"));
        assertEquals("FAILED", store.load("tctb_task_monitor_detail", 82L).getString("status"));
        DynamicObject parent = store.load("tctb_task_monitor", 80L);
        assertEquals(Arrays.asList("FAILED", 100L, "本次执行共获取【2】条数据，成功【1】条，错误【1】条。"),
                Arrays.asList(parent.getString("status"), parent.getLong("progress"), parent.getString("executedetail")));

        // Without success the call does not throw; it returns success false with code
        // taxc.param.001.
        params.remove("success");
        Map<String, Object> missing = call("updateTaskMonitor", params);
        assertEquals(Arrays.asList(false, "taxc.param.001", "参数success不能为空。"),
                Arrays.asList(missing.get("success"), missing.get("code"), missing.get("message")));
    }
}
