/*
 * Scheduled-job callback that sends the quality report only while the device is charging.
 * onJobScheduled reads the battery state from the sticky battery broadcast. If the device is
 * charging, it asks QualityEventReporter to report with the reason given at construction.
 * Otherwise the run is only logged and dropped; this class does not retry it.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;

public class QualityReportJobListener implements SmartScheduler.ScheduledCallback {
    private static final String TAG = RuleUtil.genTag(QualityReportJobListener.class);
    private final String reason;

    public QualityReportJobListener(String reason) {
        this.reason = reason;
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        LogUtil.i(TAG, "on QualityJobScheduled ");

        if (isCharging(TrackerConfigImpl.getInstance().getContext())) {
            QualityEventReporter.getInstance().reportQualityJob(
                    null == reason ? "unknown" : reason
            );
        } else {
            LogUtil.i(TAG, "skip the QualityJobScheduled , not charging");
        }
    }

    @Override
    public boolean onJobStopRequested(Job job) {
        return false;
    }

    private boolean isCharging(Context context) {
        boolean charging = false;
        // A null receiver reads the current sticky battery intent without registering anything; a
        // null result counts as not charging.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Device is charging (not full)
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                charging = true;
            }

            // device is full and plugged to an AC charger OR USB port
            else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                    charging = true;
                }
                if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                    charging = true;
                }
            }
        }
        return charging;
    }
}
