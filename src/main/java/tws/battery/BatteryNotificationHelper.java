/*
 * Shows and dismisses low-battery notifications for Bluetooth earphones along two separate paths.
 * Platform battery-level and headset-connection broadcasts lead to a notification delayed by 500
 * ms, for devices whose name is in a fixed list or whose config device type is 2. Earbud status
 * events from the event bus lead to checkEarbudBattery for config type 1 devices, tracking left,
 * right and box levels. Both paths remember the level they last notified at, with -1 meaning none.
 * A warning therefore appears on the first drop to 15 or below, and afterwards only at exactly 15
 * or 5. Nothing arrives until register is called.
 */
package tws.battery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import event.bus.EventBusUtils;
import tws.config.TwsConfigManager;
import state.ConnectionState2;
import org.greenrobot.eventbus.Subscribe;
import earphone.Logger;
import app.event.StateEvent;
import app.event.StatusEvent;
import app.util3.BitFlags;
import app.util2.TwsLog;
import notification.TwsNotificationManager;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.TwsConfig;

import java.util.Arrays;

public class BatteryNotificationHelper {
    /**
     * handleBatteryLevelChanged matches a name as a substring of this list's joined text, so a
     * name that is part of an entry also qualifies.
     */
    private static final String[] WIRELESS_DEVICE_NAMES = new String[]{
            "vivo Wireless Sport", "vivo Wireless Audio", "iQOO Wireless Sport",
            "vivo Wireless Sport Lite", "DPD2136", "iQOO Wireless Active"};
    private static final String[] TWS_DEVICE_NAMES = new String[]{
            "vivo TWS 1", "vivo TWS Neo", "DPD2039", "DPD2039B",
            "vivo TWS 2", "vivo TWS 2e", "DPD2135A","vivo TWS Air"};

    private BatteryReceiver receiver = new BatteryReceiver();
    private Context context;
    /**
     * Address and level of the last broadcast-path notification; ("", -1) means none is
     * outstanding.
     */
    private Pair<String, Integer> lastNotified = new Pair<>("", -1);
    /**
     * Box level at the last box notification, or -1 when the next drop to 15 or below should count
     * as the first.
     */
    private int boxBattery = -1;
    /**
     * Created with Handler's no-argument constructor, so the helper must be built on a thread that
     * has a Looper.
     */
    private Handler handler = new BatteryMessageHandler();
    /**
     * Set when the user taps or dismisses the box notification. It suppresses further box warnings
     * until the shown box notification is cleared or the device disconnects.
     */
    private boolean cancelLowBatteryNotify = false;
    private int lastBattery = -1;
    /**
     * Earbud levels at the last earbud notification, or -1 when none is remembered; compared by
     * isFirstShowNotify and isBatteryChangedToLow.
     */
    private int lastRightBattery = -1;
    private int lastLeftBattery = -1;
    /**
     * True while a box notification is up; stops an earbud recovery from calling the shared
     * dismissal of id 101.
     */
    private boolean boxNotifyShown = false;
    /**
     * Refreshed from the ear state on every earbud status event; box warnings are shown only while
     * it is true.
     */
    private boolean gaiaInBase = false;

    private class BatteryReceiver extends BroadcastReceiver {
        public IntentFilter createIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction("box_low_battery_action_click");
            intentFilter.addAction("box_low_battery_action_dismiss");
            return intentFilter;
        }

        /**
         * The device extra is required for every action, including the two box actions, so intents
         * without it are logged and dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.logMessage(true, "BatteryNotificationHelper", "onReceive failed, intent=" + intent);
            } else {
                Logger.logMessage(true, "BatteryNotificationHelper", "action=" + intent.getAction() + ", " + intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1));
                String action = intent.getAction();
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int batteryLevel = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1);
                if (TextUtils.isEmpty(action) || device == null) {
                    Logger.logMessage(true, "BatteryNotificationHelper", "onReceive failed, action=" + action + ", device=" + device);
                    return;
                }
                if ("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED".equals(action)) {
                    BatteryNotificationHelper.this.handleBatteryLevelChanged(device, batteryLevel);
                } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    // State 2 is BluetoothProfile.STATE_CONNECTED and 0 is STATE_DISCONNECTED. On
                    // connect, the level comes from the battery extra if present, and is otherwise
                    // -1, which sendBatteryNotificationDelay ignores.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    if (state == 2) {
                        BatteryNotificationHelper.this.handleBatteryLevelChanged(device, batteryLevel);
                    } else if (state == 0) {
                        BatteryNotificationHelper.this.handleDisconnected(device);
                    }
                } else if ("box_low_battery_action_click".equals(action) || "box_low_battery_action_dismiss".equals(action)) {
                    BatteryNotificationHelper.this.cancelLowBatteryNotify = true;
                }
            }
        }
    }

    public BatteryNotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * True only when the level moved and the new level is exactly 15 or 5: 16 to 15 is true, while
     * 15 to 15 and 14 to 12 are false.
     */
    private boolean isBatteryChangedToLow(int oldBattery, int newBattery) {
        TwsLog.debug("BatteryNotificationHelper", "batteryChanged, oldBattery = " + oldBattery + ", newBattery = " + newBattery);
        return oldBattery != newBattery && isLowBattery(newBattery);
    }

