/*
 * Receives a job's JobStatus from SmartScheduler when the job is scheduled, started, stopped,
 * finished or fails.
 */
package com.vivo.vcodeimpl.job;

public interface JobExecuteListener {
    void onJobScheduled(JobStatus job);
    void onJobStarted(JobStatus job);
    void onJobStopped(JobStatus job);
    void onJobFinished(JobStatus job);
    void onJobError(JobStatus job, Throwable error);
}
