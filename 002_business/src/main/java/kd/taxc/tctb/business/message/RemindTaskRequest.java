/*
 * Holds the id of the reminder task that a piece of reminder data belongs to.
 */
package kd.taxc.tctb.business.message;

/**
 * 提醒任务请求：提醒数据的公共部分（所属的提醒任务）
 */
public class RemindTaskRequest {

    private Long taskId;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
