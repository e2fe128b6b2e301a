/*
 * Coordinates an earbud firmware upgrade: checks readiness, prepares an InstallControlInfo, has a
 * policy-built UpgradeHandler verify the package and run the install, and passes outcomes to an
 * UpgradeCallback. A start call goes through startUpgradeWithFile, then isReadyForUpgrade, then
 * startCheckCondition, which hands the file to the handler; the handler then drives the overridden
 * listener methods of this class. The earbudStatus object is kept current from EventBus
 * StatusEvents, and controlInfo and upgrading are cleared whenever a run finishes, fails or is
 * cancelled. release undoes the EventBus, Gaia and progress-observer registrations made in the
 * constructor.
 */
package app.upgrade;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.earbud.EarbudStatusManager;
import app.earbud.SimpleEarInfoHelper;
import app.event.StatusEvent;
import app.progress.ProgressCallback;
import app.progress.ProgressTypeFetcher;
import app.resources.OtaStrings;
import app.upgrade.policy.PolicyFactory;
import app.upgrade.policy.UpgradeHandler;
import app.upgrade.policy.UpgradePolicyListener;
import app.util2.TwsLog;
import app.util3.PrefsUtils;

import install.InstallResult;
import command.CommandSender;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.UpdateInfo;

import connection.EarbudConnectionManager;

import org.greenrobot.eventbus.Subscribe;

import earphone.EarphoneReporter;
import earphone.Logger;

import java.io.File;

import listener.BluetoothListener;

import gaia.GaiaContext;

import state.ConnectionState2;

import ota.DeviceType;
import ota.UpgradeStep;

import event.bus.EventBusUtils;

public class UpgradePolicyHelper implements UpgradePolicyListener, UpgradeController, BluetoothListener {


    private Context context;
    private CommandSender upgradeService;
    private EarbudConnectionManager deviceManager;

    private EarbudStatusManager statusSource;

    private PolicyFactory verifierFactory;

    /**
     * Set true by onFileReady and set false on finish, error or cancel; onDisabled reports a
     * failure only while this is true.
     */
    private volatile boolean upgrading = false; // 是否正在升级
    /**
     * Decides which side's progress is forwarded: it starts as the phone and becomes the earphone
     * once the observer reports earphone progress; every run start and every reset sets it back to
     * the phone.
     */
    private volatile DeviceType progressFrom = DeviceType.MOBILE_PHONE; // 进度来自手机和耳机

    /**
     * One status object for the helper's whole life; every callback method receives this same
     * reference.
     */
    private EarbudStatus earbudStatus;

    volatile InstallControlInfo controlInfo;

    private UpgradeCallback callback;

    /**
     * Replaced by a new policy on each startCheckCondition, chosen from the earbud attributes
     * current at that moment.
     */
    UpgradeHandler upgrader;

    private BatteryManager batteryManager;

    /**
     * Posts toasts on the main thread, because readiness checks may run off it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ProgressTypeFetcher observer;

    /**
     * Posts file-verification results back onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Takes the status once from statusSource and keeps that object; the registrations made here
     * stay active until release is called.
     */
    public UpgradePolicyHelper(Context context, EarbudConnectionManager deviceManager, EarbudStatusManager statusSource,
                               CommandSender upgradeService, UpgradeCallback callback) {
        this.context = context;
        this.callback = callback;
        this.deviceManager = deviceManager;
        this.statusSource = statusSource;
        this.upgradeService = upgradeService;
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        verifierFactory = new PolicyFactory();
        earbudStatus = statusSource.getStatus();
        controlInfo = new InstallControlInfo();
        // This first policy is built while controlInfo is still empty; startCheckCondition
        // replaces it before any real run.
        upgrader = verifierFactory.createPolicy(earbudStatus.getAttr(), controlInfo, upgradeService);
        EventBusUtils.registerIfNeeded(this);
        GaiaContext.getInstance().addListener(this);
        this.observer = new ProgressTypeFetcher(new ProgressCallback() {
            @Override
            public void onEarPhoneProgress() {
                progressFrom = DeviceType.EAR_PHONE;
            }
        });
        upgradeService.addObserver(observer);
    }

    /**
     * Lower of the two earbud batteries; an absent earbud reports -1, which makes the minimum -1
     * and fails the 20 percent check.
     */
    private int getMinBattery() {
        return Math.min(earbudStatus.getLeftBattery(), earbudStatus.getRightBattery());
    }

