/*
 * Extends the base OTA manager with automatic background ("silent") firmware downloads and with
 * control over upgrade notifications and alerts. When an automatic check finds a new version,
 * onCheckResult either starts a silent download or schedules an install on Wi-Fi outside
 * power-save mode, and otherwise shows a new-version notification. Two shared flags steer the
 * download and upgrade callbacks: silentDownloading hides download notifications, and
 * diffVersionBlocked hides upgrade notifications and holds back connection-state dispatch until
 * the upgrade ends or a 10-minute timer clears it. Per-address "smart_upgrade" values in
 * multi-process preferences decide whether a pair is eligible. Earbud status events can post a
 * delayed low-version alert shown as an overlay dialog.
 */
package zentabex;

import android.app.AppOpsManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import state.ConnectionState2;

import command.CommandSender;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.bean.UpdateInfo;

import app.util2.DialogStyleUtils;
import app.util2.SystemPropertiesUtils;
import app.util2.TwsLog;

import connection.EarbudConnectionManager;

import org.greenrobot.eventbus.Subscribe;

import ota.DeviceType;

import app.dialog.NormalDialog;

import app.earbud.EarbudAttrStore;
import app.earbud.EarbudStatusManager;
import app.earbud.SimpleEarInfoHelper;

import earphone.AppForegroundUtil;
import earphone.Logger;

import app.event.StateEvent;
import app.event.StatusEvent;

import androidx.core.util.Pair;

import install.InstallResult;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import device.DeviceModeUtil;

import notification.NotificationReceiver;
import notification.TwsNotificationManager;

import ota.OtaManagerImpl;

import app.resources.OtaStrings;

import app.earbud.settings.EarbudSettingsManager;

import app.upgrade.UpgradeMode;

import app.util3.BitFlags;
import app.util3.NetworkUtils2;
import app.util3.PrefsUtils;
import app.util3.VivoUtils;

/**
 * 近场升级实现类
 * 在公版升级的基础上增加静默下载，即检查到有新版本之后在WIFI下自动下载固件。
 */

public class ZentaBexImpl extends OtaManagerImpl implements SmartUpgradeSwitch {


    /**
     * Update info of the latest download() call; retryDownloadRunnable downloads it again.
     */
    private UpdateInfo updateInfo;

    /**
     * Address of the latest download() call, read by retryDownloadRunnable to rebuild the ear
     * info.
     */
    protected String deviceAddress;

    /**
     * At most one alert dialog is kept; showLowVersionDialog dismisses the previous one before
     * replacing it.
     */
    private NormalDialog dialog;

    /**
     * first is the time of the last download-progress notification, which onProgress uses for
     * throttling; second is the time of the last upgrade-progress notification.
     */
    private Pair<Long, Long> progressTimestamp2 = new Pair<>(0L, 0L);

    private Context context;
    /**
     * Its isChecking state decides whether onCheckResult applies the automatic-check logic.
     */
    private AutoCheckHelper autoChecker;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every delayed
     * runnable here runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * 静默下载中，不显示下载通知
     */
    private AtomicBoolean silentDownloading = new AtomicBoolean(false);

    /**
     * 静默安装期间屏蔽升级通知和状态派发
     */
    private AtomicBoolean diffVersionBlocked = new AtomicBoolean(false);

    /**
     * Registered on context in the constructor but unregistered through the application context
     * in destroy(); an exception there is caught and logged.
     */
    private BroadcastReceiver diffVersionReceiver = new  NotificationReceiver();
    /**
     * 下载失败之后，自行retry的次数
     */
    private AtomicInteger downloadRetryCount = new AtomicInteger(0);

    /**
     * super runs first, so the base manager is set up before receivers can deliver events to this
     * instance.
     */
    public ZentaBexImpl(Context context, EarbudConnectionManager earbudConnectionManager, EarbudStatusManager earbudStatusManager,
                        CommandSender commandSender) {
        super(context, earbudConnectionManager, earbudStatusManager, commandSender);
        this.context = context;
        // The bond receiver is registered on the application context so it is not tied to the
        // lifetime of the given context.
        autoChecker = new AutoCheckHelper(context);
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.context.getApplicationContext().registerReceiver(bondStateReceiver, intent);
        this.context.registerReceiver(diffVersionReceiver, new IntentFilter("com.vivo.DIFF_VERSION_DISSMISS"));
    }

    /**
     * 是否可以自动升级
     */
    private boolean canZentaBex(UpdateInfo updateInfo) {

        // Any way value of 1 or more allows the silent path; a missing data block disables it.
        return null != updateInfo && (updateInfo.getData() != null) && updateInfo.getData().getWay() >= 1;

    }

