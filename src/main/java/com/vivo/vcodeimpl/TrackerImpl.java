/*
 * Receives every tracking call from the public tracker interface and routes it to the reporting
 * components. Lifecycle and account calls do nothing while the tracker is disabled; otherwise they
 * go to EventReportManager, DurationEvent or AccountEventRecorder. Single, data and trace events
 * share one pipeline. The module is looked up first, and unknown modules are dropped. Next come
 * the quality reporter, the trigger listener and the PCConnUtil mirror, then the isOk2Call layer,
 * config and frequency checks. Last, isByBinder picks EventTransfer or the local
 * EventReportManager. Data events marked as batch are stored in BatchParamConfig before those
 * checks.
 */
package com.vivo.vcodeimpl;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.v5.webkit.WebView;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.process.KillProcessDispatcher;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.BatchParamConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.event.EventTriggerListener;
import com.vivo.vcodeimpl.event.account.AccountEventRecorder;
import com.vivo.vcodeimpl.event.trigger.EventTriggerListenerFactory;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;
import com.vivo.vcodeimpl.log.AppLogger;
import com.vivo.vcodeimpl.frequency.FrequencyLimiter;
import com.vivo.vcodeimpl.webview.AndroidWebViewRegistrar;
import com.vivo.vcodeimpl.webview.V5WebViewRegistrar;
import com.vivo.vcodetransfer.EventTransfer;

import java.util.Map;

/**
 * The {@link TrackerImpl} class is an implementation of the ITracker interface. It is a
 * singleton class which provides various methods for tracking events and reporting them.
 */
@Keep
public final class TrackerImpl implements ITracker {
    private static final String TAG = RuleUtil.genTag(TrackerImpl.class);

    /**
     * This method is not yet implemented and is just an empty stub.
     */
    @Override
    public void setUserTag(String tag) {
    }

    /**
     * Set by the constructor, so getInstance returns null until a TrackerImpl has been built, and
     * a later construction replaces the earlier one.
     */
    private static TrackerImpl sInstance;

    /**
     * {@link EventTriggerListener}
     */
    private final EventTriggerListener mEventTriggerListener;

    public static TrackerImpl getInstance() {
        return sInstance;
    }

    /**
     * 是否使用binder接口
     */
    private static boolean isByBinder(ModuleInfo module) {
        // Returns false for the AIE package whatever the module is. Otherwise it returns true for
        // module type 2 or for registry layers 1 to 3. For example, a type 1 module at layer 2
        // goes through EventTransfer, and a type 1 module at layer 0 stays local.
        if (SystemUtil.isAIEPackage(TrackerConfigImpl.getInstance().getContext())) {
            return false;
        } else {
            if (module.getType() == 2) {
                return true;
            }
            int layer = ModuleRegistry.getModuleLayer(module.getModuleId());
            return layer == 1 || layer == 2 || layer == 3;
        }
    }


    /**
     * Publishes this object as the shared instance and caches the listener once. The factory may
     * return null, which each event method checks before notifying.
     */
    public TrackerImpl() {
        sInstance = this;
        mEventTriggerListener = EventTriggerListenerFactory.getListener();
    }

    @Override
    public void manualReport() {
        EventReportManager.getInstance().manualReport();
    }

    @Override
    public void onExit() {
        EventReportManager.getInstance().onExit();
    }

    @Override
    public void onKillProcess() {
        // Unlike the event methods, this method and the pause, resume and account methods do
        // nothing while the tracker is disabled.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        LogUtil.d(TAG, "onKillProcess");
        KillProcessDispatcher.getInstance().onKillProcess();
    }