    /**
     * Handles one earbud status report, where -1 marks a missing level. chargeState bits 0, 1 and
     * 2 suppress the left, right and box warnings respectively.
     */
    private void checkEarbudBattery(String mac, int leftBattery, int rightBattery, int boxLevel, int chargeState) {
        if (TextUtils.isEmpty(mac)) {
            Logger.logFormatted(true, "BatteryNotificationHelper", "checkEarbudBattery", "unknown device ");
            return;
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            Logger.logFormatted(true, "BatteryNotificationHelper", "checkEarbudBattery", "BluetoothAdapter is null");
            return;
        }
        BluetoothDevice connectDevice = defaultAdapter.getRemoteDevice(mac);
        // Only named devices whose config device type is 1 go further.
        if (connectDevice == null || TextUtils.isEmpty(connectDevice.getName()) || !isDeviceTypeOne(getTwsDeviceType(connectDevice))) {
            Logger.logFormatted(true, "BatteryNotificationHelper", "checkEarbudBattery", "not support tws battery notification " + connectDevice);
            return;
        }
        boolean isLowBattery;
        boolean isFirstShowNotify;
        boolean isBatteryChangedToLow;
        TwsLog.debug("BatteryNotificationHelper", "mLastLeftEarBattery = " + this.lastLeftBattery + ", mLastRightEarBattery = " + this.lastRightBattery);
        TwsLog.debug("BatteryNotificationHelper", "checkEarbudBattery, leftBattery = " + leftBattery + ", rightBattery = " + rightBattery);
        int minBattery;
        // When one side is -1 only the other side is checked. When both are -1 neither inner
        // branch does anything and only the box is checked.
        if (leftBattery == -1 || rightBattery == -1) {
            if (rightBattery == -1) {
                // Example: remembered left -1, left 12, not charging: first show, so notify with
                // type 1 and store 12. A later 10 is neither first nor exactly 15 or 5, so nothing
                // is shown until 5.
                if (leftBattery <= 15 && leftBattery != -1) {
                    isFirstShowNotify = isFirstShowNotify(this.lastLeftBattery, leftBattery);
                    isLowBattery = isLowBattery(leftBattery);
                    isBatteryChangedToLow = isBatteryChangedToLow(this.lastLeftBattery, leftBattery);
                    TwsLog.debug("BatteryNotificationHelper", "left,  isFirst= " + isFirstShowNotify + ", isLowBattery = " + isLowBattery + ", batteryChanged = " + isBatteryChangedToLow);
                    if ((chargeState & 1) == 0 && ((isLowBattery && isBatteryChangedToLow) || isFirstShowNotify)) {
                        TwsLog.debug("BatteryNotificationHelper", "ViewUtils.showEarBudsLowBatteryNotification, type = 1");
                        TwsNotificationManager.showEarbudLowBatteryNotification(this.context, 1, leftBattery, rightBattery, connectDevice);
                        this.lastLeftBattery = leftBattery;
                        this.boxNotifyShown = false;
                    }
                }
                // Recovery above 15 forgets the remembered level so the next drop counts as first
                // again, unless the box notification is up.
                if (leftBattery > 15 && !this.boxNotifyShown) {
                    TwsNotificationManager.dismissNotification(101);
                    this.lastLeftBattery = -1;
                }
            } else if (leftBattery == -1) {
                if (rightBattery <= 15 && rightBattery != -1) {
                    isFirstShowNotify = isFirstShowNotify(this.lastRightBattery, rightBattery);
                    isLowBattery = isLowBattery(rightBattery);
                    isBatteryChangedToLow = isBatteryChangedToLow(this.lastRightBattery, rightBattery);
                    TwsLog.debug("BatteryNotificationHelper", "right,  isFirst= " + isFirstShowNotify + ", isLowBattery = " + isLowBattery + ", batteryChanged = " + isBatteryChangedToLow);
                    if ((chargeState & 2) == 0 && ((isLowBattery && isBatteryChangedToLow) || isFirstShowNotify)) {
                        TwsLog.debug("BatteryNotificationHelper", "ViewUtils.showEarBudsLowBatteryNotification, type = 2");
                        TwsNotificationManager.showEarbudLowBatteryNotification(this.context, 2, leftBattery, rightBattery, connectDevice);
                        this.lastRightBattery = rightBattery;
                        this.boxNotifyShown = false;
                    }
                }
                if (rightBattery > 15 && !this.boxNotifyShown) {
                    TwsNotificationManager.dismissNotification(101);
                    this.lastRightBattery = -1;
                }
            }
        } else {
            minBattery = Math.min(leftBattery, rightBattery);
            isLowBattery = isLowBattery(leftBattery) || isLowBattery(rightBattery);
            isFirstShowNotify = isFirstShowNotify(this.lastLeftBattery, leftBattery) || isFirstShowNotify(this.lastRightBattery, rightBattery);
            // Bit 0 marks a low left earbud, bit 1 a low right earbud; matched against the charging state bits.
            int lowBatteryFlag = (leftBattery <= 15 ? 1 : 0) + (rightBattery <= 15 ? 2 : 0);
            TwsLog.debug("BatteryNotificationHelper", "lowBatteryFlag = " + lowBatteryFlag + ", mChargingState = " + chargeState + "isLowBattery = " + isLowBattery + ", isFirst = " + isFirstShowNotify);
            isBatteryChangedToLow = isBatteryChangedToLow(this.lastLeftBattery, leftBattery) || isBatteryChangedToLow(this.lastRightBattery, rightBattery);
            // Example: left 10, right 80, chargeState 1 gives flag 1 & 1 = 1, so nothing is shown
            // while the low left earbud charges. With chargeState 2 the result is 0 and the
            // notification can appear.
            if ((lowBatteryFlag & chargeState) == 0 && ((isLowBattery && isBatteryChangedToLow) || isFirstShowNotify)) {
                TwsLog.debug("BatteryNotificationHelper", "ViewUtils.showEarBudsLowBatteryNotification, type = 0");
                TwsNotificationManager.showEarbudLowBatteryNotification(this.context, 0, leftBattery, rightBattery, connectDevice);
                this.lastLeftBattery = leftBattery;
                this.lastRightBattery = rightBattery;
                this.boxNotifyShown = false;
            }
            // Uses the lower earbud, so both must be above 15 before the levels are forgotten and
            // id 101 is dismissed.
            if (minBattery > 15 && !this.boxNotifyShown) {
                TwsNotificationManager.dismissNotification(101);
                this.lastLeftBattery = -1;
                this.lastRightBattery = -1;
            }
        }
        TwsLog.debug("BatteryNotificationHelper", "checkEarbudBattery, mBoxBattery = " + boxLevel + ", mEarPhoneBoxBattery = " + this.boxBattery + ", mCancelLowBatteryNotify = " + this.cancelLowBatteryNotify + ", gaiaDeviceIsInBase = " + this.gaiaInBase + ", chargeState = " + chargeState);
        // A box level above 15 re-arms the first-drop check for the box.
        if (boxLevel > 15) {
            this.boxBattery = -1;
        }
        if (boxLevel == -1) {
            TwsLog.debug("BatteryNotificationHelper", "checkEarbudBattery ignore the invalid box battery.");
        } else if (boxLevel <= 15 && this.gaiaInBase && (chargeState & 4) == 0) {
            isFirstShowNotify = isFirstShowNotify(this.boxBattery, boxLevel);
            isLowBattery = isLowBattery(boxLevel);
            isBatteryChangedToLow = isBatteryChangedToLow(this.boxBattery, boxLevel);
            TwsLog.debug("BatteryNotificationHelper", "boxBattery,  isFirst= " + isFirstShowNotify + ", batteryChanged = " + isBatteryChangedToLow + ", isLowBattery = " + isLowBattery);
            // After a tap or dismiss on the box notification, no repeat is shown, even at 15 or 5.
            if (!this.cancelLowBatteryNotify && ((isLowBattery && isBatteryChangedToLow) || isFirstShowNotify)) {
                TwsNotificationManager.showLowBatteryNotification(this.context, 1, boxLevel, connectDevice);
                this.boxBattery = boxLevel;
                this.boxNotifyShown = true;
            }
        } else if (this.boxNotifyShown) {
            TwsNotificationManager.dismissNotification(101);
            this.cancelLowBatteryNotify = false;
            this.boxNotifyShown = false;
        }
    }