    /**
     * 是否支持智能升级特性
     */
    private boolean supportSmartUpgrade(String model) {
        // Smart upgrade counts as supported only when the model config enables both the
        // smartUpgrade and versionUpgrade features (each above 0).
        boolean result = false;
        VivoAdapterService service = VivoAdapterService.getInstance();
        if (service != null) {
            String json = service.getConfigManager().getTwsConfigByModel(model);
            try {
                // A null or malformed config makes fromJson return null or throw, and the
                // following getFeature calls then throw. The catch below turns either case into
                // false.
                TwsConfig.TwsConfigBean twsConfig = new Gson().fromJson(json, TwsConfig.TwsConfigBean.class);
                int smartUpgrade = twsConfig.getFeature().getSmartUpgrade();
                int twsUpgrade = twsConfig.getFeature().getVersionUpgrade();
                if (smartUpgrade > 0 && twsUpgrade > 0) {
                    result = true;
                }

            } catch (Exception ex) {
                TwsLog.debugWithThrowable("ZentaBexImpl", "supportSmartUpgrade", ex);
                result = false;
            }
        }

        return result;
    }

    /**
     * Schedules the delayed low-version alert when stored update info says a new version exists
     * and the model qualifies. Invalid attributes, an invalid MAC or an install in progress return
     * early.
     */
    private void checkEarbudVersion(EarbudAttr attr, int leftVersion, int rightVersion) {
        if (attr == null) {
            Logger.d(true, "ZentaBexImpl", "checkEarbudVersion", "bad attr");
            return;
        }

        String addr = attr.getMac();
        if (!BluetoothAdapter.checkBluetoothAddress(attr.getMac())) {
            Logger.d(true, "ZentaBexImpl", "checkEarbudVersion", "bad device addr " + VivoUtils.maskAddress(addr));
            return;
        }

        // State 5 is the one this class logs as "installing now"; no alert is scheduled during it.
        if (otaState.getState() == 5) {
            Logger.d(true, "ZentaBexImpl", "checkEarbudVersion", "installing now");
            return;
        }

        // Reads the stored has_new_version flag from the update_info preference file; it defaults
        // to false.
        boolean hasNewVersion = PrefsUtils.getBooleanFromFile(context, "has_new_version", false, "update_info");
        Logger.d(true, "ZentaBexImpl", "checkEarbudVersion", "state=" + otaState.getState() + ", "
                + hasNewVersion + ", " + "mLeftEarBudSoftVersion=" + leftVersion
                + ", " + "mRightEarBudSoftVersion=" + rightVersion
                + ", " + "mModel=" + attr.getModel()
                + ", " + "device=" + VivoUtils.maskAddress(addr));
        if (!isNeoOrNewerModel(attr.getModel())) {
            // 仅Neo及之后的机型提示
            return;
        }

        // Only update info whose way equals 2 triggers the alert. For example, way 1 still allows
        // silent download but never schedules this dialog.
        if (hasNewVersion && otaState.getState() != 5
                && shouldShowRecommandUpgradeDialog(PrefsUtils.getUpdateInfo(context, true))) {
            // Removing first means repeated status events within 6 seconds restart the delay
            // instead of stacking several alerts.
            handler.removeCallbacks(diffVersionAlertRunnable);
            handler.postDelayed(diffVersionAlertRunnable, 6000L);
        }

    }

    /**
     * 应用在前台时，重置升级模式到前台，并解除block
     */
    private void resetForegroundState() {
        // Only when the upgrade activity is running is the mode forced to FOREGROUND and the block
        // lifted. The block can be lifted earlier than the 10-minute timeout this way, so progress
        // becomes visible to the user.
        if (AppForegroundUtil.isUpgradeActivityRunning(context)) {
            upgradeManager.setUpgradeMode(UpgradeMode.FOREGROUND);
            diffVersionBlocked.set(false);
        }
    }

    /**
     * 未被block时，派发当前状态
     */
    private void dispatchPendingState() {
        VivoAdapterService service = VivoAdapterService.getInstance();
        // While blocked, state callbacks are held back; the upgrade end handlers call this after
        // clearing the block, so the held state is sent then.
        if (!diffVersionBlocked.get() && service != null) {
            service.getEarbudManager().notifyConnectionStateChanged(service.getDeviceManager().getState(), service.getDeviceManager().getConnectedDevice());
        }
    }

