/*
 * Job-finished callback whose flag asks for the job to be run again.
 */
package com.vivo.vcodeimpl.job;

/**
 * The service that ran a job and is told when it has finished.
 */
public interface ScheduleService {
    boolean notifyJobFinished(JobStatus status, boolean needsToReschedule);
}
