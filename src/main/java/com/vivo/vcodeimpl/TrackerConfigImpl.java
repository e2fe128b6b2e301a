/*
 * Keeps the tracker's runtime settings and starts the tracking components in a fixed order. The
 * settings are the enabled, screen, power-saving and activity-duration flags, the first-launch
 * events and the session timeout. The constructor publishes each new instance as the one
 * getInstance returns, so getInstance is null until an instance is built. init prepares storage
 * and the process state, then loads config and modules, then starts the report, duration, quality
 * and monitor components, and finally calls ConfigLoader. initByComponent adds one further module
 * after checking it is valid and not a duplicate.
 */
package com.vivo.vcodeimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodeimpl.config.ConfigLoader;
import com.vivo.vcodeimpl.config.ConfigInitializer;
import com.vivo.vcodeimpl.config.storage.ProcessNameStore;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.date.DateManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.trigger.FirstLaunchConfigListener;
import com.vivo.vcodeimpl.event.trigger.EventTriggerListenerFactory;
import com.vivo.vcodeimpl.event.exception.VCodeUncaughtExceptionHandler;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;
import com.vivo.vcodeimpl.monitor.MonitorManager;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.context.ContextInitializer;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.security.SecUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Tracker config impl.
 *
 */
@Keep
public final class TrackerConfigImpl implements ITrackerConfig {
    private static final String TAG = RuleUtil.genTag(TrackerConfigImpl.class);
    /**
     * Set by the constructor; a later construction replaces the earlier instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static TrackerConfigImpl sInstance;
    private final Context mContext;
    private final String mModuleId;
    private final FirstLaunchConfigListener mFirstLaunchConfigListener;
    /**
     * Defaults to on; it also gates isActivityDurationAutoStatEnabled.
     */
    private volatile boolean mTrackerEnabled = true;
    private volatile boolean mPowerSavingEnabled = false;
    private volatile boolean mScreenEnabled = false;
    private volatile boolean mActivityDurationAutoStat = false;

    private ArrayList<String> mFirstLaunchEvent;
    private long mSessionTimeoutMillis = 30 * 1000L;

    public TrackerConfigImpl(Context context) {
        sInstance = this;
        mContext = context;
        mModuleId = ModuleUtil.getMyModuleId(context);
        mFirstLaunchConfigListener = EventTriggerListenerFactory.create();
    }

    public static TrackerConfigImpl getInstance() {
        return sInstance;
    }