    /**
     * Looks up the config JSON for the device's address and name and returns its device type. It
     * returns 0 when the adapter service is absent, when the JSON parses to null, or when any step
     * throws.
     */
    private int getTwsDeviceType(BluetoothDevice device) {
        VivoAdapterService mAdapterService = VivoAdapterService.getInstance();
        if (mAdapterService != null) {
            TwsConfigManager manager = mAdapterService.getTwsConfigManager();
            try {
                String jsonObj = manager.getTwsConfigByName(device.getAddress(), device.getName());
                Gson gson = new Gson();
                TwsConfig.TwsConfigBean twsConfig = gson.fromJson(jsonObj, TwsConfig.TwsConfigBean.class);
                if (twsConfig != null) {
                    return twsConfig.getDeviceType();
                }
            } catch (Exception e) {
                TwsLog.debugWithThrowable("DownloadTriggerManager", "getTwsDownloadConfig", e);
            }
        }
        return 0;
    }


    /**
     * Entry of the broadcast path; unnamed devices are skipped because both the name list and the
     * config lookup use the name.
     */
    private void handleBatteryLevelChanged(BluetoothDevice device, int level) {
        if (device == null) {
            return;
        }
        if (TextUtils.isEmpty(device.getName())) {
            Logger.logMessage(true, "BatteryNotificationHelper", "handleBatteryLevelChanged failed, device_name=" + device.getName() + ", battery=" + level);
            return;
        }
        Logger.logMessage(true, "BatteryNotificationHelper", "handleBatteryLevelChanged device=" + device.getName() + ", battery=" + level);
        if (device.getName() != null) {
            if (Arrays.toString(WIRELESS_DEVICE_NAMES).contains(device.getName()) || isDeviceTypeTwo(getTwsDeviceType(device))) {
                sendBatteryNotificationDelay(device, level);
            }
        }
    }

