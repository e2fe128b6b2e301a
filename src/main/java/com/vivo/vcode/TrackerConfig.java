/*
 * Holds the SDK's process-wide tracking settings in static fields and forwards each change to the
 * tracker component supplied by ComponentProvider. init does its work only on the first call per
 * process. It records the module id and starts logging on the calling thread, then queues a
 * TaskDispatcher task. That task sets up the direct-boot context and the component, and replays
 * the stored switches, power mask and identifier map into the component before calling its init.
 * Each setter updates its static field first and then queues its own task that pushes the value to
 * the component if one exists, so values set before init can still be replayed by init's task.
 */
package com.vivo.vcode;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.exception.ExceptionMonitor;
import com.vivo.vcode.fbe.DirectBootCompat;
import com.vivo.vcode.impl.component.ComponentProvider;
import com.vivo.vcode.impl.page.PageTracker;
import com.vivo.vcode.impl.transfer.NativeTransfer;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.task.TaskDispatcher;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogCtrl;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodeimpl.core.BatchParamConfig;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.ListUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Vcode配置类
 */
@Keep
public final class TrackerConfig {

    // 模块日志类型，0代表关闭
    public static final byte MODE_SCREEN = 0x0001;          // 屏幕日志
    /**
     * MODE_POWER is 1 << 1 = 2, bit 1, beside MODE_SCREEN's bit 0. Passing MODE_SCREEN |
     * MODE_POWER = 3 to setPowerModule turns on both isScreenEnabled and isPowerSavingEnabled.
     */
    public static final byte MODE_POWER = 0x0001 << 0x0001; // 耗电日志

    private static final String TAG = RuleUtil.genTag(TrackerConfig.class);

    /**
     * 保存Module-Identifier信息
     * 用于sdk数据采集投放所用到的标识类型
     */
    private final static Map<String, Integer> sIdentifierMap
            = new ConcurrentHashMap<>(1);
    /**
     * Bit mask read by isScreenEnabled and isPowerSavingEnabled; the default 0 leaves both off.
     */
    private static int sPowerModule = 0x0000;
    /**
     * Default used until setTrackerEnable runs; init's task replays whatever value is here at that
     * moment.
     */
    private static boolean sTrackerEnabled = true;
    /**
     * Changed only through setActivityDurationAutoStat, which skips unchanged values; init's task
     * replays it.
     */
    private static boolean sActivityDurationAutoStat = false;
    /**
     * Null when ModuleUtil finds no module id for the app; init only logs that case and still
     * passes the null on to PageTracker and NativeTransfer.
     */
    private static String sModuleId;
    /**
     * Null until setFirstLaunchEvent accepts a list; it then holds the caller's list itself.
     */
    private static ArrayList<String> sFirstLaunchEvent;
    /**
     * 30 * 1000 = 30000 ms by default. init's task does not replay this value; it is read back
     * through getSessionTimeoutMillis.
     */
    private static long sSessionTimeoutMillis = 30 * 1000L;
    /**
     * Flipped to true by the first init call before that call's work is done, so a later check
     * sees init as started while its queued task may still be pending.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    private TrackerConfig() {
    }

    /**
     * Returns null until a valid list has been set.
     */
    public static ArrayList<String> getFirstLaunchEvent() {
        return sFirstLaunchEvent;
    }

    static String getModuleId() {
        return sModuleId;
    }

    public static long getSessionTimeoutMillis() {
        return sSessionTimeoutMillis;
    }

