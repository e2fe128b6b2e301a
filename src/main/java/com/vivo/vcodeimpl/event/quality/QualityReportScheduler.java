/*
 * Schedules one quality-report job on the shared SmartScheduler when quality reporting is switched
 * on. QualityEventReporter calls it through the onInit and onAnotherDay callbacks. The Job is
 * built lazily on the first enabled call and then reused, so its listener, tag and time window
 * stay fixed from that first build. A later call reschedules the same Job only when the scheduler
 * no longer holds its id. cancel removes the job by id but keeps the reference, so the next
 * callback schedules it again.
 */
package com.vivo.vcodeimpl.event.quality;

import android.os.Build;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.core.QualityReportJobListener;
import com.vivo.vcodeimpl.job.DurationCalculator;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;

/**
 * Listens to quality events only to trigger scheduling; all job work runs in
 * QualityReportJobListener.
 */
public class QualityReportScheduler implements QualityEventReporter.QualityListener {
    private final static String TAG = RuleUtil.genTag(QualityReportScheduler.class);
    /**
     * Null until the first scheduleReport call with quality enabled, then never cleared; cancel
     * and the duplicate check both rely on it.
     */
    private Job job;

    /**
     * Synchronized so two callbacks can't both see a null job and build two jobs. The tag reaches
     * the listener only on the first build; later tags appear only in the skip log.
     */
    private synchronized void scheduleReport(String tag) {
        // While disabled, nothing is built, so job stays null and cancel is a no-op.
        if (!ConfigSwitch.isQualityEnabled()){
            return;
        }
        if (job == null) {
            QualityReportJobListener reportJobListener = new QualityReportJobListener(tag);
            Job.Builder jobBuilder = new Job.Builder(reportJobListener);

            jobBuilder.setJobName("QualityReportJob");
            jobBuilder.setNetworkType(0);
            // The battery-not-low requirement is set only on API 26 (O) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jobBuilder.setRequireBatteryNotLow(true);
            }
            jobBuilder.setSensitive(false);
            jobBuilder.setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread);
            // In inner test mode the window starts at a value computed from the current time and
            // spans one unit; for example a computed 10 gives a window of 10 to 11.
            if (TestUtil.isInnerTestMode()) {
                int duration = DurationCalculator.calculateDuration(System.currentTimeMillis());
                LogUtil.d(TAG, String.format("QualityPowerManager setDuration from %d to %d ", duration, duration + 1));
                jobBuilder.setTimeWindow(duration, duration + 1, true);
            } else {
                // Outside test mode the window depends only on whether this is the AIE main
                // process: 1 to 6 there, 0 to 5 elsewhere.
                if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
                    jobBuilder.setTimeWindow(1, 6, true);
                } else {
                    jobBuilder.setTimeWindow(0, 5, true);
                }
            }

            job = jobBuilder.build();
        } else {
            // A job the scheduler still holds is not added twice.
            if (SmartScheduler.getInstance().hasJob(job.getJobId())) {
                LogUtil.i(TAG, "tryReport has run, skip by " + tag);
                return;
            }
        }

        SmartScheduler.getInstance().scheduleJob(job);
        LogUtil.d(TAG, "add QualityReportJob ");
    }

    @Override
    public void onInit() {
        scheduleReport("init");
    }

    @Override
    public void onAnotherDay(String date) {
        scheduleReport("onAnotherDay");
    }

    /**
     * Removes the job by the id of the first build; if quality was never enabled, job is null and
     * nothing happens.
     */
    @Override
    public void cancel() {
        if (job != null){
            SmartScheduler.getInstance().removeJob(job.getJobId(),true);
        }
    }

}