    private boolean isNotifiedDevice(BluetoothDevice device) {
        // True only for the device at the last broadcast-path notification, and only while a level
        // is recorded for it.
        return device != null && device.getAddress().equals(this.lastNotified.first) && this.lastNotified.second != -1;
    }

    /**
     * True when nothing is remembered for this slot (old -1) and the new level is 15 or lower: -1
     * to 15 is true, while -1 to 40 and 12 to 10 are false.
     */
    private boolean isFirstShowNotify(int oldBattery, int newBattery) {
        TwsLog.debug("BatteryNotificationHelper", "isFirstShowNotify, oldBattery = " + oldBattery + ", newBattery = " + newBattery);
        return oldBattery == -1 && newBattery <= 15;
    }

    /**
     * Only the exact levels 15 and 5 count, so 14 or 6 is false.
     */
    private boolean isLowBattery(int battery) {
        TwsLog.debug("BatteryNotificationHelper", "isLowBattery, battery = " + battery);
        return battery == 15 || battery == 5;
    }

    /**
     * Any disconnect cancels the pending delayed notification. Only the last-notified device
     * dismisses id 101 and clears lastNotified.
     */
    private void handleDisconnected(BluetoothDevice device) {
        this.handler.removeMessages(100);
        if (device != null && device.getAddress().equals(this.lastNotified.first)) {
            TwsNotificationManager.dismissNotification(101);
            this.lastNotified = new Pair<>("", -1);
        }

    }

