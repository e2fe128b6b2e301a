/*
 * Reports modules after timers on a handler thread when power saving is not in use. Each module
 * has at most one pending delayed report, tracked in a map shared by all instances; startDelay
 * posts or replaces it and cancelDelay removes it. Full reports of every eligible module run on
 * three triggers: once after start-up, 30 seconds after the app goes to the background, and after
 * a switch to Wi-Fi. When screen tracking is enabled, reportAllowed follows the screen, and the
 * delayed runnables check it through EventReportManager before reporting.
 */
package com.vivo.vcodeimpl.core;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.log.AppLogger;
import com.vivo.vcodeimpl.network.ListenerRegistry;
import com.vivo.vcodeimpl.network.NetworkListener;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 非省电上报策略：按模块延时上报，切换到Wifi后延时上报所有模块
 */
class NormalReporter implements ReportStrategy, NetworkListener {
    private static final String TAG = RuleUtil.genTag(NormalReporter.class);

    /**
     * Drawn once at class load: 20 seconds plus up to 3 minutes (20,000 to 199,999 ms), or 20,000
     * to 29,999 ms in inner test mode.
     */
    private final static long initDelayTime = new Random().nextInt(TestUtil.isInnerTestMode() ? 10 * 1000 : 3 * 60 * 1000) + 20 * 1000;
    /**
     * Same range, drawn separately, for the wait after the network changes to Wi-Fi.
     */
    private final static long wifiDelayTime = new Random().nextInt(TestUtil.isInnerTestMode() ? 10 * 1000 : 3 * 60 * 1000) + 20 * 1000;

    /**
     * Static and keyed by module id, so every NormalReporter shares it; an entry marks a module
     * that has a pending delayed report.
     */
    private final static Map<String, NormalDelayRunnable> runnableMap = new ConcurrentHashMap();
    /**
     * Stays true when screen tracking is disabled.
     */
    private boolean reportAllowed = true;
    private final ReentrantLock lock = new ReentrantLock();
    private final DeviceStateMonitor deviceStateMonitor;
    private final DeviceStateMonitor.StateListener stateListener;
    /**
     * Not final: a new handler from HandlerManager replaces a stale one before a delay is posted.
     */
    private Handler handler;
    /**
     * Each trigger has its own instance, so removeCallbacks on one leaves the others pending.
     */
    private final ScheduleReportRunnable backgroundReporter = new ScheduleReportRunnable("backgroundReporter");
    private final ScheduleReportRunnable initReporter = new ScheduleReportRunnable("initReporter");
    private final ScheduleReportRunnable netAvailableReporter = new ScheduleReportRunnable("netAvailableRepoter");

    NormalReporter() {
        this.handler = new Handler(HandlerManager.getInstance().getLooper());
        if (TrackerConfigImpl.getInstance().isScreenEnabled()) {
            deviceStateMonitor = new DeviceStateMonitor();
            // Starts from the current screen state, then follows each screen change.
            reportAllowed = deviceStateMonitor.screenOn;
            stateListener = new DeviceStateMonitor.StateListener() {

                @Override
                public void dispatchScreenState(boolean isOn) {
                    reportAllowed = isOn;
                }

                @Override
                public void dispatchBatteryLevel(int level) {
                }

                @Override
                public void dispatchChargingState(boolean isCharging) {
                }
            };
            deviceStateMonitor.addListener(stateListener);
        } else {
            deviceStateMonitor = null;
            stateListener = null;
        }

        // Registered for network changes so onNetworkChanged can start the Wi-Fi report;
        // unregister removes it.
        ListenerRegistry.addListener(this);
    }

    /**
     * 上报定时任务Runnable
     */
    private static class NormalDelayRunnable implements Runnable {
        private String moduleId;