    private boolean isBitSet(int n, int i) {
        // For non-negative n, this tests bit i. For example, with n = 6 (binary 110), i = 1 gives
        // 6 >> 1 = 3, and 3 % 2 = 1, so true; i = 0 gives 6 % 2 = 0, so false.
        return ((n >> i) % 2) == 1;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public ArrayList<String> getFirstLaunchEvent() {
        return mFirstLaunchEvent;
    }

    public String getModuleId() {
        return mModuleId;
    }

    @Override
    public long getSessionTimeoutMillis() {
        return mSessionTimeoutMillis;
    }

    @Override
    public void init(long appId, long deviceId, Context context) {
        TraceUtil.begin(TAG, "init");
        long startTime = System.currentTimeMillis();
        // initialize mmkv
        if (SystemUtil.isMemoryOptimization(context)) {
            MMKV.initialize(context);
            MMKV.setLogLevel(MMKVLogLevel.LevelError);

            // An empty stored name stores the current process name and marks it as original. A
            // stored name equal to the current one is also marked. A different stored name leaves
            // the mark unset.
            String processName = ProcessNameStore.getInstance().getStoredProcessName(context);
            if (TextUtils.isEmpty(processName)) {
                ProcessNameStore.getInstance().saveProcessName(context, SystemUtil.getProcessName(context));
                SystemUtil.setUseOriginal(true);
            } else if (processName.equals(SystemUtil.getProcessName(context))) {
                SystemUtil.setUseOriginal(true);
            }
        } else {
            // Without memory optimization, MMKV is not initialized and the process state comes
            // from checkProcess instead.
            SystemUtil.checkProcess(context);
        }

        // init config
        ConfigInitializer.getInstance().initConfig(context, true);
        // init vcode crash report
        VCodeUncaughtExceptionHandler.getInstance().init();
        // load modules
        long start = System.currentTimeMillis();
        // Module loading is timed on its own, and the result is logged as "moduleId init cost".
        ModuleRegistry.load();
        LogUtil.i(TAG, "moduleId init cost = " + (System.currentTimeMillis() - start));
        FuseManager.getInstance().init();
        DateManager.getInstance().startDateCheck();
        SecUtils.init();
        IdentifierManager.getInstance().init(context);

        // init common params
        CommonParams.init(appId, deviceId);

        ContextInitializer.init(context);

        start = System.currentTimeMillis();
        EventReportManager.getInstance().init();
        LogUtil.i(TAG, "core init cost = " + (System.currentTimeMillis() - start));

        // init duration
        DurationEvent.getInstance().init();

        QualityEventReporter.getInstance().start();

        MonitorManager.getInstance().start();

        LogUtil.i(TAG, "init cost = " + (System.currentTimeMillis() - startTime));

        // Runs after the "init cost" log, so its time is not counted in that figure.
        ConfigLoader.getInstance().load(context);
        TraceUtil.end(TAG, "init");
    }

    @Override
    public void initByComponent(ModuleInfo moduleInfo) {
        // Rejects a null module, an illegal module id, or an empty version code, logging an error
        // and registering nothing.
        if (moduleInfo == null || !RuleUtil.isLegalModuleId(moduleInfo.getModuleId()) || TextUtils.isEmpty(moduleInfo.getVersionCode())) {
            LogUtil.e(TAG, "VCode core init module error! moduleInfo invalid!");
            return;
        }
        // Modules of type 2 are refused before the duplicate check.
        if (moduleInfo.getType() == 2) {
            LogUtil.e(TAG, "vcode sdk not support no-net sdk yet!");
            return;
        }

        // A module id already held by ModuleRegistry is skipped, so calling this twice for one
        // module does not initialize it again.
        if (ModuleRegistry.getModuleIds() != null && ModuleRegistry.getModuleIds().contains(moduleInfo.getModuleId())) {
            LogUtil.i(TAG, "module " + moduleInfo.getModuleId() + " has init before!");
            return;
        }

        EventReportManager.getInstance().initModule(moduleInfo);
    }

    @Override
    public boolean isActivityDurationAutoStatEnabled() {
        // Returns true only while auto-stat is requested and the tracker is enabled; disabling the
        // tracker turns it off without clearing the request.
        return mActivityDurationAutoStat && mTrackerEnabled;
    }

    @Override
    public boolean isFused() {
        return FuseManager.getInstance().isFusing();
    }

    @Override
    public boolean isPowerSavingEnabled() {
        if (mPowerSavingEnabled) {
            LogUtil.d(TAG, "isPowerSavingEnabled:true");
        }
        return mPowerSavingEnabled;
    }

    @Override
    public boolean isScreenEnabled() {
        if (mScreenEnabled) {
            LogUtil.d(TAG, "mScreenEnabled:true");
        }
        return mScreenEnabled;
    }

    @Override
    public boolean isTrackerEnabled() {
        if (!mTrackerEnabled) {
            LogUtil.d(TAG, "isTrackerEnabled:false");
        }
        return mTrackerEnabled;
    }

    @Override
    public void setActivityDurationAutoStat(boolean activityDurationAutoStat) {
        mActivityDurationAutoStat = activityDurationAutoStat;
    }

    @Override
    public void setFirstLaunchEvent(ArrayList<String> event) {
        // A null or empty list only logs a warning and keeps the previous events. Otherwise the
        // listener is told first, and then the list is stored.
        if (event != null && event.size() > 0) {
            if (mFirstLaunchConfigListener != null) {
                mFirstLaunchConfigListener.onFirstLaunchEvent(event);
            }
            mFirstLaunchEvent = event;
        } else {
            LogUtil.w(TAG, "setFirstLaunchEvent invalid params");
        }
    }

    @Override
    public void setIdentifier(Map<String, Integer> identifierMap) {
        SystemUtil.setIdentifier(identifierMap);
    }

    @Override
    public void setPowerModule(int powerModule) {
        // Bit 0 sets the screen flag and bit 1 sets power saving. For example, 3 turns both on, 2
        // turns on power saving only, and 0 turns both off.
        mScreenEnabled = isBitSet(powerModule, 0);
        mPowerSavingEnabled = isBitSet(powerModule, 1);
    }

    @Override
    public void setSessionTimeoutMillis(long sessionTimeoutMillis) {
        mSessionTimeoutMillis = sessionTimeoutMillis;
    }

    @Override
    public void setTrackerEnable(boolean trackerEnable) {
        mTrackerEnabled = trackerEnable;
    }
}
