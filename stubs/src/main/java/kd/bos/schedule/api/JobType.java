// Stand-in for the Kingdee Cosmic platform (host): the kind of a schedule job.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
