/*
 * Decides when to fetch a charging-case firmware image and push it over the earbud link. Earbud
 * status events from the event bus are copied into a local EarbudStatus. A status change either
 * starts a pending upload or, 5 s after the last change, runs a once-a-day network check through
 * CheckBoxUpdateTask. Its onDownloadComplete callback skips digests already recorded for the
 * connected device, checks link and batteries, and then either hands the file to BoxOtaManager or
 * first connects the peer earbud and waits for its next status event. A success stores the digest
 * per device address in SharedPreferences.
 */
package app.boxupdate;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.SimpleEarInfo;

import org.greenrobot.eventbus.Subscribe;

import app.earbud.EarbudStatusManager;

import app.util3.PrefsUtils;
import app.util3.TimeUtils;
import app.util3.VersionUtils;
import app.util2.TwsLog;
import app.event.StatusEvent;
import connection.EarbudConnectionManager;
import state.ConnectionState2;
import event.bus.EventBusUtils;
import command.CommandSender;

public class BoxOtaHelper implements
        BoxOtaListener, CheckBoxUpdateTask.UpdateCallback {

    private Context context;
    private BoxOtaManager upgradeManager;
    private BatteryManager batteryManager;
    private EarbudStatus earbudStatus;
    private EarbudStatusManager deviceManager;
    private EarbudConnectionManager gaiaManager;
    private AlertDialog dialog = null;
    private String filePath = "";
    private String md5Key = "";
    int lastProgress = -1;

    /**
     * The manager gets this object as its listener, so upload events come back here. The event bus
     * registration made here is undone only by release.
     */
    public BoxOtaHelper(Context context, CommandSender channel, EarbudStatusManager deviceManager, EarbudConnectionManager gaiaManager) {
        this.context = context;
        upgradeManager = new BoxOtaManager(this, channel);
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        earbudStatus = new EarbudStatus();
        this.deviceManager = deviceManager;
        this.gaiaManager = gaiaManager;
        EventBusUtils.registerIfNeeded(this);
    }

    private CheckBoxUpdateTask checkTask;

    /**
     * The check runs only when TimeUtils.isOverOneDay accepts the gap since the stored last-check
     * time, no upload is in progress and a network is connected. A missing timestamp reads as 0.
     * Results come back through onDownloadComplete or onError(int).
     */
    private void checkVersionFromNetwork() {
        long now = System.currentTimeMillis();
        long last = PrefsUtils.getLongFromFile(context, "time_stamp_of_last_check",
                0L, "update_info_box");

        TwsLog.debug(TAG, "BoxOTA : checkVersionFromNetwork: lastCheckTime " + last
                + " time " + (now - last));
        // state 3 means no network
        if (TimeUtils.isOverOneDay(now, last) && !isUpgrading() && getUpgradeState() != 3) {
            TwsLog.debug(TAG, "notifyDownloadBoxUpdate: start check task");
            // SimpleEarInfo is built from the status copy that onEarbudStatusEvent keeps current.
            checkTask = new CheckBoxUpdateTask(context, SimpleEarInfo.newInstance(earbudStatus), this);
            checkTask.execute();
            return;
        }
    }

    // 1: phone battery low, 2: earbuds battery low, 3: no network, 4: ok
    private int getUpgradeState() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        TwsLog.debug(TAG, "checkStateForEarbudsUpgrade network : "
                + (info != null ? info.isConnected() : ""));
        if (info == null || !info.isConnected()) {
            return 3;
        } else {
            // Phone charge is tested before the earbuds, so 1 is returned even when the earbuds
            // are also low.
            int phoneBattery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            TwsLog.debug(TAG,
                    "checkStateForEarbudsUpgrade: phoneBattery " + phoneBattery);
            int checkBattery;
            if (phoneBattery < 20) {
                return 1;
            } else {
                // An earbud reporting -1 is left out: left -1 and right 60 check 60, and both -1
                // give -1, which yields 4. Otherwise the lower side counts, e.g. 35 and 15 give 15
                // and state 2.
                if (earbudStatus.getLeftBattery() == -1 || earbudStatus.getRightBattery() == -1) {
                    if (earbudStatus.getRightBattery() == -1)
                        checkBattery = earbudStatus.getLeftBattery();
                    else
                        checkBattery = earbudStatus.getRightBattery();
                } else
                    checkBattery = Math.min(earbudStatus.getLeftBattery(), earbudStatus.getRightBattery());

                TwsLog.debug(TAG,
                        "checkStateForEarbudsUpgrade: checkBattery " + checkBattery);
                if (checkBattery < 20 && checkBattery != -1) {
                    return 2;
                } else {
                    return 4;
                }
            }
        }
    }

    private static final String TAG = "ChargeCaseUpgradeHelper->BoxOtaManager";
    private static final String SP_BOX_OTA_HISTORY = "box_ota_history";
    /**
     * Set while a peer connection requested by connectDevice is pending. The next changed-status
     * event then starts the upload.
     */
    private volatile boolean waitingForStatus = false;
    /**
     * Bound to the Looper of the thread that constructs the helper. It runs both the 10 s wait
     * reset and the 5 s recheck.
     */
    private Handler handler = new Handler();

    private Runnable resetWaitingTask = new Runnable() {
        @Override
        public void run() {
            waitingForStatus = false;
        }
    };

    private void clearWaitingFlag() {
        waitingForStatus = false;
        handler.removeCallbacks(resetWaitingTask);
    }

    /**
     * The wait lasts at most 10 s. Any earlier reset is cancelled before a new one is posted, so
     * repeated calls extend the wait rather than stacking resets.
     */
    private void setWaitingFlag() {
        waitingForStatus = true;
        handler.removeCallbacks(resetWaitingTask);
        handler.postDelayed(resetWaitingTask, 10 * 1000);
    }

    private Runnable recheckTask = new Runnable() {
        @Override
        public void run() {
            checkVersionFromNetwork();
        }
    };

    /**
     * A status change while waiting ends the wait and tries the upload at once. Otherwise the
     * network check is debounced: each change reposts it, so changes arriving 1 s apart run a
     * single check 5 s after the last one.
     */
    private void handleEarbudStatus(final EarbudStatus status) {
        if (this.isWaiting()) {
            clearWaitingFlag();
            this.startUpload();
        } else {
            handler.removeCallbacks(recheckTask);
            handler.postDelayed(recheckTask, 5000L);
        }
    }

    /**
     * Requires a connected link, phone charge of at least 20% and both earbuds at 20% or more. For
     * example, left 80 and right 19 refuse the upload.
     */
    private boolean isReadyForBoxUpload() {
        if (gaiaManager.getState() != ConnectionState2.CONNECTED) {
            TwsLog.error(TAG, "isReadyForBoxUpload error not connected or gaia is not ready");
            return false;
        }
        if (batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                < 20) {
            TwsLog.error(TAG, "isReadyForBoxUpload error low power on phone");
            return false;
        } else if (Math.min(earbudStatus.getLeftBattery(),
                earbudStatus.getRightBattery()) < 20) {
            TwsLog.error(TAG, "isReadyForBoxUpload error low power on battery");
            return false;
        } else
            return true;
    }

    private boolean isWaiting() {
        return waitingForStatus;
    }

    private boolean isUpgrading() {
        return upgradeManager.isUpgrading();
    }

    /**
     * Uses the filePath and md5Key that onDownloadComplete saved before it requested the peer
     * connection.
     */
    private void startUpload() {
        if (isReadyForBoxUpload()) {
            upgradeManager.startUpgrade(filePath, md5Key);
        }
    }

    @Override
    public void onError(int reason) {
        TwsLog.warn(TAG, "check box update failed " + reason);
    }

    @Override
    public void onDownloadComplete(String filePath, String md5) {
        TwsLog.debug(TAG, "find box_update_info " + filePath);
        BluetoothDevice macDevice = deviceManager.getMacDevice();

        // loserOnCharge stays true when no device is connected. Otherwise it follows
        // VersionUtils.isLastCharOdd on the connected address.
        boolean loserOnCharge = true;
        if (macDevice != null) {
            loserOnCharge = VersionUtils.isLastCharOdd(macDevice.getAddress());
        }

        // leftDevice is the peer whenever loserOnCharge is true. The non-null test below therefore
        // also guarantees that connectDevice gets a non-null peer.
        BluetoothDevice leftDevice = loserOnCharge ? deviceManager.getPeerDevice() : macDevice;
        SharedPreferences prefs = context.getSharedPreferences(SP_BOX_OTA_HISTORY, Context.MODE_PRIVATE);
        // the image sent last is kept under the connected device's address (onSuccess)
        String uploaded = macDevice == null ? "" : prefs.getString(macDevice.getAddress(), "");
        // The image is not sent again when its digest equals the one stored for the connected
        // device. An empty digest is skipped too.
        if (leftDevice != null && !TextUtils.isEmpty(md5) && !md5.equals(uploaded)) {
            this.filePath = filePath;
            this.md5Key = md5;
            TwsLog.debug(TAG, "prepare to upload " + this.filePath + " " + this.md5Key);

            if (!isReadyForBoxUpload()) {
                TwsLog.debug(TAG, "not ReadyForBoxUpload");
                return;
            }

            // For TWS1 models the upload starts directly only when loserOnCharge is false.
            // Otherwise the peer is connected first, and the upload waits for its status event
            // through the waiting flag.
            if (earbudStatus.getAttr() != null && EarbudModels.isTws1(earbudStatus.getAttr().getModel())) {

                if (!loserOnCharge) {
                    upgradeManager.startUpgrade(this.filePath, this.md5Key);
                } else {
                    if (!connectDevice(deviceManager.getPeerDevice())) {
                        TwsLog.debug(TAG, "only connect to left device, we don't upgrade");
                    }
                }

            } else {
                TwsLog.debug(TAG, "WhichOneConnected = " + earbudStatus.getPrimary());
                // Other models upload only when bit 0 of getPrimary is set, e.g. 3 uploads and 2
                // does not.
                if ((earbudStatus.getPrimary() & 1) == 1) {
                    upgradeManager.startUpgrade(this.filePath, this.md5Key);
                } else {
                    TwsLog.debug(TAG, "only connect to right device, we don't upgrade");
                }
            }
        } else {
            TwsLog.debug(TAG, filePath + " has been upload to "
                    + (leftDevice == null ? "rightDevice" : leftDevice.getAddress()));
        }
    }

    @Override
    public void onError(BoxOtaError error) {
        TwsLog.debug(TAG, "box upload error " + error.getDescription());
    }

    @Override
    public void onFinish() {
        TwsLog.debug(TAG, "box upgrade finish");
    }

    @Override
    public void onProgress(double progress) {
        // Updates less than 1.0 above lastProgress are not logged. With lastProgress at -1, a
        // first value of 0.0 passes because the difference is exactly 1.0.
        if (progress - lastProgress < 1.0) {
            return;
        }
        TwsLog.debug(TAG, "box upgrade packet upload progress " + progress);
    }

    private boolean connectDevice(BluetoothDevice device) {
        // The flag is armed before connecting, so a status event caused by the connection finds it
        // set. The result is whatever gaiaManager.connect returns.
        setWaitingFlag();
        return gaiaManager.connect(device.getAddress());
    }

    @Override
    public void onSuccess(String md5) {
        // The digest is stored under the connected device's address, the same key
        // onDownloadComplete reads, so that image is skipped next time. The write is skipped when
        // the value is already stored.
        BluetoothDevice device = deviceManager.getMacDevice();
        if (device == null || TextUtils.isEmpty(md5)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(SP_BOX_OTA_HISTORY, Context.MODE_PRIVATE);
        if (!md5.equals(prefs.getString(device.getAddress(), ""))) {
            prefs.edit().putString(device.getAddress(), md5).apply();
        }
        TwsLog.debug(TAG, "box upgrade packet upload successful " + md5);
    }

    @Override
    public void onStart() {
        TwsLog.debug(TAG, "box upgrade start");
    }

    @Subscribe
    public void onEarbudStatusEvent(StatusEvent event) {
        // The status is copied on every event so battery and model checks see current values. Only
        // "is_from_earbud_changed" events drive the upload or the recheck.
        earbudStatus.cloneFrom(event.getStatus());
        if ("is_from_earbud_changed".equals(event.getType())) {
            handleEarbudStatus(event.getStatus());
        }
    }

    /**
     * Stops event delivery, then clears the manager's pending timeouts and upgrading state.
     */
    public void release() {
        EventBusUtils.unregisterIfNeeded(this);
        upgradeManager.cancel();
    }
}
