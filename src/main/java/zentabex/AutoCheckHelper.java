/*
 * Schedules a delayed upgrade check for the earbud whose attributes were most recently stored,
 * triggered by a Wi-Fi connection, power connection or an earbud CONNECTED state event. Each
 * trigger calls scheduleCheck, which posts a single delayed message to a background handler
 * thread. handleMessage then runs doCheckUpgrade, which reads the saved MAC from shared
 * preferences and starts a check, guarded by the checking flag and a 15-second timeout that clears
 * it. Status events carrying attributes reported by the earbud overwrite the stored attributes as
 * JSON. Receivers and event subscriptions are registered only when DeviceModeUtil.isOversea()
 * returns false.
 */
package zentabex;

import app.event.StatusEvent;
import app.event.StateEvent;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import earphone.AppForegroundUtil;
import earphone.Logger;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudStatus;

import org.greenrobot.eventbus.Subscribe;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util2.TwsLog;
import app.util2.SystemPropertiesUtils;

import app.util3.NetworkUtils2;

import state.ConnectionState2;
import device.DeviceModeUtil;
import event.bus.EventBusUtils;

public class AutoCheckHelper implements Handler.Callback {

    /**
     * Upper bound in milliseconds on how long the checking flag stays set; checkTimeout clears it
     * once this elapses.
     */
    private static final int MAX_CHECK_TIME = 15 * 1000;
    private static final int DO_CHECK_MESSAGE = 1;
    private static final int CFG_DELAY_TIME = 5 * 60 * 1000; // 线上延迟5分钟
    private static final int CFG_DAILY_REQUEST_INTERVAL = 60 * 1000;
    /**
     * In Bluetooth test mode the 60,000 ms base plus a random 0–119,999 ms puts a check between 60
     * s and just under 180 s after the trigger.
     */
    private static final int VIVO_TEST_DAILY_REQUEST_RANDOM_INTERVAL = 120 * 1000;
    private static final int CFG_DAILY_REQUEST_RANDOM_INTERVAL = 5 * 60 * 1000;
    private static final String TAG = "AutoCheckHelper";
    private static final String TWS_LOCAL_BROADCAST = "com.android.vivo.tws.vivotws.permission.TWS_LOCAL_BROADCAST";
    private static final String LATEST_OFFLINE_ATTR = "LATEST_OFFLINE_ATTR";
    /**
     * True while a check is in progress; set only in doCheckUpgrade and reset only through
     * cancelCheck.
     */
    private AtomicBoolean checking = new AtomicBoolean();
    private Handler handler;
    private Context context;
    private int batteryLevel = 0;
    /**
     * Posted with each started check so that a check that never ends does not leave checking stuck
     * at true.
     */
    private Runnable checkTimeout = new Runnable() {
        @Override
        public void run() {
            AutoCheckHelper.this.cancelCheck();
        }
    };

    public AutoCheckHelper(Context context) {
        this.context = context;
        // All check messages and timeouts run on this dedicated thread, so handleMessage and
        // checkTimeout execute one after another there.
        HandlerThread thread = new HandlerThread("EarphoneSmartUpgrade");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        // When this branch is skipped, nothing registers a trigger, so no check is ever scheduled.
        if (!DeviceModeUtil.isOversea()) {
            registerReceivers();
            EventBusUtils.registerIfNeeded(this);
        }
    }