    /**
     * Passes the error to the current handler and reports the run with that error; it does not
     * clear controlInfo or the upgrading flag itself.
     */
    final void handleUpgradeFailed(InstallResult error) {
        Logger.logMethod(true, "UpgradePolicyHelper", "handleUpgradeFailed", "error " + error);
        upgrader.postEvent(error);
        reportInstallUpgradePacket(controlInfo, error);
    }

    /**
     * Bit 0x01 of earState is taken for the left earbud and 0x02 for the right, and a side whose
     * battery is -1 stays false. Example: earState 3 with both batteries present gives true, while
     * earState 1 gives false.
     */
    private boolean isAllEarphoneInBox() {
        boolean left = false, right = false;
        if (earbudStatus.getLeftBattery() != -1) {// -1 表示没有左耳
            if ((earbudStatus.getEarState() & 0x01) == 0x01) {
                left = true;
            }
        }
        if (earbudStatus.getRightBattery() != -1) {// -1 表示没有右耳
            if ((earbudStatus.getEarState() & 0x02) == 0x02) {
                right = true;
            }
        }

        TwsLog.debug("UpgradePolicyHelper", "isAllEarphoneInbase left=" + left + ", right=" + right);
        if (left && right) {
            return true;
        }
        return false;
    }

    /**
     * Counts as in a call when headset audio is connected to the connected device or the manager
     * reports an active call; with no adapter service or no connection manager it returns false,
     * and the upgrade is not blocked.
     */
    private boolean isInCalling() {
        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if (null == adapterService) {
            return false;
        }
        EarbudConnectionManager manager = VivoAdapterService.getInstance().getConnectionManager();
        if (manager == null) {
            return false;
        }
        boolean isHeadsetAudioConnected = manager.getDeviceFilter().isAudioConnected(manager.getConnectedDevice());
        boolean isInPhoneCalling = manager.isInCall();
        Logger.log(true, "UpgradePolicyHelper", "isInCalling, isHeadsetAudioConnected: " + isHeadsetAudioConnected + ", isInPhoneCalling: " + isInPhoneCalling);
        return isHeadsetAudioConnected || isInPhoneCalling;
    }

    private void showDisconnectedToast() {
        Toast.makeText(context, OtaStrings.device_disconnected_when_upgrade_message_with_file_new, Toast.LENGTH_SHORT).show();
    }

    private void showInBoxToast() {
        Toast.makeText(context, OtaStrings.vivo_install_in_box_toast, Toast.LENGTH_SHORT).show();
    }

    private void showInCallingToast() {
        Toast.makeText(context, context.getString(OtaStrings.failed_upgrade_message_in_calling_new), Toast.LENGTH_SHORT).show();
    }

    /**
     * 电量检测
     */
    private void showHostLowBatteryPadToast() {
        Toast.makeText(context, context.getString(OtaStrings.failed_upgrade_message_host_device_battery_low_for_pad_and_device), Toast.LENGTH_SHORT).show();
    }


    private void showHostBatteryLowToast() {
        Toast.makeText(context, context.getString(OtaStrings.failed_upgrade_message_host_battery_low_for_pad_and_device), Toast.LENGTH_SHORT).show();
    }


    private void showBatteryLowToast() {
        Toast.makeText(context, context.getString(OtaStrings.failed_upgrade_message_battery_low_new), Toast.LENGTH_SHORT).show();

    }