    @Override
    public void onPause(Context context, long startTime, long endTime) {
        // The report manager is told first. The duration is closed only when activity auto-stat is
        // on, and startTime and endTime are passed through unchanged.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || context == null) {
            return;
        }
        EventReportManager.getInstance().onPause();
        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            DurationEvent.getInstance().end(startTime, endTime);
        }
    }

    @Override
    public void onPause(ComponentName componentName, long startTime, long endTime) {
        // Same as the Context overload; only the null check differs.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || componentName == null) {
            return;
        }
        EventReportManager.getInstance().onPause();
        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            DurationEvent.getInstance().end(startTime, endTime);
        }
    }

    @Override
    public void onResume(Context context, long startTime, long endTime) {
        // Counterpart of onPause: it notifies the report manager and, when auto-stat is on, opens
        // the duration with the given times.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || context == null) {
            return;
        }
        EventReportManager.getInstance().onResume();
        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            DurationEvent.getInstance().begin(startTime, endTime);
        }
    }

    @Override
    public void onResume(ComponentName componentName, long startTime, long endTime) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || componentName == null) {
            return;
        }
        EventReportManager.getInstance().onResume();
        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            DurationEvent.getInstance().begin(startTime, endTime);
        }
    }

    @Override
    public void registerWebview(android.webkit.WebView webView) {

        // A new registrar is created for each call, so this class keeps no record of registered
        // views.
        new AndroidWebViewRegistrar().register(webView);
    }

    @Override
    public void registerWebView(WebView webView) {
        new V5WebViewRegistrar().register(webView);
    }

    @Override
    public void onSingleEvent(SingleEvent event) {
        // The event is dereferenced here without a null check, so callers must pass a non-null
        // event.
        AppLogger.debug(TAG, "onSingleEvent in " + event.getEventId());
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(event.getModuleId());
        // An unregistered module is logged and dropped before any quality count, listener call or
        // mirror. In inner test mode the log also shows whether this is the AIE main process.
        if (moduleInfo == null) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.e(TAG, " moduleId " + event.getModuleId() + " invalid and is main " + SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext()));
            }
            LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }
        // The quality count, the trigger listener and the PCConnUtil mirror run before isOk2Call,
        // so they also see events the frequency limit later rejects.
        QualityEventReporter.getInstance().onEventCalled(event.getModuleId(), event.getEventId());
        if (mEventTriggerListener != null) {
            // 事件监听
            mEventTriggerListener.onEventTriggered(event.getEventId());
        }
        PCConnUtil.singleReport(event, 0, null);
        if (!isOk2Call(event.getModuleId(), event.getEventId(), event.getParams())) {
            return;
        }
        // Returning after EventTransfer keeps the event from also being queued by the local
        // EventReportManager.
        if (isByBinder(moduleInfo)) {
            LogUtil.d(TAG, "use binder");
            EventTransfer.getInstance().singleEvent(event.getModuleId(), event.getEventId(), event.getStartTime(), event.getDuration(), event.getAllParams());
            return;
        }
        EventReportManager.getInstance().onSingleEvent(moduleInfo, event);
    }

    @Override
    public void onDataEvent(DataEvent event) {
        // Same pipeline as onSingleEvent, but with no debug log on entry.
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(event.getModuleId());
        if (moduleInfo == null) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.e(TAG, " moduleId " + event.getModuleId() + " invalid and is main " + SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext()));
            }
            LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }
        QualityEventReporter.getInstance().onEventCalled(event.getModuleId(), event.getEventId());
        if (mEventTriggerListener != null) {
            // 事件监听
            mEventTriggerListener.onEventTriggered(event.getEventId());
        }
        PCConnUtil.dataReport(event, 0, null);
        // Batch data events are stored and returned before isOk2Call, so they are neither
        // frequency-limited nor routed by isByBinder here.
        if (BatchParamConfig.getInstance().isBatch(event.getParams())) {
            BatchParamConfig.getInstance().addBatchEvent(event);
            return;
        }
        if (!isOk2Call(event.getModuleId(), event.getEventId(), event.getParams())) {
            return;
        }
        if (isByBinder(moduleInfo)) {
            LogUtil.d(TAG, "use binder");
            // getData() is read twice, for the payload and its length, so it must be non-null on
            // this path.
            EventTransfer.getInstance().dataEvent(event.getModuleId(), event.getEventId(), event.getFileName(), event.getData(), event.getData().length);
            return;
        }
        EventReportManager.getInstance().onDataEvent(moduleInfo, event);
    }

    @Override
    public void onTraceEvent(TraceEvent event) {
        // On the EventTransfer path only the pierce params and params are forwarded, along with
        // the module and event ids.
        AppLogger.debug(TAG, "onTraceEvent in " + event.getEventId());
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(event.getModuleId());
        if (moduleInfo == null) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.e(TAG, " moduleId " + event.getModuleId() + " invalid and is main " + SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext()));
            }
            LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }
        QualityEventReporter.getInstance().onEventCalled(event.getModuleId(), event.getEventId());
        if (mEventTriggerListener != null) {
            // 事件监听
            mEventTriggerListener.onEventTriggered(event.getEventId());
        }
        PCConnUtil.traceReport(event, 0, null);
        if (!isOk2Call(event.getModuleId(), event.getEventId(), event.getParams())) {
            return;
        }
        if (isByBinder(moduleInfo)) {
            LogUtil.d(TAG, "use binder");
            EventTransfer.getInstance().traceEvent(event.getModuleId(), event.getEventId(), event.getPierceParams(), event.getParams());
            return;
        }
        EventReportManager.getInstance().onTraceEvent(moduleInfo, event);
    }

    @Override
    public void onAccountSignIn(String id, int tag, long regTime, long start, long end) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        // Sign-in and sign-out are recorded only when the tracker is enabled.
        AccountEventRecorder.getInstance().signIn(id, tag, regTime, start, end);
    }

    @Override
    public void onAccountSignOut(long regTime, long start, long end) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        AccountEventRecorder.getInstance().signOut(regTime, start, end);
    }

    // 验证moduleid合法性及频控
    private static boolean isOk2Call(String moduleId, String eventId, Map<String, String> param) {
        // Checks run in order. Layer 0 is rejected, and so is a module without a loaded config.
        // Batch and quality events then pass without using quota. Everything else must acquire a
        // slot under the module's configured frequency.
        if (ModuleRegistry.getModuleLayer(moduleId) == 0) {
            LogUtil.e(TAG, "illegal moduleId, plz check your meta-data!");
            return false;
        }
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "isOk2Call config is NULL!");
            return false;
        }
        // 批量事件和质量类事件不做频控处理
        if (BatchParamConfig.getInstance().isBatch(param) || CommonEventUtil.isQualityEvent(eventId)) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.d(TAG, " event is batch");
            }
            return true;
        }
        int frequency = FrequencyLimiter.getInstance().tryAcquire(moduleId, config.getModule().getFrq());
        // A negative result means the quota is used up. The call is logged, reported to the
        // quality reporter with code 7 and the event id, and the event is dropped.
        if (frequency < 0) {
            LogUtil.e(TAG, "apiCall, " + moduleId + " too frequently, return");
            // 频控则上报
            QualityEventReporter.getInstance().reportException(moduleId, 7, eventId);
            return false;
        }
        return true;
    }
}
