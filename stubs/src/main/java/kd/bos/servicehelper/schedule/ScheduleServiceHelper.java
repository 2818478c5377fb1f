// Stand-in for the Kingdee Cosmic platform (host): the scheduler's service; jobs ("sch_job") and their tasks ("sch_task") are kept in the store.
package kd.bos.servicehelper.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.HostMetadata;
import kd.bos.host.HostStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {

    public static final String JOB = "sch_job";
    public static final String TASK = "sch_task";

    /** Records the job and a task of it, waiting to run (SCHEDULED); returns the task's id. */
    public static String dispatch(JobInfo jobInfo) {
        HostStore store = HostStore.get();
        DynamicObject job = new DynamicObject(HostMetadata.entityType(JOB));
        job.set("number", jobInfo.getId() == null ? UUID.randomUUID().toString() : jobInfo.getId());
        job.set("name", jobInfo.getName());
        job.set("appid", jobInfo.getAppId());
        job.set("jobtype", jobInfo.getJobType() == null ? null : jobInfo.getJobType().name());
        job.set("taskclassname", jobInfo.getTaskClassname());
        job.set("params", SerializationUtils.toJsonString(jobInfo.getParams()));
        job.set("runbyuserid", jobInfo.getRunByUserId() == null ? 0L : jobInfo.getRunByUserId());
        store.save(job);

        DynamicObject task = new DynamicObject(HostMetadata.entityType(TASK));
        task.set("job", job.getPkValue());
        task.set("jobnumber", job.getString("number"));
        task.set("name", jobInfo.getName());
        task.set("appid", jobInfo.getAppId());
        task.set("taskclassname", jobInfo.getTaskClassname());
        task.set("params", job.getString("params"));
        task.set("runbyuserid", job.getLong("runbyuserid"));
        task.set("status", "SCHEDULED");
        task.set("progress", 0);
        task.set("dispatchtime", new Date());
        // The task is only recorded as SCHEDULED, and nothing here runs its task class or moves
        // its status; the platform's scheduler goes on to execute a dispatched job.
        store.save(task);
        return String.valueOf(task.getPkValue());
    }

    /** The task with this id; null when there is none. */
    public static TaskInfo queryTask(String taskId) {
        DynamicObject task = load(taskId);
        return task == null ? null : toInfo(task);
    }

    /** The tasks with these ids (those that exist). */
    public static List<TaskInfo> queryTask(List<String> taskIds) {
        List<TaskInfo> infos = new ArrayList<>();
        if (taskIds == null) {
            return infos;
        }
        for (String taskId : taskIds) {
            TaskInfo info = queryTask(taskId);
            if (info != null) {
                infos.add(info);
            }
        }
        return infos;
    }

    private static DynamicObject load(String taskId) {
        if (taskId == null || !taskId.trim().matches("\\d+")) {
            return null;
        }
        return HostStore.get().load(TASK, Long.parseLong(taskId.trim()));
    }

    private static TaskInfo toInfo(DynamicObject task) {
        TaskInfo info = new TaskInfo();
        info.setId(String.valueOf(task.getPkValue()));
        info.setJobId(task.getString("jobnumber"));
        info.setStatus(task.getString("status"));
        info.setProgress(task.getInt("progress"));
        info.setDispachTime(millis(task.getDate("dispatchtime")));
        info.setRunTime(millis(task.getDate("runtime")));
        info.setEndTime(millis(task.getDate("endtime")));
        return info;
    }

    private static long millis(Date date) {
        return date == null ? 0L : date.getTime();
    }
}