        private NormalDelayRunnable(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "DelayRunnable running");
            // The two-argument remove drops the entry only while it still maps to this runnable,
            // so a newer timer posted for the module stays tracked.
            runnableMap.remove(moduleId, this);
            // Checked through the manager, so the strategy installed when the timer fires decides.
            if (!EventReportManager.getInstance().isReportAllowed()) {
                LogUtil.i(TAG, "sigle report break by power saving");
                return;
            }
            ModuleUninstallHandler.getInstance().handleModule(moduleId);
        }
    }

    private static class ScheduleReportRunnable implements Runnable {
        private final String name;

        private ScheduleReportRunnable(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "ReportRunner start " + name);
            // Clears the map but not the posted callbacks; those still run, and their conditional
            // remove then does nothing.
            NormalReporter.runnableMap.clear();

            List<String> installedModuleIds = ModuleRegistry.getModuleIds();
            if (installedModuleIds == null) {
                return;
            }
            List<String> uninstalledModuleIds = ModuleRegistry.getUninstalledModuleIds();

            for (String moduleId : installedModuleIds) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);

                // Skips empty ids, modules without config and modules whose config reports
                // isEnabled true.
                if (TextUtils.isEmpty(moduleId) || moduleConfig == null || moduleConfig.isEnabled()) {
                    continue;
                }

                LogUtil.d(TAG, "schedule " + moduleId + " task！");
                ModuleUninstallHandler.getInstance().handleModule(moduleId);
                if(uninstalledModuleIds != null && uninstalledModuleIds.size() > 0) {
                    // Installed modules reported here are removed from the uninstalled list, so
                    // the second loop does not report them again.
                    uninstalledModuleIds.remove(moduleId);
                }
            }

            if(uninstalledModuleIds != null && uninstalledModuleIds.size() > 0){
                for (String moduleId : uninstalledModuleIds) {
                    // An uninstalled module is reported only while its removed module info still
                    // exists and the same config checks pass.
                    if(ModuleRegistry.getRemovedModuleInfo(moduleId) == null){
                        continue;
                    }
                    ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
                    if (TextUtils.isEmpty(moduleId) || moduleConfig == null || moduleConfig.isEnabled()) {
                        continue;
                    }
                    LogUtil.d(TAG, "schedule uninstall " + moduleId + " task！");
                    ModuleUninstallHandler.getInstance().handleModule(moduleId);
                }
            }
        }
    }

    public boolean isReportAllowed() {
        return this.reportAllowed;
    }

    @Override
    public void scheduleJob() {
        // The handler runs one full report after initDelayTime for each call.
        handler.postDelayed(initReporter, initDelayTime);
    }

    public void cancelBackgroundReport() {
        handler.removeCallbacks(backgroundReporter);
    }

    public void scheduleBackgroundReport() {
        handler.postDelayed(backgroundReporter, 30 * 1000); //30s后上报
    }

    public void cancelAll() {
        // Removes every pending runnable on this handler, including the three full-report triggers
        // and all delayed module reports.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startDelay(String moduleId, String eventId, boolean isDataEvent) {
        scheduleDelayReport(moduleId, eventId, isDataEvent);
    }

    /**
     * Under the lock, a pending timer for the module is kept for non-data requests and replaced
     * for data requests. The delay is the module's report delay in minutes times 60,000, plus up
     * to 10 minutes more when the event config has a positive random delay. For example, 5 minutes
     * and an extra 123,456 ms gives 423,456 ms. Inner test mode always uses 10 seconds.
     */
    private void scheduleDelayReport(String moduleId, String eventId, boolean isData) {
        StringBuilder sb = new StringBuilder();
        try {
            lock.lock();
            if (runnableMap.containsKey(moduleId)) {
                if (!isData) {
                    return;
                }
                sb.append("remove last delay runnable:").append(moduleId).append("; ");
                handler.removeCallbacks(runnableMap.get(moduleId));
                runnableMap.remove(moduleId);
            }
            ModuleConfig configModuleRequest = ConfigManager.getInstance().loadConfig(moduleId);
            // Checked after the old timer is removed, so a data event for a module with no config
            // or with isEnabled true cancels its pending report and posts no new one.
            if (configModuleRequest == null || configModuleRequest.isEnabled()) {
                AppLogger.log(TAG, "module forbid or config empty " + moduleId);
                return;
            }

            sb.append("startDelay: ").append(moduleId).append("; ");

            NormalDelayRunnable delayRunnable = new NormalDelayRunnable(moduleId);
            long delayTime = 0;
            if (null != eventId) {
                ModuleConfig.EventConfig eventConfig = configModuleRequest.getEventConfig(eventId);
                if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
                    delayTime = new Random().nextInt(10 * 60 * 1000);
                }
            }

            delayTime = TestUtil.isInnerTestMode() ? 10 * 1000L : configModuleRequest.getModule().getReportDelayTime() * 60000L + delayTime;
            sb.append(" report delay time = ").append(delayTime).append("; ");
            AppLogger.logDetail(TAG, sb.toString());

            runnableMap.put(moduleId, delayRunnable);
            // A stale handler is replaced before posting, so the delay is not posted to it.
            if (HandlerManager.getInstance().isHandlerStale(handler)) {
                handler = HandlerManager.getInstance().recreateHandler(handler);
            }
            handler.postDelayed(delayRunnable, delayTime);
        } catch (Exception e) {
            LogUtil.e(TAG, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void cancelDelay(String moduleId) {
        try {
            lock.lock();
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
        // Drops all posted callbacks, then detaches the screen and network listeners; the manager
        // calls this before replacing or releasing the strategy.
        cancelAll();
        if (deviceStateMonitor != null && stateListener != null) {
            deviceStateMonitor.removeListener(stateListener);
        }
        ListenerRegistry.removeListener(this);
    }

    @Override
    public void onNetworkChanged(Bundle bundle) {
        int networkType = bundle.getInt("network_type");
        // Only Wi-Fi triggers a report; a pending Wi-Fi report is removed before posting again, so
        // repeated changes restart the wait instead of reporting twice.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            handler.removeCallbacks(netAvailableReporter);
            handler.postDelayed(netAvailableReporter, wifiDelayTime);
            LogUtil.i(TAG, "on connectivity changed to wifi. " + wifiDelayTime + " millisecond later will report");
        }
    }
}
