/*
 * Moves job completion onto the EventDispatcher looper. sendFinishedMessage packs the id and the
 * reschedule flag into a message. On that looper, handleMessage tells the bound service the job
 * ended, lets SmartScheduler record the finish, and then drops the binding. bindJobService and
 * clearJobBinding attach and detach the service and the platform parameters that a JobStatus holds
 * while it runs.
 */
package com.vivo.vcodeimpl.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.vcodeimpl.event.EventDispatcher;

public class JobHandler extends Handler {
    private static final int MSG_JOB_FINISHED = 1;

    public JobHandler() {
        super(EventDispatcher.getInstance().getLooper());
    }

    void bindJobService(JobStatus job, ScheduleService service, Object jobParameters) {
        job.setScheduleService(service);
        job.setJobParameters(jobParameters);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_JOB_FINISHED:
                Bundle bundle = msg.getData();
                // An id of -1, or one no longer tracked, finds no status, so the message is
                // ignored.
                int jobId = bundle.getInt("job_id", -1);
                boolean needsToReschedule = bundle.getBoolean("rescheduler", false);
                handleFinished(jobId, needsToReschedule);
                break;
        }
    }

    private void handleFinished(int jobId, boolean needsToReschedule) {
        JobStatus jobStatus = SmartScheduler.getInstance().getJobStatus(jobId);
        if (jobStatus != null) {
            jobStatus.notifyJobFinished(needsToReschedule);

            // The service is notified before the binding is cleared, because
            // JobStatus.notifyJobFinished reaches the service and its parameters through that
            // binding.
            SmartScheduler.getInstance().onJobFinished(jobStatus);

            clearJobBinding(jobStatus);
        }
    }

    void clearJobBinding(JobStatus job) {
        job.setScheduleService(null);
        job.setJobParameters(null);
    }

    void sendFinishedMessage(int jobId, boolean needsToReschedule) {
        Message msg = obtainMessage(MSG_JOB_FINISHED);
        Bundle bundle = new Bundle();
        bundle.putInt("job_id", jobId);
        bundle.putBoolean("rescheduler", needsToReschedule);
        msg.setData(bundle);
        msg.sendToTarget();
    }


}
