/*
 * Runs background upgrades of the com.android.vivo.tws.vivotws package on its own HandlerThread.
 * observeOtaSetting starts it: when the global intelligent-installation setting reads "1", initSdk
 * registers a broadcast receiver and a daily alarm once. The setting is also watched, so later
 * changes retry that start through message 2 after a 10 s debounce. Power-connected, connectivity
 * and daily-alarm broadcasts post message 1 after a random delay, and message 1 runs checkUpgrade.
 * Check, download and install results come back through MobileDataController callbacks, and the
 * download outcome is posted on the event bus.
 */
package tws.upgrade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import app.upgrade3.ApkDownloadCallback;
import app.upgrade3.InstallListener;
import app.upgrade3.MobileDataController;
import app.upgrade3.UpgradeCheckCallback;
import app.upgrade3.UpgradeInfo;

import app.event.FlagEvent;

import app.util2.SystemPropertiesUtils;
import app.util2.TwsLog;

import app.util3.NetworkUtils2;

import event.bus.EventBusUtils;

public class TwsUpgradeManager implements Handler.Callback {

    private Context context;

    /**
     * Raw "level" extra from the last BATTERY_CHANGED broadcast; it stays 0 until one arrives,
     * which keeps isBatteryEnough false.
     */
    private int batteryLevel = 0;

    /**
     * Stays false if registration throws, so the next time the setting reads "1" initSdk tries
     * again.
     */
    private volatile boolean initialized = false;

    /**
     * True only after a download callback reports code 6; any other code resets it.
     */
    private volatile boolean upgradeDownloaded = false;

    /**
     * The install result is only logged; nothing else reacts to it.
     */
    private InstallListener upgradeCallback = new InstallListener() {
        @Override
        public void onInstall(String packageInfo, boolean install) {
            TwsLog.debug("TwsUpgradeManager", "onInstall " + " success:" + install);
        }
    };

    private Handler handler;

    private static TwsUpgradeManager instance;

    /**
     * handleMessage and the settings observer run on this thread's looper; getInstance makes sure
     * only one is created.
     */
    private TwsUpgradeManager(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("TwsUpgrade");
        thread.start();
        this.handler = new Handler(thread.getLooper(), this);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        String bluetoothTest = SystemPropertiesUtils.getProperty("persist.vendor.bluetooth.vivotest", "");
        boolean isBluetoothTest = bluetoothTest.equalsIgnoreCase("TRUE");
        String action = intent.getAction();
        switch (action) {
            case "android.intent.action.ACTION_POWER_CONNECTED":
                TwsLog.info("TwsUpgradeManager", "ACTION_POWER_CONNECTED");
                // The hasMessages guard makes a burst of broadcasts yield one pending check. In
                // test mode the delay is 30000 plus 0–29999 ms (30–60 s); otherwise it is 300000
                // plus 0–299999 ms (5–10 min).
                if (!handler.hasMessages(1)) {
                    int delay = 0;
                    Random random = new Random();
                    if (SystemPropertiesUtils.isBluetoothTestMode()) {
                        delay = random.nextInt(30000) + 30000;
                    } else {
                        delay = random.nextInt(300000) + 300000;
                    }
                    handler.sendEmptyMessageDelayed(1, delay);
                }
                return;
            // The daily alarm and connectivity changes share the same single pending check and
            // random delay.
            case "com.vivo.tws.per.day.check.upgrade":
            case "android.net.conn.CONNECTIVITY_CHANGE":
                TwsLog.debug("TwsUpgradeManager", "ACTION_CHECK_UPGRADE");
                if (!handler.hasMessages(1)) {
                    int delay = 0;
                    Random random = new Random();
                    if (SystemPropertiesUtils.isBluetoothTestMode()) {
                        delay = random.nextInt(30000) + 30000;
                    } else {
                        delay = random.nextInt(300000) + 300000;
                    }
                    handler.sendEmptyMessageDelayed(1, delay);
                }
                return;
            case "android.intent.action.BATTERY_CHANGED":
                // A missing extra reads as 0, which blocks upgrades until a real level arrives.
                batteryLevel = intent.getIntExtra("level", 0);
                return;
            default:
                return;
        }
    }

