/*
 * Reports modules while power saving, running delayed reports only when shouldDelayReport is
 * false: on Wi-Fi, while charging, or with the screen on and the battery at or above the
 * threshold. As its own device-state listener, it keeps powerSavingNow current from screen,
 * charging and battery events. scheduleJob must run to attach that listener and register a
 * periodic job with SmartScheduler. startDelay posts per-module timers into a map shared by all
 * instances, and unregister removes this instance's job, timers and listener.
 */
package com.vivo.vcodeimpl.core;

import android.os.Build;
import android.os.Handler;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;
import com.vivo.vcodeimpl.log.AppLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 省电上报策略：根据亮屏、充电和电量状态决定是否跳过延时上报
 */
class PowerSavingReporter extends DeviceStateMonitor implements DeviceStateMonitor.StateListener, ReportStrategy {
    private static final String TAG = RuleUtil.genTag(PowerSavingReporter.class);

    /**
     * Static, keyed by module id and shared by all instances; unregister removes only the entries
     * whose runnable belongs to this instance.
     */
    private static final Map<String, PowerSavingDelayRunnable> runnableMap = new ConcurrentHashMap();
    private static final Random random = new Random();

    /**
     * Drawn once per process: 20,000 to 199,999 ms, or 20,000 to 29,999 ms in inner test mode;
     * used as the job flex and as the test-mode delay.
     */
    private final static long delayTime = random.nextInt(TestUtil.isInnerTestMode() ? 10 * 1000 : 3 * 60 * 1000) + 20 * 1000;

    /**
     * Volatile so that writes from state callbacks are seen by readers on any thread.
     */
    private volatile boolean powerSavingNow = false;
    private final ReentrantLock lock = new ReentrantLock();
    private Handler handler;
    private Job job;
    /**
     * Written only as a side effect of getBatteryThreshold.
     */
    private ModuleConfig moduleConfig;

    public PowerSavingReporter() {
        handler = new Handler(HandlerManager.getInstance().getLooper());
    }

    @Override
    public void dispatchScreenState(boolean isOn) {
        // Charging always ends power saving. On battery, screen off starts it, and screen on ends
        // it only at or above the threshold; for example, level 15 with threshold 20 keeps it on.
        if (isOn) {
            if (charging) {
                powerSavingNow = false;
                LogUtil.d(TAG, "screen on and charging mPowerSavingNow false");
            } else {
                powerSavingNow = batteryLevel < getBatteryThreshold();
                LogUtil.d(TAG, "screen on and not charging mPowerSavingNow define by battery | " + powerSavingNow);
            }
        } else {
            if (charging) {
                powerSavingNow = false;
                LogUtil.d(TAG, "screen off and charging mPowerSavingNow false");
            } else {
                powerSavingNow = true;
                LogUtil.d(TAG, "screen off and not charging mPowerSavingNow true");
            }
        }
    }

    private int getBatteryThreshold() {
        // The threshold is the current module config's minimum battery for reporting, or 20 when
        // no config loads.
        String moduleId = ModuleRegistry.getCurrentModuleId();
        moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
        return moduleConfig == null ? 20 : moduleConfig.getModule().getMinBatteryReport();
    }

    @Override
    public void dispatchChargingState(boolean isCharging) {
        // Only the start of charging is handled; unplugging leaves the value as it is until the
        // next screen or battery event.
        if (isCharging) {
            powerSavingNow = false;
            LogUtil.d(TAG, "charging mPowerSavingNow false");
        }
    }

    @Override
    public void dispatchBatteryLevel(int level) {
        // Uses the reported level rather than the stored batteryLevel field.
        if (!charging) {
            powerSavingNow = !screenOn || level < getBatteryThreshold();
            LogUtil.d(TAG, "not charging mPowerSavingNow define by battery | " + powerSavingNow);
        }
    }

