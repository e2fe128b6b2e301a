/*
 * Process-wide registry and dispatcher for jobs. scheduleJob wraps a Job in a new JobStatus, hands
 * it to the JobManager registered for its type, and keeps the status by id. VCodeJobService then
 * enters through handleJobStart and handleJobStop. Completion arrives through finishJob or
 * notifyJobFinished, which JobHandler turns into onJobFinished on its looper. Each step of a job's
 * life marks its JobStatus and notifies the JobExecuteListeners. initialize() must run before
 * scheduling, since it registers the only manager, under type 1.
 */
package com.vivo.vcodeimpl.job;

import android.content.Context;
import android.util.SparseArray;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.HashSet;

/**
 * A class used to manage multiple job callbacks.
 */
public class SmartScheduler {
    private boolean initialized;
    /**
     * Created when the class loads, so its fields depend on TrackerConfigImpl having a context at
     * that moment.
     */
    private static SmartScheduler instance = new SmartScheduler();

    private Context context;
    private SparseArray<JobStatus> jobStatuses;
    private SparseArray<JobManager> jobManagers;
    private JobHandler handler;
    private HashSet<JobExecuteListener> listeners = new HashSet<>(5);


    private SmartScheduler() {
        // Without a tracker context, the context, both maps and the handler all stay null.
        if(TrackerConfigImpl.getInstance() != null && TrackerConfigImpl.getInstance().getContext() != null){
            context = TrackerConfigImpl.getInstance().getContext();
            jobStatuses = new SparseArray<>();
            jobManagers = new SparseArray<>();
            handler = new JobHandler();
        }
    }

    public static SmartScheduler getInstance() {
        return instance;
    }

    public synchronized void initialize() {
        // Repeated calls are ignored, so the type-1 manager is created only once per initialized
        // period.
        if (initialized) {
            LogUtil.w("SmartScheduler", "Inited, ignore!!");
            return;
        }

        jobManagers.put(1, new JobSchedulerManager(context));
        initialized = true;
    }

    public synchronized void shutdown() {
        if (!initialized) {
            LogUtil.w("SmartScheduler", "Not inited yet!!");
            return;
        }

        // Drops all statuses and releases every manager; the managers stay in the map until
        // initialize() replaces them.
        initialized = false;
        jobStatuses.clear();
        for (int i = 0; i < jobManagers.size(); i++) {
            JobManager manager = jobManagers.valueAt(i);
            if (manager != null) {
                manager.release();
            }
        }
    }

    public boolean cancelJob(int jobId) {
        return removeJob(jobId, true);
    }

    public interface ScheduledCallback {
        void onJobScheduled(Context context, Job job);
        boolean onJobStopRequested(Job job);
    }

    JobStatus getJobStatus(int jobId) {
        return jobStatuses.get(jobId);
    }

    public Job getJob(int jobId) {
        // The intrinsic lock is reentrant, so removeJob can call this while already holding it.
        if (hasJob(jobId) == false) {
            return null;
        }

        synchronized (this) {
            return findJob(jobId);
        }
    }

    void addJobStatus(Job job){
        synchronized (this){
            if(jobStatuses != null){
                jobStatuses.put(job.getJobId(), new JobStatus(job));
            }
        }
    }

    public boolean hasJob(int jobId) {
        synchronized (this) {
            return jobStatuses.indexOfKey(jobId) >= 0;
        }
    }

    public void notifyJobFinished(int jobId, boolean needsToReschedule) {
        LogUtil.d("SmartScheduler", "notifyJobFinished: " + jobId);
        handler.sendFinishedMessage(jobId, needsToReschedule);
    }

    private Job findJob(int jobId) {
        JobStatus status = jobStatuses.get(jobId);
        return status != null ? status.getJob() : null;
    }

    public boolean scheduleJob(final Job job) {
        // A job needs a positive id, so an unset -1 is rejected, and it needs either a callback
        // object or a class name.
        if (job != null && job.getJobId() > 0 && job.hasCallback()) {
            JobManager jobManager = jobManagers.get(job.getJobType());
            if (jobManager == null) {
                LogUtil.e("SmartScheduler", "No JobManager to process job adding.");
                return false;
            }

            // Any existing job with the same id is removed and cancelled first, so scheduling
            // again replaces it.
            cancelJob(job.getJobId());

            JobStatus jobStatus = new JobStatus(job);
            boolean submitted = jobManager.scheduleJob(jobStatus);

            if(submitted){
                synchronized (this){
                    // Only a job the manager accepted is reported and stored, and listeners are
                    // notified before the status is put into jobStatuses.
                    for(JobExecuteListener listener : listeners){
                        listener.onJobScheduled(jobStatus);
                    }
                    jobStatuses.put(job.getJobId(), jobStatus);
                }
            }

            return submitted;
        }

        return false;
    }

    public void finishJob(int jobId){
        notifyJobFinished(jobId, false);
    }

    JobManager getJobManager(Job job){
        if(job != null && jobManagers != null){
            return jobManagers.get(job.getJobType());
        }

        return null;
    }

