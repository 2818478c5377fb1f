// Stand-in for the Kingdee Cosmic platform (host): the state of a dispatched task (times in milliseconds, 0 when not yet).
package kd.bos.schedule.api;

public class TaskInfo {

    private String id;
    private String jobId;
    private String status;
    private int progress;
    private long dispachTime;
    private long runTime;
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /** SCHEDULED, RUNNING, COMPLETED, FAILED or ABORTED. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDispachTime() {
        return dispachTime;
    }

    public void setDispachTime(long dispachTime) {
        this.dispachTime = dispachTime;
    }

    public long getRunTime() {
        return runTime;
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
