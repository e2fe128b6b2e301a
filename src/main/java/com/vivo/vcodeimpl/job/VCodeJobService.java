/*
 * Platform JobService that forwards start and stop calls to SmartScheduler, passing itself as the
 * ScheduleService, and ends a platform job when SmartScheduler reports it finished.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

public class VCodeJobService extends JobService implements ScheduleService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Without a tracker context it returns false, telling the platform no work is running; a
        // true result keeps the job running until jobFinished is called.
        if (TrackerConfigImpl.getInstance() != null && TrackerConfigImpl.getInstance().getContext() != null) {
            int jobId = jobParameters.getJobId();
            return SmartScheduler.getInstance().handleJobStart(jobId, this, jobParameters);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        int jobId = params.getJobId();
        // No parameters are passed on stop; a true result asks the platform to reschedule the job.
        return SmartScheduler.getInstance().handleJobStop(jobId, this, null);
    }

    @Override
    public boolean notifyJobFinished(JobStatus status, boolean needsToReschedule) {
        LogUtil.i("VCodeJobService", "notifyJobFinished:" + status.getJobId());
        Job job = status.getJob();
        // Requires the parameters bound by handleJobStart; null or any other type means there is
        // nothing to finish.
        if ((status.getJobParameters() instanceof JobParameters) == false) {
            return false;
        }

        JobParameters jobParameters = (JobParameters) status.getJobParameters();
        if (jobParameters != null) {
            jobFinished(jobParameters, needsToReschedule);
            return true;
        }

        LogUtil.w("VCodeJobService", hashCode() + ", jobParameters is not found when notifyJobFinished:" + job.getJobId());
        return false;
    }
}