    boolean handleJobStart(int jobId, ScheduleService service, Object jobParameters){
        // Ids that JobIdHelper does not assign to this process are refused, so the platform
        // receives false.
        boolean isBelongToProcess = JobIdHelper.isForThisProcess(jobId);

        if(isBelongToProcess == false){
            LogUtil.w("SmartScheduler", "Skip to handleJobStart:"+jobId+", it is not for this process.");
            return false;
        }

        JobStatus status = getJobStatus(jobId);
        if(status != null){
            Job job = status.getJob();
            if(job != null){
                // Started is recorded and reported before the manager runs, so listeners see it
                // even if startJob returns false.
                notifyJobStarted(status);
                boolean isStarted = false;
                JobManager jobManager = getJobManager(job);
                if(jobManager != null){
                    isStarted = jobManager.startJob(status);
                }

                // The service and parameters stay bound only while the job runs, so that a later
                // finish can reach them.
                if(isStarted){
                    handler.bindJobService(status, service, jobParameters);
                }else{
                    handler.clearJobBinding(status);
                }

                return isStarted;
            }
        }

        LogUtil.e("SmartScheduler", "Failed to handleJobStart:"+jobId+", jobStatus is not found in the pending list.");

        return false;
    }

    boolean handleJobStop(int jobId, ScheduleService service, Object jobParameters){
        LogUtil.d("SmartScheduler", hashCode() + "-onStopJob:" + jobId);

        boolean isBelongToProcess = JobIdHelper.isForThisProcess(jobId);

        if(isBelongToProcess == false){
            LogUtil.w("SmartScheduler", "Skip to handleJobStop:"+jobId+", it is not for this process.");
            return false;
        }

        JobStatus status = getJobStatus(jobId);
        if(status != null){
            Job job = status.getJob();
            if(job != null){
                boolean isStopped = false;
                JobManager jobManager = getJobManager(job);
                if(jobManager != null){
                    isStopped = jobManager.stopJob(status);
                }

                // Stopped is recorded and the binding is dropped whatever the manager returned.
                notifyJobStopped(status);
                handler.clearJobBinding(status);
                return isStopped;
            }
        }

        return false;
    }

    private void notifyJobStopped(JobStatus status){
        status.markStopped();

        if(listeners != null) {
            try {
                for (JobExecuteListener listener : listeners) {
                    listener.onJobStopped(status);
                }
            } catch (Exception ex) {
                LogUtil.e("SmartScheduler", "onJobFinished Callback of OnJobExecuteListener is failed.", ex);
            }
        }
    }

    /**
     * Removes the status and, when needsToCancel is set, asks the type's manager to cancel the
     * platform job. Returns false for unknown ids, and also when no manager exists, although the
     * status has already been removed by then.
     */
    public boolean removeJob(int jobId, boolean needsToCancel) {
        Job job;
        synchronized (this) {
            job = getJob(jobId);
            if (job == null) {
                return false;
            }

            if (jobStatuses != null) {
                jobStatuses.remove(jobId);

                if (needsToCancel) {
                    JobManager jobManager = jobManagers.get(job.getJobType());
                    if (jobManager == null) {
                        LogUtil.e("SmartScheduler", "No JobManager to process job removing.");
                        return false;
                    }

                    jobManager.cancelJob(jobId);
                }

                return true;
            }
        }

        return false;
    }

    private void notifyJobStarted(JobStatus jobStatus){
        jobStatus.markStarted();

        // The try wraps the whole loop, so one failing listener ends it and the remaining
        // listeners miss this event; the other notify methods behave the same way.
        try {
            for (JobExecuteListener listener : listeners) {
                listener.onJobStarted(jobStatus);
            }
        } catch (Exception ex) {
            LogUtil.e("SmartScheduler", "onJobStart Callback of OnJobExecuteListener is failed.", ex);
        }
    }

    /**
     * Non-periodic jobs leave the registry here; the platform job is also cancelled only for type
     * 2, while a type-1 job is just forgotten.
     */
    void onJobFinished(JobStatus jobStatus) {
        jobStatus.markFinished();

        Job job = jobStatus.getJob();
        if (job != null && job.isPeriodic() == false) {
            removeJob(jobStatus.getJobId(), job.getJobType() == 2);
        }

        try {
            for (JobExecuteListener listener : listeners) {
                listener.onJobFinished(jobStatus);
            }
        } catch (Exception ex) {
            LogUtil.e("SmartScheduler", "onJobFinished Callback of OnJobExecuteListener is failed.", ex);
        }
    }

    /**
     * Called from JobManager when the callback throws; Error is marked before listeners are told.
     */
    void notifyJobError(JobStatus jobStatus, Throwable ex){
        jobStatus.markError();

        try {
            for (JobExecuteListener listener : listeners) {
                listener.onJobError(jobStatus, ex);
            }
        } catch (Exception exception) {
            LogUtil.e("SmartScheduler", "onJobFinished Callback of OnJobExecuteListener is failed.", exception);
        }
    }
}
