// Stand-in for the Kingdee Cosmic platform (host): the scheduler's executor; runs and stops the tasks kept in the store ("sch_task").
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class TaskHelper {

    /** Stops a task that has not ended (ABORTED); a task that is unknown or has ended cannot be stopped. */
    public static void stop(String taskId) {
        DynamicObject task = load(taskId);
        if (task == null) {
            throw new KDBizException("任务不存在：" + taskId);
        }
        String status = task.getString("status");
        if (!"SCHEDULED".equals(status) && !"RUNNING".equals(status)) {
            throw new KDBizException("任务已结束，不能终止：" + taskId + " " + status);
        }
        task.set("status", "ABORTED");
        task.set("endtime", new Date());
        HostStore.get().save(task);
    }

    /** Host side: runs every task waiting to run (SCHEDULED), in the order dispatched; returns their ids. */
    public static List<String> runScheduledTasks() {
        List<String> ids = new ArrayList<>();
        for (DynamicObject task : HostStore.get().loadAll(ScheduleServiceHelper.TASK)) {
            if ("SCHEDULED".equals(task.getString("status"))) {
                ids.add(String.valueOf(task.getPkValue()));
            }
        }
        for (String id : ids) {
            run(id);
        }
        return ids;
    }

    /** Host side: runs one waiting task as the scheduler would: its class's execute(context, params). */
    @SuppressWarnings("unchecked")
    public static void run(String taskId) {
        HostStore store = HostStore.get();
        DynamicObject task = load(taskId);
        if (task == null || !"SCHEDULED".equals(task.getString("status"))) {
            return;
        }
        task.set("status", "RUNNING");
        task.set("runtime", new Date());
        store.save(task);

        RequestContext started = RequestContext.get();
        long runBy = task.getLong("runbyuserid");
        RequestContext context = runBy == 0L ? started : new RequestContext(runBy, started.getOrgId(), started.getTenantId());
        String status = "COMPLETED";
        String message = null;
        RequestContext.set(context);
        try {
            Map<String, Object> params = SerializationUtils.fromJsonString(task.getString("params"), Map.class);
            AbstractTask executor = TypesContainer.createInstance(task.getString("taskclassname"));
            executor.execute(context, params == null ? new HashMap<>() : params);
        } catch (Exception | LinkageError e) {
            status = "FAILED";
            message = String.valueOf(e);
        } finally {
            RequestContext.set(started);
        }

        DynamicObject done = load(taskId);
        if (done == null) {
            return;
        }
        if (!"ABORTED".equals(done.getString("status"))) {
            done.set("status", status);
            done.set("progress", 100);
            done.set("endtime", new Date());
        }
        done.set("message", message);
        store.save(done);
    }

    private static DynamicObject load(String taskId) {
        if (taskId == null || !taskId.trim().matches("\\d+")) {
            return null;
        }
        return HostStore.get().load(ScheduleServiceHelper.TASK, Long.parseLong(taskId.trim()));
    }
}
