/*
 * Scheduled job that flushes stored events for pending modules, throttled by the current module's
 * busy windows. onJobScheduled moves the work onto VCodeThreadPool and loads the current module's
 * config into the shared moduleConfig field. It stops if that config is missing or power saving is
 * active. Inside the screen-on busy window, and otherwise inside the charging window, shouldReport
 * samples whether to go on; outside both, scheduleSavedTasks always runs. scheduleSavedTasks
 * uploads single events, file events and traces for each pending module, then runs uninstall
 * handling for the uninstalling modules not flushed in that first pass.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.job.DurationCalculator;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;
import com.vivo.vcodeimpl.singleupload.SingleEventReporter;
import com.vivo.vcodeimpl.trace.TraceUploader;
import com.vivo.vcodeimpl.upload.FileEventReporter;

import java.util.List;
import java.util.Random;

class VCodeReportJob implements SmartScheduler.ScheduledCallback {
    /**
     * Set at the start of each run and read by isScreenOnBusy, isChargingBusy and shouldReport.
     * Those helpers therefore depend on onJobScheduled having loaded it first.
     */
    private ModuleConfig moduleConfig;
    private static final Random RANDOM = new Random();

    public VCodeReportJob() {
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String moduleId = ModuleRegistry.getCurrentModuleId();
                moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
                if (moduleConfig == null) {
                    LogUtil.w("JobVCodeReport", "VCode Report Job Skip Reason ModuleConfig is Null");
                    return;
                }

                if (EventReportManager.getInstance().isPowerSavingActive()) {
                    return;
                }

                // The screen-on window is checked first, so an hour that falls inside both windows
                // uses the screen-on sample rate.
                if (isScreenOnBusy()) {
                    if (shouldReport(1)) {
                        scheduleSavedTasks();
                    }

                } else if (isChargingBusy()) {
                    if (shouldReport(2)) {
                        scheduleSavedTasks();
                    }

                } else {
                    scheduleSavedTasks();
                }

            }
        });

    }

    private boolean isScreenOnBusy() {
        long nowMill = System.currentTimeMillis();
        int start = moduleConfig.getModule().getScreenOnStart();
        int end = moduleConfig.getModule().getScreenOnEnd();
        LogUtil.d("JobVCodeReport", String.format("screen on busy time form %d to %d", start, end));
        return isInBusyWindow(nowMill, start, end);
    }

    private boolean isChargingBusy() {
        long nowMill = System.currentTimeMillis();
        int start = moduleConfig.getModule().getChargingStart();
        int end = moduleConfig.getModule().getChargingEnd();
        LogUtil.d("JobVCodeReport", String.format("charging busy time form %d to %d", start, end));
        return isInBusyWindow(nowMill, start, end);
    }


    /**
     * Compares the hour of day from DurationCalculator against the window, with end exclusive.
     * Start 9 and end 17 is busy from 9:00 to 16:59. Start 22 and end 6 wraps past midnight: busy
     * at 23 and at 3, but not at 6. Equal start and end fall into the wrapping branch and mark
     * every hour busy.
     */
    public static boolean isInBusyWindow(long time, int start, int end) {
        int hour = DurationCalculator.getHourOfDay(time);
        boolean isBusy = false;
        if (start < end) {
            if (hour >= start && hour < end) {
                isBusy = true;
            }
        } else {
            // window wraps past midnight
            if ((hour >= start && hour < 24) || (hour >= 0 && hour < end)) {
                isBusy = true;
            }
        }
        return isBusy;
    }


    private void scheduleSavedTasks() {
        List<String> savedModuleList = ModuleRegistry.getPendingModuleIds();
        if (savedModuleList.isEmpty()) {
            return;
        }
        List<String> uninstallingModuleList = ModuleRegistry.getUninstallingModuleIds();
        for (String module : savedModuleList) {
            ModuleConfig config = ConfigManager.getInstance().loadConfig(module);
            // Skips empty ids, modules without a config, and modules whose config reports enabled;
            // only the remaining modules are flushed.
            if (TextUtils.isEmpty(module) || config == null || config.isEnabled()) {
                continue;
            }
            LogUtil.d("JobVCodeReport", "power saving schedule " + module + " task!");
            SingleEventReporter.getInstance().reportFromDatabase(module, true);
            FileEventReporter.getInstance().reportFromDb(module, true);
            TraceUploader.getInstance().uploadTraceFromDb(module, true);
            // A module flushed here is removed from the uninstalling list, so the second loop does
            // not handle it again.
            if (null != uninstallingModuleList && uninstallingModuleList.size() > 0) {
                uninstallingModuleList.remove(module);
            }
        }

        if (null != uninstallingModuleList && uninstallingModuleList.size() > 0) {
            for (String module : uninstallingModuleList) {
                // Modules the registry no longer knows are skipped before their config is loaded.
                if (ModuleRegistry.findModuleInfo(module) == null) {
                    continue;
                }
                ModuleConfig config = ConfigManager.getInstance().loadConfig(module);
                if (TextUtils.isEmpty(module) || config == null || config.isEnabled()) {
                    continue;
                }
                LogUtil.d("JobVCodeReport", "power saving schedule uninstall " + module + " task！");
                ModuleUninstallHandler.getInstance().onModuleUninstalled(module);
            }
        }

    }

    private boolean shouldReport(int scene) {
        int rate;
        switch (scene) {
            case 1:
                rate = moduleConfig.getModule().getScreenOnSampleReport();
                break;
            case 2:
                rate = moduleConfig.getModule().getChargingSampleReport();
                break;
            default:
                rate = 100;
        }
        //调度默认全发
        if (100 == rate) {
            return true;
        }
        //反向取模控制概率模型
        int modRate = (int) (((100 - rate) / 100.0) * 10000.0);
        //0-9999 反向模型 概率丢弃模型
        int generateModNum = RANDOM.nextInt(10000);
        LogUtil.d("JobVCodeReport", String.format("Report Rate %d Random %d ", modRate, generateModNum));
        return generateModNum > modRate;
    }

    @Override
    public boolean onJobStopRequested(Job job) {
        return false;
    }

}