    /**
     * Gated by canUpgrade at the time the delayed message runs, not when the broadcast came in.
     */
    private void checkUpgrade() {
        boolean allow = canUpgrade();
        TwsLog.debug("TwsUpgradeManager", "doCheckUpgrade allow:" + allow);
        if (allow) {
            MobileDataController.getInstance(context).checkUpgrade("com.android.vivo.tws.vivotws", new UpgradeCheckCallback() {
                @Override
                public void onCheckUpgrade(int resultCode, UpgradeInfo upgradeInfo) {
                    int upgradeLevel;
                    String changeLog;
                    // A null upgradeInfo only changes the log line; it gives the placeholder text
                    // and level -1.
                    if (upgradeInfo != null) {
                        changeLog = upgradeInfo.getUpdateLog();
                        upgradeLevel = upgradeInfo.getLevel();
                    } else {
                        changeLog = "latest version";
                        upgradeLevel = -1;
                    }
                    TwsLog.debug("TwsUpgradeManager", "onCheckUpgrade code: "
                            + resultCode + ", upgrade info: " + changeLog + " level=" + upgradeLevel);
                    // Code 0 goes on to download; code 7 installs right away, but only with the
                    // screen off; any other code stops here.
                    if (resultCode != 0) {
                        if (resultCode != 7 || !isScreenOff()) {
                            return;
                        }
                        MobileDataController.getInstance(context).installApk("com.android.vivo.tws.vivotws",
                                upgradeCallback);
                        return;
                    } else if (!isNetworkAvailable()) {
                        return;
                    }
                    MobileDataController.getInstance(context).downloadApk("com.android.vivo.tws.vivotws",
                            new ApkDownloadCallback() {
                                @Override
                                public void onProgress(float progress) {
                                }

                                @Override
                                public void onApkDownload(int resultCode, String packageInfo) {
                                    // The flag is posted whatever the code, but an install starts
                                    // only on code 0 with the screen off.
                                    if (resultCode == 6) {
                                        upgradeDownloaded = true;
                                    } else {
                                        upgradeDownloaded = false;
                                    }
                                    reportUpgradeState();
                                    TwsLog.debug("TwsUpgradeManager", "onApkDownload code: " + resultCode);

                                    if (resultCode == 0 && isScreenOff()) {
                                        MobileDataController.getInstance(context)
                                                .installApk("com.android.vivo.tws.vivotws", upgradeCallback);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static TwsUpgradeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TwsUpgradeManager.class) {
                if (instance == null) {
                    instance = new TwsUpgradeManager(context);
                }
            }
        }
        return instance;
    }

    private boolean isOtaEnabled() {
        boolean isOtaEnabled = false;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            // Only the exact string "1" enables upgrades; an unset setting (null) or any other
            // value disables them.
            String otaState = Settings.Global.getString(resolver, "vivo_update_intelligent_installation");
            TwsLog.debug("TwsUpgradeManager", "getOtaState:  " + otaState);
            isOtaEnabled = "1".equals(otaState);
        }
        return isOtaEnabled;
    }

    private boolean canUpgrade() {
        // isOtaEnabled reads the setting again on every check, so turning it off stops upgrades
        // even though initSdk's receiver and alarm stay registered.
        return isBatteryEnough() && isNetworkAvailable() && isScreenOff() && isOtaEnabled();
    }

    /**
     * Called both from observeOtaSetting on the caller's thread and from message 2 on the upgrade
     * thread.
     */
    private void initSdk() {
        try {
            if (initialized) {
                TwsLog.debug("TwsUpgradeManager", "has been inited.");
                return;
            }
            registerUpgradeReceiver();
            scheduleDailyCheck();
            initialized = true;
            TwsLog.debug("TwsUpgradeManager", "tws upgrade init end");
        } catch (Exception e) {
            TwsLog.error("TwsUpgradeManager", "TwsUpgradeManager.initSdk failed");
        }
    }

    private boolean isBatteryEnough() {
        // The test is strict: a level of 31 passes and 30 fails.
        return batteryLevel > 30;
    }

    private boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        if (powerManager != null) {
            // An interactive device counts as screen on; if PowerManager is unavailable, the
            // screen is also treated as on, which blocks upgrades.
            return !powerManager.isInteractive();
        }
        return false;
    }

    private boolean isNetworkAvailable() {
        return NetworkUtils2.isWifi(context);
    }

    private void reportUpgradeState() {
        EventBusUtils.post(new FlagEvent().setFlag(upgradeDownloaded));
    }

    /**
     * Only senders holding the named permission can deliver to this receiver. Because
     * BATTERY_CHANGED is sticky, the current battery level is delivered as soon as the receiver is
     * registered.
     */
    private void registerUpgradeReceiver() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("com.vivo.tws.per.day.check.upgrade");
        context.registerReceiver(broadcastReceiver, filter, "com.android.vivo.tws.vivotws.permission.TWS_LOCAL_BROADCAST", null);
    }

    private void scheduleDailyCheck() {
        final String ACTION_PER_DAY_CHECK_UPGRADE = "com.vivo.tws.per.day.check.upgrade";
        Intent intent = new Intent(ACTION_PER_DAY_CHECK_UPGRADE);
        intent.setPackage("com.android.vivo.tws.vivotws");
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_NO_CREATE only looks up an existing matching PendingIntent, so any earlier
            // schedule is cancelled before a new one is set.
            PendingIntent noCreateIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (alarmManager != null) {
                if (noCreateIntent != null) {
                    alarmManager.cancel(noCreateIntent);
                }
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                long now = System.currentTimeMillis();

                Calendar calendarValue = Calendar.getInstance(TimeZone.getDefault());
                //生成一个00:10-03:58的随机时间
                int randomMin = new Random().nextInt(49) + 10;
                // The hour is 0–3 and the minute is 10–58.
                calendarValue.set(Calendar.HOUR_OF_DAY, new Random().nextInt(4));
                calendarValue.set(Calendar.MINUTE, randomMin);
                // Seconds and milliseconds are kept from the current time.
                calendarValue.set(Calendar.SECOND, calendarValue.get(Calendar.SECOND));
                calendarValue.set(Calendar.MILLISECOND, calendarValue.get(Calendar.MILLISECOND));

                // Example: at 14:00 with a target of 02:37, the delay is negative, so one day
                // (86400000 ms) is added and the first alarm fires at 02:37 tomorrow.
                long delay = calendarValue.getTimeInMillis() - now;
                if (delay < 0) {
                    delay += 86400000L;
                }
                // The alarm runs on elapsed time, so it repeats every 24 h from the first firing
                // and later clock or time-zone changes do not move it.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delay, AlarmManager.INTERVAL_DAY, sender);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsUpgradeManager", "Set per day check update alarm failed!", e);
        }
    }

    @Override
    public boolean handleMessage(Message msg){
        // Message 1 runs an upgrade check; message 2 re-reads the setting after a debounced
        // change.
        switch(msg.what){
            case 1:
                checkUpgrade();
                break;
            case 2:
                if (isOtaEnabled()) {
                    initSdk();
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; the base Handler's
        // version does nothing.
        return false;
    }

    /**
     * Each call registers another observer. Observers use the upgrade handler, so onChange runs on
     * that thread.
     */
    public void observeOtaSetting() {
        if (isOtaEnabled()) {
            initSdk();
        }
        Uri uri = Uri.withAppendedPath(Settings.Global.CONTENT_URI, "vivo_update_intelligent_installation");
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            resolver.registerContentObserver(uri, true, new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    TwsLog.debug("TwsUpgradeManager", "onChange selfChange: " + selfChange);
                    // Dropping a pending message 2 before reposting means a burst of changes
                    // triggers one recheck, 10 s after the last change.
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2);
                    }
                    handler.sendEmptyMessageDelayed(2, 10000);
                }
            });
        }
    }

    /**
     * upgradeDownloaded is volatile, so any thread sees the latest download outcome.
     */
    public boolean isUpgradeDownloaded() {
        return this.upgradeDownloaded;
    }
}
