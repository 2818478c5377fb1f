// Stand-in for the Kingdee Cosmic platform (host): the runner's task CLASS [JSONPARAMS] and workflow CLASS ENTITY ID: the scheduler runs a task, the workflow engine notifies a plug-in.
package kd.bos.host;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.executor.TaskHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public final class HostJobs {

    private HostJobs() {
    }

    static void command(HostRunner runner, String command, String rest) {
        String[] words = rest.split("\\s+", 2);
        if ("task".equals(command)) {
            task(runner, words[0], words.length > 1 ? words[1] : "");
        } else {
            String[] record = rest.split("\\s+");
            if (record.length < 3) {
                throw new IllegalArgumentException("workflow CLASS ENTITY ID");
            }
            workflow(runner, record[0], record[1], record[2]);
        }
    }

    /**
     * The scheduler runs the task with the params, in the host's request context; then, as for real-time jobs,
     * runs at once the tasks it dispatched, printing how each ended.
     */
    private static void task(HostRunner runner, String className, String jsonParams) {
        Map<String, Object> params = new HashMap<>();
        if (!jsonParams.trim().isEmpty()) {
            params.putAll(JSON.parseObject(jsonParams));
        }
        AbstractTask task = TypesContainer.createInstance(className);
        task.execute(RequestContext.get(), params);
        runner.out().println("task " + className + ": done");
        for (String taskId : TaskHelper.runScheduledTasks()) {
            DynamicObject done = HostStore.get().load(ScheduleServiceHelper.TASK, Long.parseLong(taskId));
            runner.out().println("dispatched task " + taskId + " " + done.getString("taskclassname") + ": "
                    + done.getString("status") + (done.get("message") == null ? "" : " " + done.getString("message")));
        }
    }

    /**
     * The workflow engine reaches the plug-in's node for the stored record: it calls each method of the workflow
     * plug-in interface that the class implements, with the record's entity and id, and prints what it returns.
     */
    private static void workflow(HostRunner runner, String className, String entity, String id) {
        if (!HostStore.get().exists(entity, id)) {
            throw new IllegalArgumentException("no " + entity + " record " + id);
        }
        IWorkflowPlugin plugin = TypesContainer.createInstance(className);
        AgentExecution execution = new AgentExecution(entity, id);
        for (Method method : IWorkflowPlugin.class.getMethods()) {
            if (method.getParameterCount() != 1 || method.getParameterTypes()[0] != AgentExecution.class) {
                continue;
            }
            try {
                Method implemented = plugin.getClass().getMethod(method.getName(), method.getParameterTypes());
                if (implemented.getDeclaringClass() == IWorkflowPlugin.class) {
                    continue;
                }
                Object result = implemented.invoke(plugin, execution);
                runner.out().println(method.getName() + ": " + (method.getReturnType() == void.class ? "done" : result));
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            }
        }
    }
}
