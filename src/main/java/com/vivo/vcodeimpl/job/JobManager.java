/*
 * Base class for the per-type managers that SmartScheduler keeps. Subclasses implement scheduling,
 * starting, cancelling and stopping, while callOnJobScheduled delivers a job's callback according
 * to its CallbackPolicy. The constructor stores the context and then calls init() and setup().
 * These run before any subclass constructor body or field initializer.
 */
package com.vivo.vcodeimpl.job;

import android.content.Context;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.VCodeThreadPool;

public abstract class JobManager {
    private Context context;

    JobManager(Context context) {
        this.context = context;

        init();
        setup();
    }

    abstract void init();
    abstract void setup();
    abstract void release();

    abstract boolean scheduleJob(JobStatus job);

    abstract boolean startJob(JobStatus job);
    abstract boolean cancelJob(int jobId);
    abstract boolean stopJob(JobStatus jobStatus);

    /**
     * Returns whether the job is still running after this call. It is false without a callback
     * object, for Sync (the callback has already returned) and for BuiltInAsyncProcess, and true
     * for the thread-pool and custom policies.
     */
    protected boolean callOnJobScheduled(final JobStatus jobStatus){
        final Job job = jobStatus.getJob();
        final SmartScheduler.ScheduledCallback callback = job != null ? job.getScheduledCallback() : null;
        if(callback == null){
            return false;
        }

        boolean isRunning = false;

        switch (job.getCallbackPolicy()){
            case Sync:
                isRunning = invokeOnJobScheduled(jobStatus, job, callback);
                break;
            case BuiltInAsyncThread: {
                LogUtil.d("JobManager", String.format("callOnJobScheduledByPolicy:job#%d, %s, BuiltInAsyncThread",
                        job.getJobId(), job.getJobName()));
                VCodeThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("JobManager", String.format("callOnJobScheduledByPolicy:job#%d, %s, runInBackground",
                                job.getJobId(), job.getJobName()));
                        // finishJob runs in finally, so the job ends even when the callback
                        // throws.
                        try {
                            invokeOnJobScheduled(jobStatus, job, callback);
                        } finally {
                            SmartScheduler.getInstance().finishJob(jobStatus.getJobId());
                        }
                    }
                });
                isRunning = true;
                break;
            }
            // The callback runs on the calling thread and no finishJob is issued here, so the job
            // stays running until SmartScheduler.finishJob or notifyJobFinished is called for it.
            case CustomAsyncThread:
            case CustomAsyncProcess:
                invokeOnJobScheduled(jobStatus, job, callback);
                isRunning = true;
                break;
            case BuiltInAsyncProcess:
                // The callback is not invoked here; the job is finished at once.
                SmartScheduler.getInstance().finishJob(jobStatus.getJobId());
                break;
        }

        return isRunning;
    }

    /**
     * Records where the callback runs, then invokes it. On any Throwable it marks the job failed
     * through SmartScheduler and rethrows the error wrapped in a RuntimeException; otherwise it
     * returns false.
     */
    private boolean invokeOnJobScheduled(JobStatus jobStatus, Job job, SmartScheduler.ScheduledCallback cb) {
        boolean isRunning = false;
        try {
            jobStatus.recordThreadInfo();

            cb.onJobScheduled(getContext(), job);
            LogUtil.d("JobManager", String.format("Call onJobScheduled: %s", job.getJobName()));
        } catch (Throwable t) {
            LogUtil.e("JobManager", String.format("Error occurs when start job#%d", job.getJobId()), t);

            SmartScheduler.getInstance().notifyJobError(jobStatus, t);

            throw new RuntimeException(String.format("Error occurs when calling onJobScheduled(): #%d, %s",
                    job.getJobId(), job.getJobName()), t);
        }

        return isRunning;
    }

    public final Context getContext() {
        return context;
    }
}