    /**
     * 判断是否获取到系统弹窗权限
     */
    private boolean hasOverlayPermission(Context context) {
        // From API 26 the app-op mode is also checked, and ALLOWED counts as granted alongside
        // canDrawOverlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Without an AppOpsManager, permission is reported as missing, and the alert runnable
            // then skips the dialog.
            if (appOpsMgr == null) {
                return false;
            }

            int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(),
                    context.getPackageName());
            return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED;
        }

        return Settings.canDrawOverlays(context);
    }

    /**
     * The addr argument is not read here; the method only arms the block. The block lasts until an
     * upgrade callback clears it or the runnable fires 600000 ms (10 minutes) later.
     */
    private boolean scheduleZentaBex(String addr, UpdateInfo updateInfo) {

        // Returns false when silent install is not allowed or the file is not ready. Callers then
        // fall back to showing a notification.
        if (canZentaBex(updateInfo) && isUpdateFileReady(updateInfo)) {
            // 静默下载到本地成功，block状态，10分钟后自动解除
            diffVersionBlocked.compareAndSet(false, true);

            // Re-arming cancels any earlier timer, so the 10 minutes always count from the latest
            // schedule.
            handler.removeCallbacks(resetDiffVersionRunnable);
            handler.postDelayed(resetDiffVersionRunnable, 600000L);
            return true;
        }
        return false;
    }

    /**
     * smart_upgrade:
     *   0 --> 关闭
     *   1 --> 开启
     * 空地址视为开启
     */
    public static boolean isZentaBexOn(Context context, String addr) {

        // Both halves of the pair must pass: the peer and the given address.
        String peerAddr = EarbudAttrStore.getPeerMac(context, addr);
        TwsLog.debugFormat("ZentaBexImpl", "isZentaBexOn", "peer :" + VivoUtils.maskAddress(peerAddr) + ";addr:" +
                VivoUtils.maskAddress(addr));
        // Each address passes if isEmptyAddress matches it, or if it is a valid Bluetooth address
        // whose stored value is exactly 1. An address with no stored value reads 0 and counts as
        // off.
        return (isEmptyAddress(peerAddr) ||
                (BluetoothAdapter.checkBluetoothAddress(peerAddr) &&
                        (1 == PrefsUtils.getIntMultiProcess(context, peerAddr, 0, "smart_upgrade")))) &&
                (isEmptyAddress(addr) ||
                        (BluetoothAdapter.checkBluetoothAddress(addr) &&
                                1 == PrefsUtils.getIntMultiProcess(context, addr, 0, "smart_upgrade")));


    }

    private boolean isNeoOrNewerModel(int model) {
        return EarbudModels.isTwsNeoOrNewer(model);
    }

    private static boolean isEmptyAddress(String addr) {
        // Compares the string exactly, so lowercase or other spellings do not count as empty.
        return addr.equals("00:00:00:00:00:00");
    }

    /**
     * 显示通知
     */
    private void popDiffVersionNotification(EarbudAttr attrs) {
        // A null attr only logs; no notification is shown.
        if (attrs == null) {
            Logger.d(true, "ZentaBexImpl", "popDiffVersionNotification", "attr null");
            return;
        }

        TwsNotificationManager.showDiffVersionNotification(context, attrs);

    }

    /**
     * Clears the silent flag when run; the handler can cancel it through resetSilentDownloading.
     */
    private Runnable resetSilentRunnable = new Runnable() {
        @Override
        public void run() {
            silentDownloading.set(false);
        }
    };

    /**
     * Cancels a pending reset and clears the flag at once, so later download callbacks show their
     * notifications again.
     */
    private void resetSilentDownloading() {
        handler.removeCallbacks(resetSilentRunnable);
        silentDownloading.set(false);
    }

    /**
     * Runs 6 s after checkEarbudVersion posts it. Conditions are checked again because the state
     * may have changed during the delay.
     */
    private Runnable diffVersionAlertRunnable = new Runnable() {
        @Override
        public void run() {
            // 安装中，忽略提醒
            if (otaState.getState() == 5) {

                // An install started during the delay suppresses both the notification and the
                // dialog.
                Logger.d(true, "ZentaBexImpl", "mEarbudVersionAlertRunable",
                        "ignore showDiffVersionRemindOrNotification, cause isLocalUpgrading");
                return;
            }

            // Without the service or a current earbud status there is nothing to show.
            VivoAdapterService service = VivoAdapterService.getInstance();
            if (service == null || service.getStatusManager().getEarbudStatus() == null) {

                Logger.d(true, "ZentaBexImpl", "mEarbudVersionAlertRunable",
                        "service null");

                return;
            }

            EarbudStatus earbudStatus = service.getStatusManager().getEarbudStatus();
            // The notification is posted whether or not the dialog can be shown.
            popDiffVersionNotification(earbudStatus.getAttr());
            boolean isGameMode = VivoUtils.isGameMode(context);
            boolean hasAlertPermission = hasOverlayPermission(context);
            boolean getInfoFromEarbud = earbudStatus.getInfoFromEarBud();

            TwsLog.debug("ZentaBexImpl", "showDiffVersionRemindOrNotification isGameInForeground=" + isGameMode
                    + ", hasFlowPermission=" + hasAlertPermission
                    + ", isGetInfoFromEarbud=" + getInfoFromEarbud);

            // The overlay dialog needs all of these: not in game mode, overlay permission, status
            // reported by the earbud, and not in restricted mode.
            if (null != context && !isGameMode &&
                    hasAlertPermission && getInfoFromEarbud &&
                    !DeviceModeUtil.isRestrictedMode()) {

                // Uses the attributes of the current status, which may differ from those that
                // scheduled the alert.
                showLowVersionDialog(earbudStatus.getAttr());
            }
        }
    };

    /**
     * Fires 10 minutes after scheduleZentaBex arms it, releasing a block that no upgrade callback
     * cleared.
     */
    private Runnable resetDiffVersionRunnable = new Runnable() {
        @Override
        public void run() {
            diffVersionBlocked.set(false);
        }
    };

    /**
     * Cancels the pending timeout and clears the block at once; each upgrade end callback calls
     * this before dispatchPendingState.
     */
    private void resetDiffVersionFlag() {
        handler.removeCallbacks(resetDiffVersionRunnable);
        diffVersionBlocked.set(false);
    }

    /**
     * 根据机型配置重置智能升级开关
     */
    private void resetZentaBexSwitch(EarbudAttr attr) {
        // Without stored attributes, for example a device never seen, nothing is written.
        if (attr == null) {
            return;
        }
        // 1.判断是否支持智能升级特性
        // 2.判断手机OTA状态是否开启
        boolean lastConfig = supportSmartUpgrade(String.valueOf(attr.getModel())) && DeviceModeUtil.isOtaEnabled();

        // The switch defaults on only when the model supports the feature and OTA is enabled on
        // the phone.
        Logger.d(true, "ZentaBexImpl", "resetZentaBexSwitch", "canSmartUpgrade:" + lastConfig);

        // Notifications are suppressed for both earbuds before the switch value is written; the
        // return value is ignored.
        setNotifySuppressed(attr.getMac(), true);

        if (lastConfig) {
            // Both earbuds of the pair get the same value so isZentaBexOn, which requires both,
            // stays consistent.
            PrefsUtils.putIntMultiProcess(context, attr.getMac(), 1, "smart_upgrade");
            PrefsUtils.putIntMultiProcess(context, attr.getPeer(), 1, "smart_upgrade");
        } else {
            PrefsUtils.putIntMultiProcess(context, attr.getMac(), 0, "smart_upgrade");
            PrefsUtils.putIntMultiProcess(context, attr.getPeer(), 0, "smart_upgrade");
        }

    }

    /**
     * Requires the update data's way to equal exactly 2; a null info or data returns false.
     */
    private boolean shouldShowRecommandUpgradeDialog(UpdateInfo info) {
        TwsLog.debug("ZentaBexImpl", "shouldShowRecommandUpgradeDialog: info[" + info + "]\ndata["
                + (info != null ? info.getData() : "null") + "]");
        return info != null && info.getData() != null && info.getData().getWay() == 2;
    }

    /**
     * Registered on the application context in the constructor and unregistered there in
     * destroy().
     */
    private BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    // A missing device extra skips handling, as does any bond state other than
                    // BOND_NONE, because bondState defaults to -1.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    // On unpairing (BOND_NONE) the switch is written again from the stored
                    // attributes; a null attr is ignored by resetZentaBexSwitch.
                    if (null != device && bondState == BluetoothDevice.BOND_NONE) {
                        EarbudAttr attr = EarbudAttrStore.loadAttr(context, device.getAddress());

                        resetZentaBexSwitch(attr);
                    }
                    break;
            }
        }
    };

    /**
     * Reports the stored attributes for addr to the settings manager; it does nothing when the
     * service or settings manager is missing.
     */
    public void notifyEarbudAddress(String addr) {
        VivoAdapterService service = VivoAdapterService.getInstance();
        if (service != null && service.getSettingsManager() != null) {
            EarbudSettingsManager settingsManager = service.getSettingsManager();
            settingsManager.reportEarphoneStatus(context, EarbudAttrStore.loadAttr(context, addr));
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first. A failure while unregistering is caught so destroy() still
        // returns normally.
        super.destroy();
        try {
            context.getApplicationContext().unregisterReceiver(bondStateReceiver);
            context.getApplicationContext().unregisterReceiver(diffVersionReceiver);
        } catch (Exception e) {
            Logger.e(true, "ZentaBexImpl", "onTerminate", "unregisterReceiver exception", e);
        }
    }

    /**
     * 静默下载时不显示进度
     */
    @Override
    public void onProgress(SimpleEarInfo simpleEarInfo, UpdateInfo info, int length) {
        // Base handling always runs; only the notification below depends on the silent flag.
        super.onProgress(simpleEarInfo, info, length);
        if (!silentDownloading.get()) {
            final long MIN_UPDATE_INTERVAL = 200;
            // Throttles notifications to one per 200 ms. Example: last shown at t=1000, a callback
            // at 1150 is skipped, and one at 1250 is shown and stamps 1250.
            if (System.currentTimeMillis() - progressTimestamp2.first > MIN_UPDATE_INTERVAL) {
                Logger.debugPair(true, "ZentaBexImpl", "showDownloadProgressNotification",
                        new Pair<>("progress", length));
                TwsNotificationManager.showDownloadProgress(context, length, simpleEarInfo.getMac1(), simpleEarInfo.getEarModel(), otaState);
                // Only first is replaced; the upgrade timestamp in second is kept.
                progressTimestamp2 = new Pair<>(System.currentTimeMillis(), progressTimestamp2.second);

            }
        }
    }

    /**
     * 下载失败，非静默下载时自行重试
     */
    @Override
    public void onFinish(SimpleEarInfo simpleEarInfo, UpdateInfo info, int length) {
        // A silent download goes straight to base handling, so it is never retried here.
        if (!silentDownloading.get()) {
            // The count rises only in retryDownloadRunnable. Counts 0, 1 and 2 each schedule a
            // retry after 3 s; at count 3 the failure is reported. That gives at most three
            // retries per download() call, which resets the count.
            if (downloadRetryCount.get() < 3) {
                handler.postDelayed(retryDownloadRunnable, 3000L);
            } else {
                // 下载失败的处理
                super.onFinish(simpleEarInfo, info, length);
                // The failure notification is shown only after retries are used up; during retries
                // the base onFinish is not called.
                TwsNotificationManager.showDownloadFailed(context, length, simpleEarInfo.getMac1(), simpleEarInfo.getEarModel(),
                        otaState);
            }
        } else {
            super.onFinish(simpleEarInfo, info, length);
        }
        // Runs on every path, so the silent flag never survives the end of a download.
        resetSilentDownloading();

    }

    @Override
    public void onUpgradeStart(EarbudStatus earbudStatus) {
        super.onUpgradeStart(earbudStatus);
        // Runs before the block check, so with the upgrade activity open the block is lifted and
        // the notification below appears.
        resetForegroundState();
        // While blocked, no upgrade-progress notification is shown.
        if (!diffVersionBlocked.get() && earbudStatus != null && null != earbudStatus.getAttr()) {
            TwsNotificationManager.showUpgradeProgress(context, 0, earbudStatus.getAttr().getMac(),
                    earbudStatus.getAttr().getModel(), otaState);
            // Only second, the upgrade timestamp, changes.
            progressTimestamp2 = new Pair<>(progressTimestamp2.first, System.currentTimeMillis());
        }
    }

    @Override
    public void onSuccess(SimpleEarInfo simpleEarInfo, UpdateInfo updateInfo) {
        // Base handling runs first; silentDownloading is read below before resetSilentDownloading
        // clears it at the end, so that order must hold.
        super.onSuccess(simpleEarInfo, updateInfo);
        if (updateInfo != null) {
            // A silent download finished in the background installs later through
            // scheduleZentaBex; otherwise an install is tried at once and, if it is not started, a
            // success notification is shown for a non-silent download.
            if (isZentaBexOn(context, simpleEarInfo.getMac1()) &&
                    canZentaBex(updateInfo) && silentDownloading.get()
                    && !AppForegroundUtil.isUpgradeActivityRunning(context)) {
                // The file was downloaded silently, the switch is on and the upgrade screen is not
                // open, so the install is deferred and the block is armed.
                scheduleZentaBex(simpleEarInfo.getMac1(), updateInfo);
            } else if (!installPackage(simpleEarInfo.getMac1(), updateInfo)) {
                // When installPackage returns false, a success notification is shown only for a
                // download the user can see.
                if (!silentDownloading.get()) {
                    TwsNotificationManager.showDownloadSuccess(context, simpleEarInfo.getMac1(),
                            simpleEarInfo.getEarModel(), otaState);
                }
            }
        }
        resetSilentDownloading();
    }


    /**
     * Scheduled by onFinish; it restarts the download through installManager rather than
     * download(), so the retry count is not reset.
     */
    private Runnable retryDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows a short toast on each retry.
            Toast.makeText(context, OtaStrings.re_download_message, Toast.LENGTH_SHORT).show();
            Logger.debugPair(true, "ZentaBexImpl", "download",
                    new Pair<>("addr", VivoUtils.maskAddress(deviceAddress)));
            // Rebuilds ear info from the address saved by download().
            SimpleEarInfo earInfo = SimpleEarInfoHelper.getSimpleEarInfo(context, deviceAddress);
            installManager.start(context, updateInfo, earInfo, ZentaBexImpl.this);
            // Counted after starting, so the next onFinish compares against the updated total.
            downloadRetryCount.addAndGet(1);
        }
    };

    @Override
    public void onUpgradeProgress(EarbudStatus earbudStatus, int i, DeviceType deviceType) {
        // Same pattern as onUpgradeStart: the foreground reset may lift the block before the
        // notification check.
        super.onUpgradeProgress(earbudStatus, i, deviceType);
        resetForegroundState();
        if (!(diffVersionBlocked.get()) && earbudStatus != null && null != earbudStatus.getAttr()) {

            TwsNotificationManager.showUpgradeProgress(context, i, earbudStatus.getAttr().getMac(),
                    earbudStatus.getAttr().getModel(), otaState);
            // Keeps the download timestamp in first and stamps the upgrade time.
            progressTimestamp2 = new Pair<>(progressTimestamp2.first, System.currentTimeMillis());
        }
    }

    @Override
    public void onUpgradeFinished(EarbudStatus earbudStatus) {
        super.onUpgradeFinished(earbudStatus);
        // A blocked upgrade finishes without a success notification.
        if (!diffVersionBlocked.get() && earbudStatus != null && null != earbudStatus.getAttr()) {
            TwsNotificationManager.showUpgradeSuccess(context, earbudStatus.getAttr().getMac(),
                    earbudStatus.getAttr().getModel(), otaState);
        }
        // Order matters: the block is cleared first so the held state is then sent.
        resetDiffVersionFlag();
        dispatchPendingState();
    }

    @Override
    public void onInstallStopped(EarbudStatus earbudStatus) {
        super.onInstallStopped(earbudStatus);
        // A stopped install clears the block, removes every notification and sends the held
        // connection state.
        resetDiffVersionFlag();
        TwsNotificationManager.dismissAllNotifications();
        dispatchPendingState();
    }

    @Override
    public void onStart(SimpleEarInfo simpleEarInfo, UpdateInfo updateInfo) {
        // Base handling runs before the notification.
        super.onStart(simpleEarInfo, updateInfo);

        if (!silentDownloading.get()) {
            TwsNotificationManager.showDownloadProgress(context, 0, simpleEarInfo.getMac1(), simpleEarInfo.getEarModel(),
                    otaState);
            // Stamping here makes onProgress skip any callback within 200 ms of this zero-progress
            // notification.
            progressTimestamp2 = new Pair<>(System.currentTimeMillis(), progressTimestamp2.second);
        }
    }

    /**
     * 重载基类的通知ui
     */
    @Override
    public void onCheckStart(SimpleEarInfo simpleEarInfo) {
        // cancel
        TwsNotificationManager.dismissAllNotifications();
        // Notifications are dismissed before the base class runs, so whatever the base shows
        // during the check survives.
        super.onCheckStart(simpleEarInfo);
    }

    @Override
    public boolean setSmartUpgrade(String addr, int value) {
        // The peer is written first. Because && short-circuits, an invalid peer writes nothing,
        // and a valid peer with an invalid addr leaves only the peer updated; both cases return
        // false.
        String peerAddr = EarbudAttrStore.getPeerMac(context, addr);
        boolean isValid;
        isValid = BluetoothAdapter.checkBluetoothAddress(peerAddr)
                && PrefsUtils.putIntMultiProcess(context, peerAddr, value, "smart_upgrade")
                && BluetoothAdapter.checkBluetoothAddress(addr)
                && PrefsUtils.putIntMultiProcess(context, addr, value, "smart_upgrade");
        // The status is reported whether or not the writes succeeded.
        notifyEarbudAddress(addr);
        return isValid;
    }

    @Override
    public void onUpgradeError(EarbudStatus earbudStatus, InstallResult installResult) {
        super.onUpgradeError(earbudStatus, installResult);

        // Stays 0 unless a notification is shown; it is used only for that notification.
        int errCode = 0;
        if (!diffVersionBlocked.get() && earbudStatus != null && null != earbudStatus.getAttr()
                && installResult != null) {
            // Converts the install result into the code shown in the failure notification.
            errCode = toUpgradeErrorCode(installResult);
            TwsNotificationManager.showUpgradeFailed(context, errCode, earbudStatus.getAttr().getMac(),
                    earbudStatus.getAttr().getModel(), otaState);
        }

        // Clear the block before dispatching so the held connection state is actually sent.
        resetDiffVersionFlag();
        dispatchPendingState();

    }

    @Override
    public void onCheckError(SimpleEarInfo simpleEarInfo, int what) {
        super.onCheckError(simpleEarInfo, what);
        // Ends the automatic check, so a later manual result skips the automatic logic in
        // onCheckResult.
        autoChecker.cancelCheck();
    }

    @Override
    public void onCheckResult(SimpleEarInfo simpleEarInfo, UpdateInfo updateInfo) {
        // Base handling always runs; the logic below applies only to results from the automatic
        // checker.
        super.onCheckResult(simpleEarInfo, updateInfo);
        if (simpleEarInfo == null || updateInfo == null) {
            return;
        }

        Logger.d(true, "ZentaBexImpl", "notifyCheckUpdateFinish", "isAutoChecking="
                + autoChecker.isChecking() + ", isZentaBexOn=" + isZentaBexOn(context, simpleEarInfo.getMac1()) + ", isWifi=" + NetworkUtils2.isWifi(context)
                + ", state=" + otaState.getState());
        // 自动检查到新版本：
        // 1.判断是否WIFI而且不是省电模式
        //   1) true 后台静默下载；
        //   2) 其他显示通知；
        if (autoChecker.isChecking()) {
            // Both the per-pair switch and the update's way (1 or more) must allow silent
            // handling; otherwise a new-version notification is shown.
            if (isZentaBexOn(context, simpleEarInfo.getMac1()) && canZentaBex(updateInfo)) {
                // In state 4, silent install is attempted instead of a download. In power-save or
                // super power-save mode nothing is scheduled and no notification is shown.
                if (otaState.getState() == 4) {
                    if (!SystemPropertiesUtils.isPowerSaveMode(context)
                            && !SystemPropertiesUtils.isSuperPowerSaveOn(context)) {
                        // scheduleZentaBex fails when the update file is not ready; the user is
                        // then notified instead.
                        if (!scheduleZentaBex(simpleEarInfo.getMac1(), updateInfo)) {
                            Logger.d(true, "ZentaBexImpl", "notifyCheckUpdateFinish",
                                    "show new version notification, installSilent false" +
                                            ", canZentaBex=" + canZentaBex(updateInfo) );
                            TwsNotificationManager.showNewVersion(context, updateInfo,
                                    simpleEarInfo.getMac1(), simpleEarInfo.getEarModel(), otaState);
                        }
                    }

                } else {
                    // 自动下载
                    if (NetworkUtils2.isWifi(context) && !SystemPropertiesUtils.isPowerSaveMode(context)
                            && !SystemPropertiesUtils.isSuperPowerSaveOn(context)) {
                        // compareAndSet lets only one silent download start; a second automatic
                        // result during a running download is ignored.
                        if (silentDownloading.compareAndSet(false, true)) {
                            // Cancels any pending reset so the flag stays set for the whole
                            // download.
                            handler.removeCallbacks(resetSilentRunnable);
                            // Goes through this class's download(), which records the target and
                            // resets the retry count.
                            download(simpleEarInfo.getMac1(), updateInfo);
                        } else {
                            Logger.d(true, "ZentaBexImpl", "notifyCheckUpdateFinish",
                                    "ignore download, in SilentDownloading");
                        }
                    } else {
                        // Off Wi-Fi or in power-save mode, no automatic download starts; the user
                        // is notified instead.
                        TwsNotificationManager.showNewVersion(context, updateInfo,
                                simpleEarInfo.getMac1(), simpleEarInfo.getEarModel(), otaState);
                    }
                }
            } else {
                Logger.d(true, "ZentaBexImpl", "notifyCheckUpdateFinish",
                        "show new version notification, isZentaBexOn false");
                TwsNotificationManager.showNewVersion(context, updateInfo,
                        simpleEarInfo.getMac1(), simpleEarInfo.getEarModel(), otaState);
            }
            // Each automatic check is closed after one result, so later results use only base
            // handling.
            autoChecker.cancelCheck();
        }
    }

    @Override
    public boolean download(String addr, UpdateInfo updateInfo) {
        // Saved for retryDownloadRunnable, which downloads the same update again.
        this.updateInfo = updateInfo;
        this.deviceAddress = addr;
        // Each new download gets a fresh allowance of three retries in onFinish.
        downloadRetryCount.set(0);
        return super.download(addr, updateInfo);
    }

    @Override
    public boolean setNotifySuppressed(String addr, boolean set) {
        // Writes the peer, then addr, with the same short-circuit rules as setSmartUpgrade; the
        // value goes under "smart_upgrade_not_notify".
        String peerAddr = EarbudAttrStore.getPeerMac(context, addr);
        return BluetoothAdapter.checkBluetoothAddress(peerAddr)
                && PrefsUtils.putBooleanMultiProcess(context, peerAddr, set, "smart_upgrade_not_notify")
                && BluetoothAdapter.checkBluetoothAddress(addr)
                && PrefsUtils.putBooleanMultiProcess(context, addr, set, "smart_upgrade_not_notify");
    }

    @Subscribe
    @Override
    public void onConnectionStateEvent(final StateEvent stateEvent) {
        // Base handling runs before the null checks here.
        super.onConnectionStateEvent(stateEvent);
        if (stateEvent == null || stateEvent.getState() == null) {
            return;
        }

        ConnectionState2 state = stateEvent.getState();
        Logger.d(true, "ZentaBexImpl", "onConnectionStateEvent", "state=" + state.getState());
        // On disconnect, a pending low-version alert is cancelled and any open dialog is closed.
        if (state == ConnectionState2.DISCONNECTED) {
            handler.removeCallbacks(diffVersionAlertRunnable);
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 事件机制回调单个事件
     */
    @Subscribe
    public void onEarbudStatusEvent(final StatusEvent event) {
        // The event is not null-checked, so event must never be null.
        EarbudStatus status = event.getStatus();
        TwsLog.debugFormat("ZentaBexImpl", "onEarbudStatusEvent", event.getType());
        // Only status reported by the earbud itself with attributes is used.
        if (status != null && status.getInfoFromEarBud() && status.getAttr() != null) {
            EarbudAttr attr = status.getAttr();
            // Events with a negative model or an invalid own or peer address are ignored.
            if (attr.getModel() < 0
                    || !BluetoothAdapter.checkBluetoothAddress(attr.getMac()) ||
                    !BluetoothAdapter.checkBluetoothAddress(attr.getPeer())) {
                return;
            }

            // -1 as the default marks a value never written. If either earbud lacks one, both are
            // reset from the model config, and notifications are suppressed.
            if (PrefsUtils.getIntMultiProcess(context, attr.getMac(), -1, "smart_upgrade") == -1
                    || PrefsUtils.getIntMultiProcess(context, attr.getPeer(), -1, "smart_upgrade") == -1) {
                // reset switch
                resetZentaBexSwitch(status.getAttr());
            }
            // When both ear-state bits are set, notification 206 is dismissed. Otherwise an
            // installing notification is shown if state is 5, the block is off and the upgrade
            // screen is closed.
            if (BitFlags.isFlag1(status.getEarState()) && BitFlags.isFlag2(status.getEarState())) {
                TwsNotificationManager.dismissNotification(206);
            } else if (!AppForegroundUtil.isUpgradeActivityRunning(context) && !diffVersionBlocked.get()
                    && otaState.getState() == 5) {
                TwsNotificationManager.showInstalling(context, status.getAttr().getMac(),
                        status.getAttr().getModel(), otaState);
            }
            // Only the is_from_earbud_changed event type can trigger the version check.
            if (status.getInfoFromEarBud() && "is_from_earbud_changed".equals(event.getType())) {
                // 耳机连接时信任耳机信息
                checkEarbudVersion(status.getAttr(), status.getLeftSw(), status.getRightSw());
            }

        }
    }

    /**
     * 显示提升dialog
     */
    private void showLowVersionDialog(final EarbudAttr attr) {
        // Only one alert dialog is shown at a time.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A new dialog is built on each call instead of reusing the old one.
        dialog = new NormalDialog(context);

        // Title and message both include the connected device name for the model.
        dialog.setTitle(context.getString(OtaStrings.low_version_alert_title,
                TwsNotificationManager.getConnectedDeviceName(attr.getModel())));
        dialog.setMessage(context.getString(OtaStrings.low_version_alert_msg_new,
                TwsNotificationManager.getConnectedDeviceName(attr.getModel())));

        dialog.setNegativeText(context.getString(OtaStrings.vivo_upgrade_complete_ok));
        // The negative button only closes the dialog.
        dialog.setNegativeListener(new NormalDialog.NegativeListener() {
            @Override
            public void onNegative() {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setPositiveText(context.getString(OtaStrings.go_to_upgrade));
        // The positive button opens the upgrade screen for this device in its own task.
        dialog.setPositiveListener(new NormalDialog.PositiveListener() {
            @Override
            public void onPositive() {
                Service service = VivoAdapterService.getInstance();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Without the service, an adapter or a valid MAC, only a log entry is written.
                if (service != null && adapter != null && BluetoothAdapter.checkBluetoothAddress(attr.getMac())) {
                    Intent intent = new Intent();
                    intent.setAction("com.vivo.tws.UPGRADEUI");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Setting the package keeps the intent inside this app.
                    intent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    // state refers to the same object as otaState, so clearing its option also
                    // changes the shared state.
                    OtaState state = otaState;
                    state.setOption("");
                    bundle.putParcelable("bt_device", adapter.getRemoteDevice(attr.getMac()));
                    // The OTA state is passed as JSON text, with the option cleared.
                    bundle.putCharSequence("ota_state", new Gson().toJson(state));
                    bundle.putString("device_exhibit", TwsNotificationManager.getDeviceName(attr.getModel()));
                    intent.putExtras(bundle);
                    try {
                        // The activity is started from the service; a failure is caught and
                        // logged.
                        service.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(true, "ZentaBexImpl", "showDiffVersionRemindAlert", "start com.vivo.tws.UPGRADEUI failed", e);
                    }
                } else {
                    Logger.debugPair(true, "ZentaBexImpl", "showDiffVersionRemindAlert-onClick failed", new Pair<>("addr", VivoUtils.maskAddress(attr.getMac())));
                }
            }
        });
        // Tapping outside does not close the dialog; only its buttons do.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The overlay window type lets the dialog appear over other apps, which needs the
            // permission that hasOverlayPermission checks before this is called.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
        // The button style is applied after show().
        DialogStyleUtils.applyNormalButtonStyle(dialog);
    }

}