    @Override
    public void scheduleJob() {
        // Runs once per instance: later calls do nothing while job is set. The initial state is
        // computed from the monitor's current values before the listener is attached.
        if (job == null) {
            if (charging) {
                powerSavingNow = false;
            } else {
                powerSavingNow = !screenOn || batteryLevel < getBatteryThreshold();
            }
            VCodeReportJob jobRunnable = new VCodeReportJob();
            addListener(this);
            Job.Builder jobBuild = new Job.Builder(jobRunnable);
            jobBuild.setJobName("ReprotJob");
            jobBuild.setNetworkType(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jobBuild.setRequireBatteryNotLow(true);
            }
            jobBuild.setSensitive(false);
            // The period is 30 minutes, or 15 in inner test mode, with delayTime as flex, or 0 in
            // test mode.
            jobBuild.setPeriodicDefaultFlex(TestUtil.isInnerTestMode() ? 15 * 60 * 1000L : 30 * 60 * 1000L, TestUtil.isInnerTestMode() ? 0 : delayTime);
            job = jobBuild.build();
            jobBuild.setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread);
            SmartScheduler.getInstance().scheduleJob(job);
            LogUtil.d(TAG, "add ReprotJob");
        }

    }

    /**
     * Inner rather than static, so owner returns the reporter that posted it; this lets unregister
     * tell this instance's entries apart from others in the shared map.
     */
    private class PowerSavingDelayRunnable implements Runnable {
        private String moduleId;

        private PowerSavingDelayRunnable(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            // The conditional remove keeps a newer timer for the module tracked; a skipped report
            // is not posted again here.
            runnableMap.remove(moduleId, this);
            if (!shouldDelayReport()) {
                LogUtil.d(TAG, "powersaving false execute DelayRunnable");
                ModuleUninstallHandler.getInstance().handleModule(moduleId);
            } else {
                LogUtil.i(TAG, "powersaving true skip DelayRunnable");
            }
        }

        private PowerSavingReporter owner() {
            return PowerSavingReporter.this;
        }
    }

    @Override
    public void startDelay(String moduleId, String eventId, boolean isDataEvent) {
        // In the AIE main process no per-module timers are posted.
        if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        lock.lock();
        try {
            if (runnableMap.containsKey(moduleId)) {
                if (!isDataEvent) {
                    return;
                }
                sb.append("remove last delay runnable:").append(moduleId).append("; ");
                handler.removeCallbacks(runnableMap.get(moduleId));
                runnableMap.remove(moduleId);

            }
            ModuleConfig configModuleRequest = ConfigManager.getInstance().loadConfig(moduleId);
            if (configModuleRequest == null || configModuleRequest.isEnabled()) {
                AppLogger.log(TAG, "module forbid or config empty " + moduleId);
                return;
            }

            sb.append("startDelay: ").append(moduleId).append("; ");

            PowerSavingDelayRunnable runnable = new PowerSavingDelayRunnable(moduleId);
            long delay = 0;
            if (null != eventId) {
                ModuleConfig.EventConfig eventConfig = configModuleRequest.getEventConfig(eventId);
                if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
                    delay = new Random().nextInt(10 * 60 * 1000);
                }
            }

            // Same formula as the normal strategy, but inner test mode uses delayTime instead of
            // 10 seconds.
            delay = TestUtil.isInnerTestMode() ? delayTime : configModuleRequest.getModule().getReportDelayTime() * 60000L + delay;

            sb.append(" report delay time = ").append(delay).append("; ");

            AppLogger.logDetail(TAG, sb.toString());

            runnableMap.put(moduleId, runnable);
            // A stale handler is replaced before posting, so the delay is not posted to it.
            if (HandlerManager.getInstance().isHandlerStale(handler)) {
                handler = HandlerManager.getInstance().recreateHandler(handler);
            }
            handler.postDelayed(runnable, delay);
        } catch (Exception e) {
            LogUtil.e(TAG, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    public boolean shouldDelayReport() {
        // Wi-Fi always allows reporting; off Wi-Fi, reporting waits while powerSavingNow is true.
        return this.powerSavingNow && !NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext());
    }

    @Override
    public void cancelDelay(String moduleId) {
        lock.lock();
        try {
            // Removes the module's pending runnable from the handler and the map; does nothing if
            // none is pending.
            if (runnableMap.containsKey(moduleId)) {
                handler.removeCallbacks(runnableMap.get(moduleId));
                runnableMap.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void unregister() {
        // Detaches the device monitor first, then removes the scheduled job from SmartScheduler by
        // its id.
        super.unregister();
        if (job != null) {
            SmartScheduler.getInstance().removeJob(job.getJobId(), true);
        }
        // Clears every pending delay for this instance and its runnableMap entries.
        handler.removeCallbacksAndMessages(null);
        lock.lock();
        try {
            for (Iterator<PowerSavingDelayRunnable> it = runnableMap.values().iterator(); it.hasNext(); ) {
                if (it.next().owner() == this) {
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
        // Also drops this instance as its own state listener, which scheduleJob added.
        removeListener(this);
    }
}
