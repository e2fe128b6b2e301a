/*
 * Bridges the library's job model to Android's JobScheduler. init looks up the system service and
 * the VCodeJobService component, scheduleJob turns a Job into a JobInfo with constraints and
 * metadata extras, and setup re-registers this package's persisted pending jobs for this process.
 * startJob and stopJob find a callback, either the one the Job holds or one built by reflection
 * from a stored class name, and dispatch to it. init must run first: scheduleJob and cancelJob do
 * nothing without it, and setup uses the scheduler directly. A periodic job runs first as a
 * delayed one-shot while the JobStatus periodic flag is set, and startJob then reschedules it with
 * a real period.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.List;

public class JobSchedulerManager extends JobManager {

    /**
     * Both fields stay null until init runs; until then scheduleJob returns false and cancelJob
     * does nothing.
     */
    private JobScheduler jobScheduler;
    private ComponentName componentName;

    JobSchedulerManager(Context context) {
        super(context);
    }

    @Override
    boolean scheduleJob(JobStatus jobStatus) {
        Job jobToSchedule = jobStatus.getJob();
        if (jobToSchedule == null) {
            return false;
        }
        // Stays 0 when the scheduler or component is missing, which does not equal RESULT_SUCCESS,
        // so the method returns false.
        int result = 0;
        if (jobScheduler != null && componentName != null) {
            JobInfo.Builder builder = new JobInfo.Builder(jobToSchedule.getJobId(), componentName)
                .setRequiresDeviceIdle(jobToSchedule.isRequireDeviceIdle())
                .setRequiredNetworkType(jobToSchedule.getNetworkType())
                .setRequiresCharging(jobToSchedule.isRequireCharging())
                .setPersisted(jobToSchedule.isPersisted());

                // These constraints exist only from API 26 (O), so older devices schedule the job
                // without them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setRequiresBatteryNotLow(jobToSchedule.isRequireBatteryNotLow())
                        .setRequiresStorageNotLow(jobToSchedule.isRequireStorageNotLow());
                }

                if (jobToSchedule.isPeriodic()) {
                    // The first run of a periodic job only waits for the initial delay
                    if (jobStatus.periodic) {
                        builder.setMinimumLatency(jobToSchedule.getInitialDelayMillis());
                    } else {
                        // The flex window argument exists only from API 24 (N); older devices get
                        // a period with no flex.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            builder.setPeriodic(jobToSchedule.getIntervalMillis(),
                                jobToSchedule.getFlexMillis());
                        } else {
                            builder.setPeriodic(jobToSchedule.getIntervalMillis());
                        }
                    }
                } else {
                    // A one-shot job uses its interval as the minimum delay, so an interval of
                    // 60000 means it runs no sooner than a minute after scheduling.
                    builder.setMinimumLatency(jobToSchedule.getIntervalMillis());
                }

                // If the Job has its own bundle, that bundle is written into. The metadata travels
                // with the JobInfo, so it is still there when setup later rebuilds a Job with new
                // Job(jobInfo).
                PersistableBundle extras;
                if (jobToSchedule.getExtras() != null) {
                    extras = jobToSchedule.getExtras();
                } else {
                    extras = new PersistableBundle();
                }
                // Records whether the job is periodic at all, whichever phase is being scheduled.
                // The callback policy is stored as its enum ordinal, so reordering that enum
                // changes what stored values mean.
                extras.putInt("smc_first_periodic_job", jobToSchedule.isPeriodic()?1:0);
                extras.putString("smc_cb_class_name", jobToSchedule.getCallbackClassName());
                extras.putInt("smc_callback_policy", jobToSchedule.getCallbackPolicy().ordinal());
                extras.putLong("smc_initial_delay", jobToSchedule.getInitialDelayMillis());
                if (!TextUtils.isEmpty(jobToSchedule.getJobName())) {
                    extras.putString("smc_job_name", jobToSchedule.getJobName());
                }
                JobInfo jobInfo = builder.setExtras(extras).build();
                // Drops any earlier registration under this id before the new one is added.
                jobScheduler.cancel(jobToSchedule.getJobId());

                // A JobInfo the scheduler rejects is logged, and the method reports false instead
                // of throwing.
                try {
                    result = jobScheduler.schedule(jobInfo);
                } catch (IllegalArgumentException e) {
                    LogUtil.e("VCodeJobManager", " schedule error", e);
                }
        }
        LogUtil.d("VCodeJobManager", String.format("result: %d, addJob: %s", result, jobToSchedule));
        return (result == JobScheduler.RESULT_SUCCESS);
    }

    @Override
    boolean startJob(JobStatus job) {
        Job thisJob = job.getJob();
        if (thisJob == null) {
            return false;
        }
        LogUtil.d("VCodeJobManager", String.format("onStartJob: %s", thisJob));

        // With no callback nothing runs and false is returned. The periodic flag also stays set,
        // so the job is not moved to its repeating schedule.
        SmartScheduler.ScheduledCallback callback = getCallbackFromJob(thisJob);
        boolean result = false;
        if (callback != null) {
            result = callOnJobScheduled(job);
            // After the first run, switch the job over to its periodic schedule
            if (job.periodic) {
                // The flag must be cleared before rescheduling so that scheduleJob takes the
                // setPeriodic branch rather than scheduling the initial delay again.
                job.periodic = false;
                scheduleNextPeriodicJob(job);
            }
        }
        return result;
    }

    /**
     * Only jobs whose Job is periodic are rescheduled. The boolean returned by scheduleJob is
     * ignored here.
     */
    private void scheduleNextPeriodicJob(JobStatus job) {
        if (job.getJob() != null && job.getJob().isPeriodic()) {
            LogUtil.i("VCodeJobManager", String.format("Schedule for the next non-first periodic job#%d", job.getJobId()));
            scheduleJob(job);
        }
    }

    @Override
    void init() {
        componentName = new ComponentName(getContext(), VCodeJobService.class);
        jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        LogUtil.d("VCodeJobManager", String.format("onInit, %s, %s", componentName, jobScheduler));
    }

    @Override
    void release() {

    }

    @Override
    void setup() {
        // Calls the scheduler without a null check, so init must have run before setup.
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        for (int i = 0; i < jobs.size(); i++) {
            JobInfo jobInfo = jobs.get(i);
            // Keeps only jobs whose service belongs to this package; the package names are
            // compared ignoring case.
            if (jobInfo.getService() == null ||
                !getContext().getPackageName().equalsIgnoreCase(jobInfo.getService().getPackageName())) {
                continue;
            }
            boolean forThisProcess = JobIdHelper.isForThisProcess(jobInfo.getId());
            LogUtil.d("VCodeJobManager", String.format("restorePersistedJobs:jobInfo = %d, forThisProcess = %b",
                    jobInfo.getId(), forThisProcess));
            // A job is restored only if it is persisted and JobIdHelper assigns its id to this
            // process.
            if (forThisProcess && jobInfo.isPersisted()) {
                Job job = new Job(jobInfo);
                // The resolved callback is attached to the Job, so later lookups on this Job
                // return it without reflecting again.
                job.setScheduledCallback(getCallbackFromJob(job));
                SmartScheduler.getInstance().addJobStatus(job);
                LogUtil.d("VCodeJobManager", String.format("restorePersistedJobs:job = %d", job.getJobId()));
            }
        }
        LogUtil.d("VCodeJobManager", String.format("onRestore, %s, %s", componentName, jobScheduler));
    }

    @Override
    boolean stopJob(JobStatus job) {
        Job jobToStop = job.getJob();
        if (jobToStop == null) {
            return false;
        }
        SmartScheduler.ScheduledCallback callback = getCallbackFromJob(jobToStop);
        if (callback != null) {
            // Any Throwable from the callback is logged and passed to notifyJobError, and the
            // method then returns false.
            try {
                return callback.onJobStopRequested(jobToStop);
            } catch (Throwable e) {
                LogUtil.e("VCodeJobManager", String.format("Error occurs when stop job#%d", jobToStop.getJobId()), e);
                SmartScheduler.getInstance().notifyJobError(job, e);
            }
        }
        return false;
    }

    @Override
    boolean cancelJob(int jobId) {
        boolean result = false;
        // Returns true whenever the scheduler exists, even if no job with this id was pending.
        if (jobScheduler != null) {
            jobScheduler.cancel(jobId);
            LogUtil.i("VCodeJobManager", String.format("Job#%d is removed.", jobId));
            result = true;
        }
        return result;
    }

    /**
     * Returns the callback the Job already holds. Otherwise it tries to build one from the stored
     * class name. The new instance is not stored on the Job, so each call without a held callback
     * creates a fresh object.
     */
    private SmartScheduler.ScheduledCallback getCallbackFromJob(Job job) {
        SmartScheduler.ScheduledCallback callback = job.getScheduledCallback();
        // Without a callback instance, create one from the stored class name
        if (callback == null && !TextUtils.isEmpty(job.getCallbackClassName())) {
            LogUtil.d("VCodeJobManager", String.format("getCallbackFromJob: reflecting from  %s", job.getCallbackClassName()));
            Class<?> clazz = null;
            try {
                Class superClazz = SmartScheduler.ScheduledCallback.class;
                clazz = Class.forName(job.getCallbackClassName());
                // A class that does not implement ScheduledCallback gives null rather than
                // failing.
                if (superClazz.isAssignableFrom(clazz)) {
                    // newInstance needs an accessible no-arg constructor. The three caught
                    // reflection failures are logged and leave the result null.
                    callback = (SmartScheduler.ScheduledCallback) clazz.newInstance();
                }
            } catch (ClassNotFoundException e) {
                LogUtil.e("VCodeJobManager", "Reflecting class failed: ", e);
            } catch (IllegalAccessException e) {
                LogUtil.e("VCodeJobManager", "Reflecting class failed:", e);
            } catch (InstantiationException e) {
                LogUtil.e("VCodeJobManager", "Reflecting class failed:", e);
            }
        }
        return callback;
    }
}