    private void showBoxLowBatteryToast() {
        Toast.makeText(context, OtaStrings.vivo_install_box_low_battery_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Skips reporting when there is no control info, no attribute, or the attribute address fails
     * Bluetooth address validation. The duration is now minus the start time, e.g. a start 45,000
     * ms ago reports 45,000; a null error means success.
     */
    private void reportInstallUpgradePacket(InstallControlInfo controlInfo, InstallResult error) {
        if (controlInfo == null || earbudStatus.getAttr() == null || !BluetoothAdapter.checkBluetoothAddress(earbudStatus.getAttr().getMac())) {
            Logger.log(true, "UpgradePolicyHelper", "reportInstallUpgradePacket error, controlInfo = " + controlInfo + ", mEarbudStatus=" + earbudStatus);
            return;
        }

        String mac = controlInfo.getMac2();
        long time = System.currentTimeMillis() - controlInfo.getStartUpgradeTime();
        int oldVersion = controlInfo.getOldVersion();
        int upgradeMode = controlInfo.getUpgradeMode();
        int targetVersion = controlInfo.getTargetVersion();
        earbudStatus.getAttr().getModel();
        EarphoneReporter.reportUpdateResult(SimpleEarInfoHelper.getSimpleEarInfo(context, mac), error, time, oldVersion, upgradeMode, targetVersion);
    }

    private void verifyFile(String filePath, UpgradeListenerArgs adapter) {
        upgrader.handleCommand(filePath, adapter);
    }

    @Override
    public void setUpgradeMode(UpgradeMode mode) {
        Logger.logMethod(true, "UpgradePolicyHelper", "setUpgradeMode", "mode=" + mode);
        if (controlInfo != null) {
            if (controlInfo.getUpgradeMode() != mode.getValue()) {
                upgradeService.setUpgradeMode(mode.getValue());
            }
            controlInfo.setUpgradeMode(mode.getValue());
        }

    }

    @Override
    public void onUpgradeFinished() {
        Logger.log(true, "UpgradePolicyHelper", "handleAllDeviceUpgradeFinish ");
        reportInstallUpgradePacket(controlInfo, null);
        controlInfo.reset();
        callback.onUpgradeFinished(earbudStatus);
        upgrading = false;
        progressFrom = DeviceType.MOBILE_PHONE;
    }

    @Override
    public void stopUpgrade() {
        cancelAndResetUpgrade();
    }

    @Override
    public boolean startForegroundUpgrade(UpdateInfo updateInfo) {
        return startUpgradeWithFile(updateInfo, UpgradeMode.FOREGROUND.getValue());
    }

    @Override
    public void onDisabled() {
        // Turns a disable during an active run into failure result 108; while idle it does
        // nothing.
        if (upgrading) {
            handleUpgradeFailed(new InstallResult(108));
        }
    }

    @Override
    public void onFileReady(String file) {
        Logger.log(true, "UpgradePolicyHelper", "handleUpgradeStart file:" + controlInfo.getFilePath() + ", mode=" + controlInfo.getUpgradeMode());
        upgrading = true;
        File upgradeFile = new File(controlInfo.getFilePath());
        if (!upgradeFile.exists()) {
            handleUpgradeFailed(new InstallResult(6));
            return;
        }
        // The flag is refreshed from the handler even when it is already running; in that case the
        // method returns without restarting or firing onUpgradeStart again.
        controlInfo.setUpgradeFlag(upgrader.updateUpgradeFlag());
        if (upgrader.isRunning()) {
            return;
        }

        Logger.log(true, "UpgradePolicyHelper", "startUpgradeExt: start to upgrade");
        // Progress tracking starts from the phone for each fresh install, and the start time is
        // recorded just after the handler begins.
        progressFrom = DeviceType.MOBILE_PHONE;
        upgrader.startUpgrade(upgradeFile);
        controlInfo.setStartUpgradeTime(System.currentTimeMillis());
        callback.onUpgradeStart(earbudStatus);
    }

    @Override
    public void onProgress(int upgradeProgress, DeviceType deviceType) {
        // Forwards progress only from the source held in progressFrom; e.g. once the observer has
        // switched to EAR_PHONE, a phone update of 50 is dropped.
        Logger.log(true, "UpgradePolicyHelper", "updateUpgradeProgress " + upgradeProgress + ", " + deviceType + ";mProgressFrom:" + progressFrom);
        if (progressFrom != deviceType) {
            return;
        }
        if (callback != null) {
            callback.onUpgradeProgress(earbudStatus, upgradeProgress, deviceType);
        }

    }

    @Override
    public void release() {
        upgradeService.removeObserver(observer);
        EventBusUtils.unregisterIfNeeded(this);
        GaiaContext.getInstance().removeListener(this);
    }

    @Override
    public void onError(InstallResult error) {
        Logger.logMethod(true, "UpgradePolicyHelper", "handleInstallError", "error=" + error.getCode());
        if (callback != null) {
            callback.onUpgradeError(earbudStatus, error);
        }
        upgrader.stop();
        controlInfo.reset();

        upgrading = false;
    }

    /**
     * Returns true at once in the second-earphone stage (target 0x02 with flag 0x01 or 0x02);
     * startUpgradeWithFile calls this before init, so that test sees whatever controlInfo holds
     * from the previous run. Otherwise it checks connection, earbuds in box, call and batteries in
     * that order and returns false at the first failure, posting a toast only in foreground mode.
     */
    public boolean isReadyForUpgrade(InstallControlInfo controlInfo, int mode) {
        if ((controlInfo.getUpgradeTarget() == 0x02) && (controlInfo.getUpgradeFlag() == 0x01 || controlInfo.getUpgradeFlag() == 0x02)) {
            Logger.log(true, "UpgradePolicyHelper", "startUpgradeExt we are upgrade the second earphone, so ignore the low power");
            return true;
        }

        BluetoothDevice dev = deviceManager.getConnectedDevice();
        if (dev == null || deviceManager.getState() != ConnectionState2.CONNECTED) {
            Logger.logMethod(true, "UpgradePolicyHelper", "isReadyForUpgrade", "Disconnected. Installation stopped. " + dev + ", mode=" + mode);
            if (mode == UpgradeMode.FOREGROUND.getValue())
                handler.post(() -> showDisconnectedToast());
            return false;
        }

        // 只有前台升级时才因耳机不在盒内而停止
        if (!isAllEarphoneInBox()) {
            Logger.logMethod(true, "UpgradePolicyHelper", "isReadyForUpgrade", "isAllEarphoneInbase. Installation stopped. " + isAllEarphoneInBox());
            // In background mode an earbud out of the box is only logged, and the checks carry on.
            if (mode == UpgradeMode.FOREGROUND.getValue()) {
                handler.post(() -> showInBoxToast());
                return false;
            }
        }
        if (isInCalling()) {
            Logger.logMethod(true, "UpgradePolicyHelper", "isReadyForUpgrade", "isInCalling. Installation stopped. " + isInCalling());
            if (mode == UpgradeMode.FOREGROUND.getValue())
                handler.post(() -> showInCallingToast());
            return false;
        }

        // Phone and earbud limits are both 20 percent. Example: phone 15 with earbuds 50 takes the
        // phone-only branch, while phone 15 with earbuds 10 takes the combined branch first.
        int hostBattery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        int battery = getMinBattery();
        /**
         * 电量检测
         */
        if ((hostBattery < 20) && (battery < 20)) {
            Logger.log(true, "UpgradePolicyHelper", "startUpgradeExt error low power on phone");
            if (mode == UpgradeMode.FOREGROUND.getValue()) {
                handler.post(() -> showHostLowBatteryPadToast());
            }
            return false;
        }

        if (hostBattery < 20) {
            Logger.log(true, "UpgradePolicyHelper", "startUpgradeExt error low power on phone");
            if (mode == UpgradeMode.FOREGROUND.getValue()) {
                handler.post(() -> showHostBatteryLowToast());
            }
            return false;
        }
        if (battery < 20) {
            Logger.log(true, "UpgradePolicyHelper", "startUpgradeExt error low power on battert");
            if (mode == UpgradeMode.FOREGROUND.getValue()) {
                handler.post(() -> showBatteryLowToast());
            }
            return false;
        }
        // A case battery of -1 is treated as unknown and passes; e.g. 10 fails and -1 passes.
        if (earbudStatus.getBoxBattery() < 20 && earbudStatus.getBoxBattery() != -1) {
            Logger.log(true, "UpgradePolicyHelper", "startUpgradeExt error low power on earphone_box");
            if (mode == UpgradeMode.FOREGROUND.getValue()) {
                handler.post(() -> showBoxLowBatteryToast());
            }
            return false;
        }

        Logger.log(true, "UpgradePolicyHelper", "isReadyForUpgrade true");
        return true;
    }

    @Override
    public void onCancelled() {
        Logger.log(true, "UpgradePolicyHelper", "handleInstallStoped");
        controlInfo.reset();
        if (callback != null) {
            callback.onInstallStopped(earbudStatus);
        }
        upgrading = false;
        progressFrom = DeviceType.MOBILE_PHONE;
    }

    @Override
    public boolean startBackgroundUpgrade(UpdateInfo updateInfo) {
        return startUpgradeWithFile(updateInfo, UpgradeMode.BACKGROUND.getValue());
    }

    public void startCheckCondition() {

        Context appContext = context.getApplicationContext();

        // Needs a positive flag, which startUpgradeWithFile sets to 0x04; after a reset the flag
        // is 0 and this call does nothing.
        if (controlInfo.getUpgradeFlag() <= 0) {
            Logger.log(true, "UpgradePolicyHelper", "startCheckCondition: ignore flag=" + controlInfo.getUpgradeFlag());
            return;
        }


        // 以文件的版本号为准
        if (null != PrefsUtils.getUpdateInfo(appContext, true) && null != PrefsUtils.getUpdateInfo(appContext, true).getData()) {
            controlInfo.setTargetVersion(PrefsUtils.getUpdateInfo(appContext, true).getData().getVercode());
        }

        // Captured as a local so the asynchronous result below sees the target version as it stood
        // when this check began.
        int targetVersion = controlInfo.getTargetVersion();
        // The old version is the lower of the two earbud firmware versions, e.g. left 110 and
        // right 108 gives 108.
        controlInfo.setOldVersion(Math.min(earbudStatus.getLeftSw(), earbudStatus.getRightSw()));
        // A fresh policy is built from current attributes with this helper as its listener, so its
        // events reach the listener methods above.
        upgrader = verifierFactory.createPolicy(earbudStatus.getAttr(), controlInfo, upgradeService);
        upgrader.setListener(this);

        verifyFile(controlInfo.getFilePath(), new UpgradeListenerArgs() {
            @Override
            public void onResult(boolean result) {
                // The result is always handled on the main looper, whatever thread delivered it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(true, "UpgradePolicyHelper", "onVerfierFileResult: " + result);
                        if (result) {
                            // false means no earbud needs the update: a target version of 0 or
                            // less fails with result 119, and otherwise the run is finished at
                            // once with target 0.
                            if (!upgrader.selectUpgradeTarget()) {
                                Logger.log(true, "UpgradePolicyHelper", "onVerfierFileResult: the earbud already newest version " + targetVersion);
                                if (targetVersion <= 0) {
                                    handleUpgradeFailed(new InstallResult(119));
                                    return;
                                }
                                controlInfo.setUpgradeTarget(0);
                                onUpgradeFinished();
                            }
                            Logger.log(true, "UpgradePolicyHelper", "onVerfierFileResult: update started, mUpdateInfo:" + String.valueOf(controlInfo));
                        } else {
                            InstallResult error = new InstallResult(6); // MD5校验失败，文件不存在
                            handleUpgradeFailed(error);

                        }
                    }
                });
            }
        });

    }

    /**
     * 开始升级流程
     *
     * @param mode
     * @return
     */
    public boolean startUpgradeWithFile(UpdateInfo updateInfo, int mode) {
        // Returns true once the checks pass and verification has been requested; the install
        // itself ends later through the callbacks, so true does not mean success.
        Logger.log(true, "UpgradePolicyHelper", "startUpgradeWithFile mode:" + mode + ", mUpdateInfo:" + updateInfo);
        Logger.log(true, "UpgradePolicyHelper", "startUpgradeWithFile mEarbudStatus:" + earbudStatus);

        progressFrom = DeviceType.MOBILE_PHONE;

        if (!isReadyForUpgrade(controlInfo, mode)) {
            return false;
        }

        // The package path comes from stored preferences, not from updateInfo, and is an empty
        // string when nothing is stored.
        String filePath = PrefsUtils.getStringFromFile(context, "update_file_path", "", "update_info");

        // init resets controlInfo first, so mode, path, step, flag, target and start time must be
        // set after it or they would be wiped.
        controlInfo.init(earbudStatus, updateInfo);

        controlInfo.setUpgradeMode(mode);
        controlInfo.setFilePath(filePath);
        controlInfo.setUpgradeStep(UpgradeStep.INITIALISATION.name());


        controlInfo.setUpgradeFlag(0x04); //开始校验包文件是否正常，如果正常才进行升级。
        // If the handler later sets the flag to 0x01 or 0x02 while the target stays 0x02,
        // isReadyForUpgrade skips its checks.
        controlInfo.setUpgradeTarget(0x02);

        controlInfo.setStartUpgradeTime(System.currentTimeMillis());

        //检查
        startCheckCondition();
        return true;
    }

    public void cancelAndResetUpgrade() {
        // Cancels through the current handler and clears state without calling the callback.
        Logger.log(true, "UpgradePolicyHelper", "stopUpgrade");
        upgrader.cancelUpgrade();
        controlInfo.reset();
        upgrading = false;
        progressFrom = DeviceType.MOBILE_PHONE;
    }

    @Subscribe
    public void onEarbudStatusEvent(StatusEvent event) {
        earbudStatus.cloneFrom(event.getStatus());
    }

    @Override
    public void onEnabled() {

    }

    @Override
    public void onReset() {

    }
}
