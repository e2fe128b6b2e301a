/*
 * Tracks one scheduled Job at run time. It holds a lifecycle state that moves from Pending to
 * Started and then to Stopped, Finished or Error, along with elapsedRealtime timestamps for those
 * moves. It also records the thread and process that ran the callback, and the service and
 * platform parameters bound while the job runs. The service is held through a WeakReference, so
 * this record does not keep it alive; notifyJobFinished uses it to end the platform job.
 */
package com.vivo.vcodeimpl.job;

import android.os.SystemClock;

import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.ref.WeakReference;

public class JobStatus {

    public enum JobStatusInfo {
        Pending,
        Started,
        Stopped,
        Finished,
        Error,
    }

    private JobStatusInfo status;

    private long startedTime;
    private long stoppedTime;
    private long finishedTime;

    private String threadName;
    private String processName;

    private WeakReference<ScheduleService> serviceRef;
    private Object jobParameters;

    /**
     * True only for a periodic job with a positive initial delay.
     */
    public boolean periodic = false;

    private Job job;

    public JobStatus(Job job) {
        this.job = job;
        status = JobStatusInfo.Pending;

        if(job.isPeriodic() && this.job.getInitialDelayMillis() > 0){
            periodic = true;
        }
    }

    public int getJobId() {
        return job.getJobId();
    }

    public Job getJob() {
        return job;
    }

    void recordThreadInfo(){
        threadName = Thread.currentThread().getName();
        processName = ProcessUtil.myProcessName();
    }

    public void markStarted() {
        startedTime = SystemClock.elapsedRealtime();
        status = JobStatusInfo.Started;
    }

    public void markStopped() {
        stoppedTime = SystemClock.elapsedRealtime();
        status = JobStatusInfo.Stopped;
    }

    public void markError(){
        status = JobStatusInfo.Error;
        stoppedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Returns the run time just measured, which is the same value getDurationMillis gives.
     */
    public long markFinished() {
        finishedTime = SystemClock.elapsedRealtime();
        status = JobStatusInfo.Finished;
        return getDurationMillis();
    }

    /**
     * Counts only the Finished and Stopped states, measured from markStarted: a job started at
     * 10000 and finished at 12500 gives 2500 ms. Pending, Started and Error give 0, even though
     * markError sets stoppedTime.
     */
    public long getDurationMillis() {
        long duration = 0;

        switch (status) {
            case Finished:
                duration = finishedTime - startedTime;
                break;
            case Stopped:
                duration = stoppedTime - startedTime;
                break;
        }

        return duration;
    }

    public ScheduleService getScheduleService() {
        return serviceRef != null ? serviceRef.get() : null;
    }

    Object getJobParameters() {
        return jobParameters;
    }

    public void setScheduleService(ScheduleService service) {
        LogUtil.d("JobStatus", String.format("job#%d-%d, setScheduleService: %s",
                getJobId(), hashCode(), service));

        // Passing null clears the existing reference rather than replacing it, so
        // getScheduleService then returns null.
        if(service != null){
            serviceRef = new WeakReference<>(service);
        }else{
            if(serviceRef != null){
                serviceRef.clear();
            }
        }
    }

    public void notifyJobFinished(boolean needReschedule){
        ScheduleService service = getScheduleService();
        LogUtil.d("JobStatus", String.format("notifyJobFinished: job#%d - %d, jobService=%s, needsToReschedule=%b",
                job.getJobId(), job.hashCode(), service, needReschedule));

        // Without a live service, for example after the binding was cleared, nothing is reported.
        if(service != null){
            service.notifyJobFinished(this, needReschedule);
        }
    }

    void setJobParameters(Object params){
        jobParameters = params;
    }
}