    private void scheduleCheck() {
        // Only one pending check at a time: further triggers while a message is queued neither
        // reset nor extend the delay, so Wi-Fi followed by power connection a minute later still
        // yields one check at the first timer.
        if (!handler.hasMessages(DO_CHECK_MESSAGE)) {
            Random random = new Random();
            int randomInterval;
            int interval;
            if (SystemPropertiesUtils.isBluetoothTestMode()) {
                interval = CFG_DAILY_REQUEST_INTERVAL;
                randomInterval = random.nextInt(VIVO_TEST_DAILY_REQUEST_RANDOM_INTERVAL);
            } else {
                interval = CFG_DELAY_TIME;
                // Normal mode uses the 300,000 ms base plus a random 0–299,999 ms, giving between
                // 5 and just under 10 minutes.
                randomInterval = random.nextInt(CFG_DAILY_REQUEST_RANDOM_INTERVAL);
            }

            int requestInterval = interval + randomInterval;
            handler.sendEmptyMessageDelayed(DO_CHECK_MESSAGE, requestInterval);
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        // The permission argument limits delivery to broadcasters holding that permission.
        context.registerReceiver(receiver, intentFilter, TWS_LOCAL_BROADCAST, null);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Falls back to 0 when the intent has no level extra.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            } else {
                handleAction(action);
            }
        }
    };

    private void handleAction(String action) {
        TwsLog.info(TAG, "checkUpgrade action: " + action);
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                if (isWifiConnected()) {
                    TwsLog.info(TAG, "WIFI_CONNECTED");
                    scheduleCheck();
                } else {
                    // Losing Wi-Fi drops a queued check; a check already started keeps running
                    // until it is cancelled or times out.
                    handler.removeMessages(DO_CHECK_MESSAGE);
                }
                break;
            case Intent.ACTION_POWER_CONNECTED:
                TwsLog.info(TAG, "ACTION_POWER_CONNECTED");
                scheduleCheck();
                break;
        }
    }

    private void doCheckUpgrade() {
        VivoAdapterService vivoadapterservice = VivoAdapterService.getInstance();
        // A missing service instance and a running upgrade screen both end here, although the log
        // only says "in foreground".
        if (vivoadapterservice != null && !AppForegroundUtil.isUpgradeActivityRunning(context)) {
            String macAddress = getLatestOfflineMac();
            // A null or malformed MAC, from nothing saved or a parse failure, fails this test, and
            // no check starts.
            boolean validBleAddress = BluetoothAdapter.checkBluetoothAddress(macAddress);
            if (validBleAddress) {
                // Starts a check only when none is running; a trigger during a running check is
                // dropped, not queued.
                if (checking.compareAndSet(false, true)) {
                    // Clears any earlier timeout before arming a fresh 15-second one.
                    handler.removeCallbacks(checkTimeout);
                    handler.postDelayed(checkTimeout, MAX_CHECK_TIME);
                    Logger.d(true, TAG, "doCheckUpgrade", "check " + isChecking());
                    vivoadapterservice.getUpgradeManager().check(macAddress);
                }
            }
        } else {
            Logger.d(true, TAG, "doCheckUpgrade", "in foreground");
        }
    }

    private String getLatestOfflineMac() {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("earbud_attr_sp",
                Context.MODE_PRIVATE);
        // Gson parses the empty default to null, so with nothing saved this method returns null.
        String attrInfo = sharedPreferences.getString(LATEST_OFFLINE_ATTR, "");
        try {
            EarbudAttr earbudAttr = new Gson().fromJson(attrInfo, EarbudAttr.class);
            if (earbudAttr != null) {
                return earbudAttr.getMac();
            }
        } catch (Exception e) {
            // Malformed stored JSON lands here and the method returns null.
            Logger.e(true, TAG, "getLatestOfflineDevice", "format attr error", e);
        }
        return null;
    }

    public boolean isChecking() {
        return checking.get();
    }

    private boolean isWifiConnected() {
        return NetworkUtils2.isWifi(context.getApplicationContext());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DO_CHECK_MESSAGE:
                doCheckUpgrade();
                break;
        }
        // Returning false lets the Handler's own handleMessage run too; with a plain Handler that
        // does nothing.
        return false;
    }

    /**
     * Returns true only if a check was running and this call ended it, and false if it was already
     * idle.
     */
    public boolean cancelCheck() {
        handler.removeCallbacks(checkTimeout);
        return checking.compareAndSet(true, false);
    }

    @Subscribe
    public void onEarbudConnectionEvent(StateEvent event) {
        Logger.d(true, TAG, "onEarbudConnectionEvent", event.toString());
        // Only CONNECTED schedules a check; other states leave any pending check untouched.
        if (event.getState() == ConnectionState2.CONNECTED) {
            scheduleCheck();
        }
    }

    @Subscribe
    public void onEarbudStatusEvent(StatusEvent event) {
        EarbudStatus earbudStatus = event.getStatus();
        Logger.d(true, TAG, "onEarbudStatusEvent", event.getType());
        if (earbudStatus != null) {
            // Only attributes reported by the earbud itself are stored, each overwriting the last,
            // so the check targets the most recently reported earbud.
            if (earbudStatus.getInfoFromEarBud() && earbudStatus.getAttr() != null) {
                saveLatestOfflineAttr(earbudStatus.getAttr());
            }
        }
    }

    private void saveLatestOfflineAttr(EarbudAttr attr) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("earbud_attr_sp",
                Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later reads through SharedPreferences already
        // see the new value in memory.
        sharedPreferences.edit().putString(LATEST_OFFLINE_ATTR, new Gson().toJson(attr)).apply();
    }
}