    /**
     * Sets up the SDK once. Part of the work runs on the caller and part in a queued task, and the
     * method returns without waiting for that task.
     */
    public static void init(final Application application, final boolean isTest) {
        // compareAndSet lets exactly one caller through even when threads race; every later call
        // only logs.
        if (isInit.compareAndSet(false, true)) {
            // The module id is read first, and LogCtrl is set up before the first LogUtil call
            // that follows.
            sModuleId = ModuleUtil.getMyModuleId(application);
            // 预先初始化LogUtil
            LogCtrl.init(application);
            if (null == sModuleId) {
                LogUtil.i(TAG, "self-app moduleId not defined");
            }
            // Logged by the task and passed as both version arguments to component.init.
            final long versionCode = 28003L;
            // Component setup runs off the calling thread; the PageTracker, NativeTransfer and
            // ExceptionMonitor steps below run on the caller without waiting for it.
            TaskDispatcher.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // init for fbe
                    DirectBootCompat.appContextInit(application);
                    // The component gets the context from DirectBootCompat after appContextInit,
                    // not the application passed in.
                    Context context = DirectBootCompat.getGlobalContext();
                    LogUtil.i(TAG, "init sdk :" + versionCode);
                    ComponentProvider.init(context);
                    ITrackerConfig component =
                            ComponentProvider.getTrackerConfig();
                    // With no component, the settings stay only in these static fields.
                    if (null != component) {
                        // Stored settings are pushed before component.init, so the component
                        // starts with values set before init. The identifier map is skipped when
                        // it is empty.
                        component.setTrackerEnable(sTrackerEnabled);
                        component.setPowerModule(sPowerModule);
                        component.setActivityDurationAutoStat(sActivityDurationAutoStat);
                        if (!ListUtils.isEmpty(sIdentifierMap)) {
                            component.setIdentifier(sIdentifierMap);
                        }
                        component.init(
                                versionCode,
                                versionCode,
                                context);
                    }
                }
            });
            if (application instanceof Application) {
                PageTracker.getInstance().init(application, sModuleId);
            }
            // Gets the possibly null module id and the isTest flag unchanged.
            NativeTransfer.init(sModuleId, isTest);
            ExceptionMonitor.init(application);
        } else {
            LogUtil.i(TAG, "has already init! not init again!");
        }
    }

    /**
     * Passes a ModuleInfo to the component. If init has not started, it runs init first so that
     * init's own task is queued ahead of this one.
     */
    public static void initByComponent(final Application context, final boolean isTest, final ModuleInfo moduleInfo) {
        if (!isInit.get()) {
            LogUtil.i(TAG, "vcode not init yet, init vcode first!");
            init(context, isTest);
        }
        // The component is fetched inside the task, so a null component just skips the call.
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig component =
                        ComponentProvider.getTrackerConfig();
                if (null != component) {
                    component.initByComponent(moduleInfo);
                }
            }
        });
    }

    public static boolean isPowerSavingEnabled() {
        // Reads bit 1 of sPowerModule. For 2, 2 >> 1 = 1 and 1 % 2 = 1, giving true; for 1, 1 >> 1
        // = 0, giving false. A negative mask stays negative after the shift, so its remainder is 0
        // or -1 and the result is false.
        return ((sPowerModule >> 0x0001) % 0x0002) == 0x0001;
    }

    public static boolean isScreenEnabled() {
        // Reads bit 0. For 3, 3 % 2 = 1, giving true; for 2, 2 % 2 = 0, giving false. A negative
        // mask gives 0 or -1 and so false.
        return (sPowerModule % 0x0002) == 0x0001;
    }

    public static boolean isTrackerEnabled() {
        return sTrackerEnabled;
    }

    /**
     * 设置页面驻留时间是否开启统计
     */
    public static void setActivityDurationAutoStat(final boolean enabled) {
        // Only a real change is stored and dispatched; setting the current value again queues
        // nothing.
        if (sActivityDurationAutoStat != enabled) {
            sActivityDurationAutoStat = enabled;
            TaskDispatcher.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ITrackerConfig component =
                            ComponentProvider.getTrackerConfig();
                    if (null != component) {
                        component.setActivityDurationAutoStat(enabled);
                    }
                }
            });
        }
    }

    /**
     * 设置批次参数
     */
    public static void setBatchParam(int key, int size) {
        // Delegates to the BatchParamConfig singleton with no check on key or size.
        BatchParamConfig.getInstance().setBatchParam(key, size);
    }

    public static void setCustomIdentifier(String did, String emmcId, String oaid, String vaid, String aaid,
                                           String guid, String udid, String sn) {
        // did and emmcId go to CommonParams, the five ids from oaid to udid go to
        // IdentifierManager with the flag true, and sn goes to SystemUtil. Nothing is validated
        // here.
        CommonParams.setDid(did);
        CommonParams.setEmmcId(emmcId);
        IdentifierManager.getInstance().setCustomIdentifier(true, oaid, vaid, aaid, guid, udid);
        SystemUtil.setSn(sn);
    }

    public static void setDebug() {
        TestUtil.setLogDebug();
    }

    public static void setFirstLaunchEvent(final ArrayList<String> eventIds) {
        // A null or empty list is logged and ignored, leaving any earlier list in place.
        if (null == eventIds || eventIds.size() < 1) {
            LogUtil.e(TAG, "setFirstLaunchEvent invalid params");
            return;
        }
        // One illegal id rejects the whole list, so nothing is stored or sent.
        for (String eventId : eventIds) {
            if (!RuleUtil.isLegalEventId(eventId)) {
                LogUtil.e(TAG, "setFirstLaunchEvent invalid eventId:" + eventId);
                return;
            }
        }

        // Stores the caller's list without copying, so the caller's later edits show through
        // getFirstLaunchEvent.
        sFirstLaunchEvent = eventIds;
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig component =
                        ComponentProvider.getTrackerConfig();
                if (null != component) {
                    component.setFirstLaunchEvent(eventIds);
                }
            }
        });
    }

    public static void setIdentifier(String moduleId, int identifier) {
        // Logged before validation, so rejected calls are logged too.
        LogUtil.d(TAG, moduleId + " identifier " + identifier);
        // A null or empty module id is rejected and the map is left unchanged.
        if (TextUtils.isEmpty(moduleId)) {
            LogUtil.e(TAG, " moduleId is null ");
            return;
        }
        // A repeated module id overwrites its earlier identifier. The map is concurrent because
        // queued tasks read it off the calling thread.
        sIdentifierMap.put(moduleId, identifier);
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig component =
                        ComponentProvider.getTrackerConfig();
                if (null != component) {
                    // The whole map is sent each time, not only the new entry.
                    component.setIdentifier(sIdentifierMap);
                }
            }
        });
    }

    public static void setOverSea() {
        SystemUtil.setOverSea();
    }

    /**
     * 设置用户行为模块
     */
    public static void setPowerModule(final int powerModule) {
        // Stored as given with no range check; the two check methods read only bits 0 and 1 of it.
        sPowerModule = powerModule;
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig component =
                        ComponentProvider.getTrackerConfig();
                if (null != component) {
                    component.setPowerModule(powerModule);
                }
            }
        });
    }

    /**
     * 设置会话过期时间，默认30秒
     */
    public static void setSessionTimeoutMillis(final long millis) {
        // Stored without checks, so zero or negative values reach the component unchanged.
        sSessionTimeoutMillis = millis;
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig component =
                        ComponentProvider.getTrackerConfig();
                if (null != component) {
                    component.setSessionTimeoutMillis(millis);
                }
            }
        });
    }

    public static void setTrackerEnable(final boolean enable) {
        // init's task also replays this field, so disabling tracking before init still reaches the
        // component when the task runs.
        sTrackerEnabled = enable;
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig component =
                        ComponentProvider.getTrackerConfig();
                if (null != component) {
                    component.setTrackerEnable(enable);
                }
            }
        });
    }

    public static void setVivoIdentifier() {
        SystemUtil.setVivoIdentifier();
    }


}
