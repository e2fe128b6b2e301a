/*
 * Routes tracking events from modules to a report strategy that is chosen once per process and can
 * be swapped at runtime. The single instance picks PowerSavingReporter or NormalReporter when it
 * is constructed. init must run before events arrive, so stored config is loaded, modules are set
 * up and the strategy's first report is scheduled. Each data, single or trace event first goes
 * through getReportType. Its result sends the event to immediate dispatch with a delayed module
 * report, to storage, or to AIE sync only, or it drops the event. Lifecycle calls either report
 * every module now or start and stop a background report on the normal strategy.
 */
package com.vivo.vcodeimpl.core;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.storage.ConfigStorage;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.upload.FileEventReporter;
import com.vivo.vcodeimpl.job.SmartScheduler;
import com.vivo.vcodeimpl.singleupload.SingleEventReporter;
import com.vivo.vcodeimpl.trace.TraceUploader;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.EventParamsHelper;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodetransfer.EventTransfer;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Tracker核心处理类，负责事件上报调度
 *
 */
public final class EventReportManager {

    private static final String TAG = RuleUtil.genTag(EventReportManager.class);
    /**
     * Receives dispatched and stored events and runs a module's report through handleModule; the
     * reporters' delayed runnables call this same singleton.
     */
    private ModuleUninstallHandler reportStore = ModuleUninstallHandler.getInstance();
    /**
     * Current report strategy: set in the constructor and replaced only by switchPowerSaving, so
     * callers must not keep their own reference to it.
     */
    private ReportStrategy reporter;
    /**
     * Never reassigned in this class, and field initializers run before the constructor body, so
     * the constructor's check on it always passes.
     */
    private boolean powerSavingEnabled = true;

    /**
     * The holder class loads on the first getInstance call, so the constructor, and with it the
     * strategy choice, runs once under class initialization.
     */
    private static class SingletonHolder {
        private static final EventReportManager INSTANCE = new EventReportManager();
    }

    public static EventReportManager getInstance() {
        return EventReportManager.SingletonHolder.INSTANCE;
    }