    /**
     * Levels above 15 and -1 are ignored. A device not yet notified is notified at any level up to
     * 15; an already-notified one is notified again only at exactly 15 or 5.
     */
    private void sendBatteryNotificationDelay(BluetoothDevice device, int level) {
        if (device != null && level != -1) {
            boolean notCheckedBattery = !this.isNotifiedDevice(device);
            Logger.logMessage(true, "BatteryNotificationHelper", "sendBatteryNotificationDelay notCheckedBattery = " + notCheckedBattery);
            if (level <= 15) {
                if (notCheckedBattery || this.isLowBatteryLevel(level)) {
                    Message message = this.handler.obtainMessage(100);
                    message.arg1 = level;
                    message.obj = device;
                    // Removing pending messages first means only the latest report within 500 ms
                    // is shown. lastNotified is set only when the message fires, so 15 followed
                    // quickly by 14 shows only 14.
                    this.handler.removeMessages(100);
                    this.handler.sendMessageDelayed(message, 500L);
                }

            }
        }
    }

    private void showEarbudBatteryNotification(BluetoothDevice device, int level) {
        TwsNotificationManager.showLowBatteryNotification(this.context, 0, level, device);
        // Records the device and level so isNotifiedDevice limits later repeats to 15 and 5.
        this.lastNotified = new Pair<>(device.getAddress(), level);
    }

    public void register() {
        try {
            // If registerReceiver throws, the event-bus registration is skipped as well, so the
            // helper then gets neither input.
            this.context.registerReceiver(this.receiver, this.receiver.createIntentFilter());
            EventBusUtils.registerIfNeeded(this);
        } catch (Exception e) {
            Logger.logException(true, "BatteryNotificationHelper", "onCreate", "registerReceiver BatteryNotificationReceiver failed", e);
        }

    }

    public void unregister() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which also skips unregistering from the event bus.
            this.context.unregisterReceiver(this.receiver);
            EventBusUtils.unregisterIfNeeded(this);
        } catch (Exception e) {
            Logger.logException(true, "BatteryNotificationHelper", "onDestory", "unregisterReceiver BatteryNotificationReceiver failed", e);
        }

    }


    /**
     * Resets earbud and box tracking on disconnect so the next connection starts with first-show
     * checks; lastNotified and gaiaInBase are left unchanged.
     */
    @Subscribe
    public void onConnectionStateEvent(StateEvent event) {
        ConnectionState2 state = event.getState();
        Logger.logFormatted(true, "BatteryNotificationHelper", "onConnectionStateEvent", "state=" + state.getState());
        if (state == ConnectionState2.DISCONNECTED) {
            this.cancelLowBatteryNotify = false;
            this.lastLeftBattery = -1;
            this.lastRightBattery = -1;
            this.boxBattery = -1;
            this.boxNotifyShown = false;
            TwsNotificationManager.dismissNotification(101);
        }
    }


    /**
     * gaiaInBase is refreshed on every status event that has attributes, but the battery check
     * runs only for type battery_changed.
     */
    @Subscribe
    public void onEarbudStatusEvent(StatusEvent status) {
        EarbudStatus earbudStatus = status.getStatus();
        String type = status.getType();
        Logger.logFormatted(true, "BatteryNotificationHelper", "onEarbudStatusEvent", type);
        if (earbudStatus != null && earbudStatus.getAttr() != null) {
            this.gaiaInBase = BitFlags.isFlag1(earbudStatus.getEarState()) || BitFlags.isFlag2(earbudStatus.getEarState());
            if ("battery_changed".equals(status.getType())) {
                checkEarbudBattery(earbudStatus.getAttr().getMac(), earbudStatus.getLeftBattery(), earbudStatus.getRightBattery(), earbudStatus.getBoxBattery(), earbudStatus.getChargeState());
            }
        }
    }

    public static boolean isDeviceTypeTwo(int deviceType) {
        return deviceType == 2;
    }

    public static boolean isDeviceTypeOne(int deviceType) {
        return deviceType == 1;
    }

    /**
     * Same test as isLowBattery, without logging.
     */
    private boolean isLowBatteryLevel(int battery){
        return battery == 15 || battery == 5;
    }

    /**
     * Runs on the constructing thread's Looper and shows the delayed notification for message 100,
     * whose arg1 is the level and whose obj is the device.
     */
    private class BatteryMessageHandler extends Handler {
        private BatteryMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (msg.obj != null) {
                    if (msg.obj instanceof BluetoothDevice) {
                        BatteryNotificationHelper.this.showEarbudBatteryNotification((BluetoothDevice) msg.obj, msg.arg1);
                    }
                }
            }
        }
    }
}