    /**
     * 启动定时任务，等待事件上报
     */
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SmartScheduler.getInstance().initialize();
        }
        ConfigStorage.load();
        // initModules ends by scheduling the strategy's first report, so it runs after the
        // scheduler is initialized and config is loaded.
        initModules();
        LogUtil.i(TAG, "init: complete");
    }

    /**
     * 释放资源
     */
    public void release() {
        // The store stops first, then the strategy drops its timers and listeners; the scheduler
        // shuts down last because PowerSavingReporter.unregister removes its job through it.
        reportStore.stopAll();
        reporter.unregister();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SmartScheduler.getInstance().shutdown();
        }
    }

    /**
     * 重新调度埋点数据上报事件
     */
    public void rescheduleAll() {
        // For each registered module, the pending delayed report is cancelled first so it does not
        // fire again right after; the module is then reported at once through handleModule.
        for (String moduleId : ModuleRegistry.getModuleIds()) {
            LogUtil.d(TAG, "schedule " + moduleId + " task！");
            reporter.cancelDelay(moduleId);
            reportStore.handleModule(moduleId);
        }
    }

    /**
     * The app asks to send what is stored now.
     */
    public void manualReport() {
        rescheduleAll();
    }

    /**
     * The app is leaving: what is stored is sent now.
     */
    public void onExit() {
        rescheduleAll();
    }

    /**
     * A screen of the app went to the background: stored events may be sent from the background.
     */
    public void onPause() {
        startBackgroundReport();
    }

    /**
     * A screen of the app came to the front: no background report meanwhile.
     */
    public void onResume() {
        stopBackgroundReport();
    }

    public void startDelayReport(String moduleId) {
        // A non-data request with no event id keeps any timer already pending for the module and
        // adds no random extra delay.
        reporter.startDelay(moduleId, null, false);
    }

    public boolean isReportAllowed() {
        // Only a NormalReporter can refuse, and it refuses while the screen is off when screen
        // tracking is enabled; a null or power-saving strategy always allows.
        return reporter == null || !(reporter instanceof NormalReporter) || ((NormalReporter) reporter).isReportAllowed(); // 非标准省电处理，直接返回允许
    }

    public boolean isPowerSavingActive() {
        if (reporter == null) {
            return false;
        }
        // False below API 21 and for the normal strategy; otherwise true while power saving holds
        // and the device is not on Wi-Fi.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return (reporter instanceof PowerSavingReporter) ? ((PowerSavingReporter) reporter).shouldDelayReport() : false;
    }

    /**
     * Background reports exist only in the normal strategy; with the power-saving one, this and
     * startBackgroundReport do nothing.
     */
    public void stopBackgroundReport() {
        if (reporter instanceof NormalReporter) {
            ((NormalReporter) reporter).cancelBackgroundReport();
        }
    }

    public void startBackgroundReport() {
        // Posts a full report of all modules 30 seconds later; the cancel in onResume removes it
        // if the app comes back first.
        if (reporter instanceof NormalReporter) {
            ((NormalReporter) reporter).scheduleBackgroundReport();
        }
    }

    private EventReportManager() {
        // Power saving needs it enabled in the tracker config and API 21 or above; otherwise the
        // normal strategy is used.
        if (TrackerConfigImpl.getInstance().isPowerSavingEnabled()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && powerSavingEnabled) {
            reporter = new PowerSavingReporter();
        } else {
            reporter = new NormalReporter();
        }
    }

    private void initModules() {
        // The last registered module is fully initialized first. In the AIE main process, config
        // is also set up for every known module, skipping ids that have no info, before the
        // strategy schedules its first report.
        ModuleInfo lastModuleInfo = ModuleRegistry.getLastModuleInfo();
        if (null != lastModuleInfo) {
            initModule(lastModuleInfo);
        }
        if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            List<String> moduleIds = ModuleRegistry.getAllModuleIds();
            if (moduleIds != null && moduleIds.size() != 0) {
                ModuleInfo moduleInfo;
                for (String moduleId : moduleIds) {
                    moduleInfo = ModuleRegistry.getModuleInfo(moduleId);
                    if (moduleInfo == null) {
                        continue;
                    }
                    ConfigManager.getInstance().initConfig(moduleInfo);
                }
            }
        }
        reporter.scheduleJob();
    }

    /**
     * 初始化对应模块数据库
     *
     * @param moduleId 模块id
     */
    public void initDb(String moduleId) {
        // Clears stored single events, traces and file events for a module that is not yet
        // initialized; invalid ids and initialized modules are left untouched.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "is invalid moduleId, not init db");
            return;
        }
        if (ModuleRegistry.isModuleInitialized(moduleId)) {
            LogUtil.w(TAG, "is init module, do not create db " + moduleId);
            return;
        }
        LogUtil.d(TAG, "init Db " + moduleId);
        SingleEventReporter.getInstance().deleteModuleEvents(moduleId);
        TraceUploader.getInstance().deleteModuleTraces(moduleId);
        FileEventReporter.getInstance().removeModuleEvents(moduleId);
    }

    public void initModule(ModuleInfo moduleInfo) {
        LogUtil.d(TAG, "initModule: " + moduleInfo.getModuleId());
        // The order is register, config, then initDb; initDb returns early on isModuleInitialized,
        // so moving registration may change whether stored data is cleared.
        ModuleRegistry.registerModule(moduleInfo);
        ConfigManager.getInstance().initConfig(moduleInfo);
        initDb(moduleInfo.getModuleId());
    }

    public void onDataEvent(ModuleInfo moduleInfo, DataEvent dataEvent) {
        // getReportType also asks the config manager for a refresh, so that request happens even
        // for events that end up dropped.
        int reportType = getReportType(moduleInfo, dataEvent.getModuleId(), dataEvent.getEventId());
        if (reportType == -1) {
            return;
        }
        // 1 dispatches now and starts a delayed module report, and 2 only stores the event; -1 has
        // already returned above, and 3 falls to the warning.
        switch (reportType) {
            case 1:
                dispatchDataEvent(dataEvent);
                break;
            case 2:
                storeDataEvent(dataEvent);
                break;
            default:
                LogUtil.w(TAG, "onDataEvent not support reportType " + reportType);
                break;
        }
    }

    private void storeDataEvent(DataEvent dataEvent) {
        reportStore.store(dataEvent);
    }

    private void dispatchDataEvent(DataEvent dataEvent) {
        reportStore.dispatch(dataEvent);
        // isDataEvent true makes the strategy replace any pending timer for the module, which
        // restarts the wait.
        reporter.startDelay(dataEvent.getModuleId(), dataEvent.getEventId(), true);
    }

    public void onSingleEvent(ModuleInfo moduleInfo, SingleEvent singleEvent) {
        int reportType = getReportType(moduleInfo, singleEvent.getModuleId(), singleEvent.getEventId());
        if (reportType == -1) {
            return;
        }
        switch (reportType) {
            case 1:
                // Oversized params are dropped with drop code 2 before any preparation, so nothing
                // is dispatched, stored or synced.
                if (ConfigSwitch.isParamsOversize(MapUtil.toJson(singleEvent.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + singleEvent.getEventId());
                    //参数长度过大不打点和上报
                    QualityEventReporter.getInstance().reportDrop(singleEvent.getModuleId(), 2, singleEvent.getEventId());
                    return;
                }
                EventParamsHelper.prepareSingleEvent(singleEvent);
                // Batch events go to BatchParamConfig instead of the store and start no timer; the
                // AIE sync check below still runs.
                if (BatchParamConfig.getInstance().isBatch(singleEvent.getParams())) {
                    BatchParamConfig.getInstance().addBatchEvent(singleEvent);
                } else {
                    reportStore.dispatch(singleEvent);
                    reporter.startDelay(singleEvent.getModuleId(), singleEvent.getEventId(), true);
                }
                ModuleConfig.EventConfig singleEC = ConfigManager.getInstance().getEventConfig(singleEvent.getModuleId(), singleEvent.getEventId());
                if ((singleEC != null) && singleEC.isSynSwitchOn()) {
                    //上报AIE
                    syncSingleEventToAIE(singleEvent);
                }
                break;
            case 2:
                if (ConfigSwitch.isParamsOversize(MapUtil.toJson(singleEvent.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + singleEvent.getEventId());
                    //参数长度过大不打点和上报
                    QualityEventReporter.getInstance().reportDrop(singleEvent.getModuleId(), 2, singleEvent.getEventId());
                    return;
                }
                EventParamsHelper.prepareSingleEvent(singleEvent);
                // Same size check and preparation as case 1, but the event is only stored and no
                // delayed report is started.
                reportStore.store(singleEvent);
                ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(singleEvent.getModuleId(), singleEvent.getEventId());
                if ((eventConfig != null) && eventConfig.isSynSwitchOn()) {
                    //上报AIE
                    syncSingleEventToAIE(singleEvent);
                }

                break;
            case 3:
                // Post switch is off but sync is on: the event only goes to AIE, with no size
                // check, no preparation and no storage.
                syncSingleEventToAIE(singleEvent);
                break;
            default:
                LogUtil.w(TAG, "onSingleEvent not support reportType " + reportType);
                break;
        }
    }

    private void syncSingleEventToAIE(SingleEvent singleEvent) {
        // The flag ends false inside the AIE package and true only when the event was handed to
        // EventTransfer.
        singleEvent.setNeedSync2AIE(false);
        if (!SystemUtil.isAIEPackage(TrackerConfigImpl.getInstance().getContext())) {
            singleEvent.setNeedSync2AIE(true);
            EventTransfer.getInstance().singleEvent(singleEvent.getModuleId(),
                    singleEvent.getEventId(),
                    singleEvent.getStartTime(),
                    singleEvent.getDuration(),
                    singleEvent.getAllParams());
        }
    }

    public void onTraceEvent(ModuleInfo moduleInfo, TraceEvent traceEvent) {
        int reportAction = getReportType(moduleInfo, traceEvent.getModuleId(), traceEvent.getEventId());
        if (reportAction == -1) {
            return;
        }
        switch (reportAction) {
            case 1:
                EventParamsHelper.prepareTraceEvent(traceEvent);
                // The entity is built before the batch check; in the batch case the original
                // TraceEvent is queued, not this entity.
                TraceDbEntity traceDbEntity = buildTraceEntity(traceEvent);
                if (BatchParamConfig.getInstance().isBatch(traceEvent.getParams())) {
                    BatchParamConfig.getInstance().addBatchEvent(traceEvent);
                } else {
                    reportStore.dispatch(traceDbEntity);
                    reporter.startDelay(traceDbEntity.getModuleId(), traceDbEntity.getEventId(), true);
                }
                break;
            case 2:
                EventParamsHelper.prepareTraceEvent(traceEvent);
                // Stored traces keep the random delay that buildTraceEntity computed.
                reportStore.store(buildTraceEntity(traceEvent));
                break;
            default:
                LogUtil.w(TAG, "onTraceEvent not support reportType " + reportAction);
                break;
        }
    }

    /**
     * Returns -1 to drop, 1 to dispatch, 2 to store and 3 to sync to AIE only. For example, config
     * already refreshed, event config found, post switch on and not post type one gives 2.
     */
    private int getReportType(ModuleInfo moduleInfo, String moduleId, String eventId) {
        // A refresh is requested for every event; before the first refresh nothing else is checked
        // and the event is dispatched.
        boolean isFirstCheck = !ConfigManager.getInstance().hasRefreshed(moduleId);
        ConfigManager.getInstance().requestConfig(moduleInfo, isFirstCheck, 1);
        if (isFirstCheck) {
            LogUtil.i(TAG, "never updated config before, do save event as delay");
            return 1;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(TAG, "getReportType config is null, abandon!");
            return -1;
        }
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (eventConfig == null) {
            LogUtil.w(TAG, "eventConfig is null. eventId = " + eventId);
            // When the module version matches, the config truly lacks this event, so it is dropped
            // with code 11; a different version may predate the event, so the event is kept.
            if (TextUtils.equals(moduleConfig.getModuleVersion(), moduleInfo.getVersionCode())) {
                QualityEventReporter.getInstance().reportDrop(moduleId, 11, eventId);
                return -1;
            } else {
                LogUtil.i(TAG, "may be new event, do save event as delay");
                return 1;
            }
        }
        // Drop code 12 is reported even when the sync switch then sends the event to AIE with
        // result 3.
        if (!eventConfig.isPostSwitchOn()) {
            LogUtil.i(TAG, "event postSwitch close. eventId = " + eventId);
            QualityEventReporter.getInstance().reportDrop(moduleId, 12, eventId);
            //突破数据库相关的逻辑
            if (eventConfig.isSynSwitchOn()) {
                return 3;
            }
            return -1;
        }
        if (!eventConfig.isPostTypeOne()) {
            return 2;
        }
        return 1;
    }

    /**
     * Copies the event into a new entity, reusing its rid when that is not empty, stamps the
     * current time and sets a random delay.
     */
    public static TraceDbEntity buildTraceEntity(TraceEvent event) {
        TraceDbEntity traceDbEntity;
        if (TextUtils.isEmpty(event.getRid())) {
            traceDbEntity = new TraceDbEntity();
        } else {
            traceDbEntity = new TraceDbEntity(event.getRid());
        }
        traceDbEntity.setModuleId(event.getModuleId());
        traceDbEntity.setEventId(event.getEventId());
        traceDbEntity.setstartTime(event.getStartTime());
        traceDbEntity.setEventTime(System.currentTimeMillis());
        traceDbEntity.setParams(event.getParams());
        traceDbEntity.setPierceParams(event.getPierceParams());
        Map<String, String> mapParams = event.getParams();

        traceDbEntity.setVersionInfo(CommonParams.getVersionInfoJson(event.getModuleId()));
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(event.getModuleId(), event.getEventId());
        int randomDelay = 0;
        // The _vcode_regular_report param gives a delay in hours; a value that does not parse
        // leaves it at 0.
        if (mapParams != null && mapParams.containsKey("_vcode_regular_report")) {
            try {
                // 获取delay值
                randomDelay = Integer.parseInt(mapParams.get("_vcode_regular_report"));
            } catch (NumberFormatException error) {
                LogUtil.e(TAG, "parse delay time error!");
            }
        }
        // A positive random delay in the event config overrides the param.
        if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
            randomDelay = eventConfig.getRandomDelay();
        }
        // Clamped to 0 to 12 hours, so the largest bound, 43,200,000 ms, fits in an int.
        if (randomDelay < 0) {
            randomDelay = 0;
        } else if (randomDelay > 12) {
            randomDelay = 12;
        }
        if (randomDelay > 0) {
            // The delay becomes a uniform random time below the bound. For example, 3 hours gives
            // nextInt(10,800,000), which is 0 to 10,799,999 ms; 0 hours stays 0.
            randomDelay = new Random().nextInt(randomDelay * 60 * 60 * 1000);
        }
        LogUtil.d(TAG, "set " + event.getEventId() + " delay " + randomDelay);
        traceDbEntity.setDelayTime(randomDelay);
        return traceDbEntity;
    }


    /**
     * Swaps the strategy at runtime, unregistering the old one before the new one is created and
     * scheduled, so their timers and jobs do not overlap. Turning on needs the same tracker config
     * and API checks as the constructor; turning off happens whenever the current strategy is the
     * power-saving one.
     */
    public void switchPowerSaving(boolean on) {
        if (on) {
            if (TrackerConfigImpl.getInstance().isPowerSavingEnabled() && (reporter instanceof NormalReporter)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //关闭->开启
                reporter.unregister();
                reporter = new PowerSavingReporter();
                reporter.scheduleJob();
            }
        } else {
            if (reporter instanceof PowerSavingReporter) { //开启->关闭
                reporter.unregister();
                reporter = new NormalReporter();
                reporter.scheduleJob();
                LogUtil.w(TAG, "server force powerSaving off");
            }
        }
    }
}
