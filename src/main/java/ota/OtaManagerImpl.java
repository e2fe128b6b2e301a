/*
 * Drives the earbud firmware update flow and keeps one shared OtaState, which every step changes
 * in place. The public calls (check, download, install, installPackage, stopDownload) first test
 * the current state code, then hand the work to the update checker, the downloader or the upgrade
 * controller, passing this object as the callback. The callbacks rewrite stage, state, event,
 * option and update info, then push the state to OtaServer as an "ota_state_changed" notification.
 * When an upgrade starts, a keep-alive service is told not to kill the app, and it is released
 * again when the upgrade finishes, stops or fails.
 */
package ota;

import app.event.StateEvent;
import app.earbud.EarbudStatusManager;
import app.earbud.SimpleEarInfoHelper;
import app.tws.server.BaseCommandServer;
import app.tws.server.OtaServer;
import app.update.UpdateCallback;
import app.update.UpdateChecker;
import app.update.UpdateCheckerImpl;
import app.update.download.DownloadListener2;
import app.update.download.Downloader;
import app.update.download.UpdateDownloader;
import app.upgrade.UpgradeCallback;
import app.upgrade.UpgradeController;
import app.upgrade.UpgradePolicyHelper;
import app.util3.FileUtils;
import app.util3.PrefsUtils;
import app.util3.VivoUtils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.OtaEvent;
import com.vivo.tws.bean.OtaStage;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;
import com.vivo.tws.bean.VivoUpgradeError;
import com.vivo.tws.bean.Zip;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import connection.EarbudConnectionManager;

import earphone.Logger;

import androidx.core.util.Pair;

import java.io.File;

import notification.TwsNotificationManager;

import keepalive.KeepAliveManager;

import state.ConnectionState2;

import ota.DeviceType;

import install.InstallResult;

import command.CommandSender;

import event.bus.EventBusUtils;

/**
 * In this class, state 1 is set only by onCheckStart, 3 by the download start and progress
 * callbacks, and 5 by upgrade start and progress. State 4 comes from download success, a ready
 * file, a stop or most install errors; 2 from a missing file, a failed download or an install
 * error of type 6; 0 from check results, check errors and a finished upgrade.
 */
public class OtaManagerImpl implements OtaManager, UpdateCallback,
        DownloadListener2, UpgradeCallback {
    /**
     * Used as the target class in every sendNotification call in this class.
     */
    private static final Class<OtaServer> stateEventClass = OtaServer.class;

    private Context mContext;
    /**
     * Changed in place by every callback and sent as is in notifications; outside callers get a
     * copy from getOtaState instead.
     */
    protected volatile OtaState otaState;
    protected UpdateChecker downloadManager;
    protected Downloader installManager;
    protected UpgradeController upgradeManager;
    private EarbudStatusManager connectionManager;
    /**
     * Only the second element is read or updated, as the time in milliseconds of the last progress
     * notification; the first stays 0. Because it starts at 0, the first progress update always
     * gets through.
     */
    private Pair<Long, Long> progressTimestamp = new Pair<>(0L, 0L);
    /**
     * Bound in the constructor, and bound again in onUpgradeStart if it is null.
     */
    private KeepAliveManager otaNotifier;

    /**
     * Starts in stage CHECK, state 0, with no event. Registering on the event bus is what lets
     * onConnectionStateEvent receive connection changes, and destroy undoes both that registration
     * and the keep-alive binding.
     */
    public OtaManagerImpl(Context context, EarbudConnectionManager connectionMgr,
            EarbudStatusManager connectStatusMgr, CommandSender commandSender) {
        otaState = new OtaState();
        mContext = context;
        downloadManager = new UpdateCheckerImpl();
        installManager = new UpdateDownloader();
        upgradeManager = new UpgradePolicyHelper(context, connectionMgr, connectStatusMgr,
                commandSender, this);
        connectionManager = connectStatusMgr;
        otaState.setStage(OtaStage.CHECK.value());
        otaState.setState(0);
        otaState.setEvent(OtaEvent.NOT_EVENT.value());
        EventBusUtils.registerIfNeeded(this);
        otaNotifier = new KeepAliveManager();
        otaNotifier.bindPemService(mContext);
    }

    /**
     * The file counts as ready only when the update info has a zip, the path saved under
     * "update_file_path" in the "update_info" preferences exists, and the zip's getMd5 value
     * equals FileUtils.computeSha256 of that file. A null info, data or zip returns false without
     * touching the file system.
     */
    protected boolean isUpdateFileReady(UpdateInfo updateInfo) {
        boolean isReady = false;
        if (updateInfo != null && updateInfo.getData() != null
                && updateInfo.getData().getZip() != null) {
            String path = PrefsUtils.getStringFromFile(mContext, "update_file_path", "",
                    "update_info");
            File file = new File(path);
            Zip zip = updateInfo.getData().getZip();
            if (file.exists() && TextUtils.equals(zip.getMd5(),
                    FileUtils.computeSha256(path))) {
                // 文件已存在，且md5ok，可以直接安装
                isReady = true;
            }
        }
        return isReady;
    }

    /**
     * Returns false without starting anything when the state is 1, 3 or 5, when the ear info is
     * missing or incomplete, or when the connected device is not one of the pair; otherwise it
     * returns the result of startCheck.
     */
    @Override
    public boolean check(String address) {
        Logger.logWithParams(true, "OtaManagerImpl", "check",
                new Pair<String, String>("addr", address));
        if (otaState.getState() == 1
                || otaState.getState() == 3
                || otaState.getState() == 5) {
            Logger.logWithParams(true, "OtaManagerImpl", "check ignore",
                    new Pair<String, Integer>("state", otaState.getState()));
            return false;
        }

        SimpleEarInfo earInfo = SimpleEarInfoHelper.getSimpleEarInfo(mContext, address);
        if (earInfo == null) {
            Logger.log(true, "OtaManagerImpl", "check ignore, earinfo null");
            return false;
        }

        // The lower of the two earbud versions must lie in 1..65534. For example, left 300 and
        // right 0 gives 0, so the check is refused, just as it is for a missing MAC or project.
        int version = Math.min(earInfo.getLeftVersion(), earInfo.getRightVersion());
        if (TextUtils.isEmpty(earInfo.getMac1())
                || TextUtils.isEmpty(earInfo.getMac2())
                || TextUtils.isEmpty(earInfo.getProject())
                || version <= 0
                || version >= 65535) {
            Logger.logWithParams(true, "OtaManagerImpl", "check ignore",
                    new Pair<String, SimpleEarInfo>("earInfo", earInfo));
            return false;
        }

        // A missing adapter service and a missing connected device both end the check here.
        BluetoothDevice device = null;
        VivoAdapterService service = VivoAdapterService.getInstance();
        if (service != null) {
            device = service.getDeviceManager().getConnectedDevice();
        }
        if (device == null) {
            Logger.log(true, "OtaManagerImpl", "check ignore, no device connected");
            return false;
        }

        // The connected device is compared with the two stored MACs, not with the address
        // argument, which is only logged; it must match one of the earbuds.
        if (!TextUtils.equals(device.getAddress(), earInfo.getMac1())
                && !TextUtils.equals(device.getAddress(), earInfo.getMac2())) {
            Logger.log(true, "OtaManagerImpl",
                    "check ignore, target device isn't connected, target=" +
                            VivoUtils.maskAddress(address) + ", earInfo=" + earInfo);
            return false;
        }

        // This object is passed as the callback that receives the check results.
        return downloadManager.startCheck(mContext, earInfo, this);
    }

    /**
     * Releases the checker, the downloader and the upgrade controller, unbinds the keep-alive
     * service and leaves the event bus; otaState is left as it was.
     */
    @Override
    public void destroy() {
        downloadManager.cancel();
        installManager.release();
        upgradeManager.release();
        if (otaNotifier != null) {
            otaNotifier.unbindPemService(mContext);
        }
        EventBusUtils.unregisterIfNeeded(this);
    }

    /**
     * Every call updates the shared state to stage DOWNLOAD, state 3, with the progress as the
     * option, even when no notification is sent.
     */
    @Override
    public void onProgress(SimpleEarInfo earInfo, UpdateInfo updateInfo, int progress) {
        Logger.logWithParams(true, "OtaManagerImpl", "notifyDownloadProgress",
                new Pair<>("progress", progress));
        otaState.setStage(OtaStage.DOWNLOAD.value());
        otaState.setState(3);
        otaState.setEvent(OtaEvent.DOWNLOAD_PROGRESS.value());
        otaState.setOption(String.valueOf(progress));
        otaState.setUpdateInfo(updateInfo);
        long now = System.currentTimeMillis();
        // A notification goes out at most once per 200 ms. If the last send was at 1000 ms, a call
        // at 1150 ms only updates the state, while a call at 1201 ms sends it. In between,
        // getOtaState still returns the latest progress.
        if ((now - progressTimestamp.second) > 200) {
            BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                    earInfo.getMac1(), otaState);
            // The time is stored after sending, so the window is measured from the last send
            // rather than from the last call.
            progressTimestamp = new Pair<>(progressTimestamp.first, System.currentTimeMillis());
        }
    }

    /**
     * Does nothing when the result or its attributes are null. Otherwise it returns to stage
     * CHECK, state 0 with INSTALL_SUCCESSFUL, keeps the stored update info, and releases the
     * keep-alive hold taken in onUpgradeStart.
     */
    @Override
    public void onUpgradeFinished(EarbudStatus result) {
        Logger.log(true, "OtaManagerImpl", "handleAllDeviceInstallFinish");
        if (result == null || result.getAttr() == null) {
            return;
        }

        otaState.setStage(OtaStage.CHECK.value());
        otaState.setState(0);
        otaState.setEvent(OtaEvent.INSTALL_SUCCESSFUL.value());
        otaState.setOption("");
        otaState.setUpdateInfo(otaState.getUpdateInfo());
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                result.getAttr().getMac(), otaState);
        if (otaNotifier != null) {
            otaNotifier.noteNoKill(false, mContext.getPackageName());
        }
    }

    /**
     * Copies stage, state, option and update info into a new OtaState with the event reset to
     * NOT_EVENT. Setting fields on the returned object does not change the shared state, and a
     * one-time event is never returned from here.
     */
    @Override
    public OtaState getOtaState() {
        OtaState newState = new OtaState();
        newState.setStage(otaState.getStage());
        newState.setState(otaState.getState());
        newState.setEvent(OtaEvent.NOT_EVENT.value());
        newState.setOption(otaState.getOption());
        newState.setUpdateInfo(otaState.getUpdateInfo());
        return newState;
    }

    /**
     * Moves to stage INSTALL, state 5, with the progress as the option, and notifies under the MAC
     * from the status attributes; the type is only logged. A progress of exactly 100 changes and
     * sends nothing, so the state keeps its previous value until another callback replaces it.
     */
    @Override
    public void onUpgradeProgress(EarbudStatus status, int progress, DeviceType type) {
        Logger.log(true, "OtaManagerImpl", "updateUpgradeProgress " + progress + ", " + type);
        if (status == null || status.getAttr() == null) {
            return;
        }

        if (progress == 100) {
            Logger.log(true, "OtaManagerImpl", "progress is 100 ,don't deal");
            return;
        }

        otaState.setStage(OtaStage.INSTALL.value());
        otaState.setState(5);
        otaState.setEvent(OtaEvent.INSTALL_PROGRESS.value());
        otaState.setOption(String.valueOf(progress));
        otaState.setUpdateInfo(otaState.getUpdateInfo());
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                status.getAttr().getMac(), otaState);
    }

    /**
     * Sets stage INSTALL, state 4 but keeps the previous event and option, then notifies and
     * releases the keep-alive hold. A null result or null attributes skip all of this, including
     * the release.
     */
    @Override
    public void onInstallStopped(EarbudStatus result) {
        Logger.log(true, "OtaManagerImpl", "handleInstallStoped ");
        if (result == null || result.getAttr() == null) {
            return;
        }

        otaState.setStage(OtaStage.INSTALL.value());
        otaState.setState(4);
        otaState.setUpdateInfo(otaState.getUpdateInfo());
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                result.getAttr().getMac(), otaState);
        if (otaNotifier != null) {
            otaNotifier.noteNoKill(false, mContext.getPackageName());
        }
    }

    /**
     * Refused only while the state is 5; unlike check and download, a running check or download
     * does not block it. The update info is stored first because the upgrade callbacks take the
     * update info from otaState rather than receiving it.
     */
    @Override
    public boolean install(String address, UpdateInfo updateInfo) {
        Logger.logWithParams(true, "OtaManagerImpl", "install",
                new Pair<String, String>("addr", address));
        if (otaState.getState() == 5) {
            Logger.logWithParams(true, "OtaManagerImpl", "install ignore",
                    new Pair<String, Integer>("state", otaState.getState()));
            return false;
        }

        otaState.setUpdateInfo(updateInfo);
        return upgradeManager.startBackgroundUpgrade(updateInfo);
    }

    /**
     * Uses the same guard and stores the update info the same way as install, but starts a
     * foreground upgrade instead of a background one.
     */
    @Override
    public boolean installPackage(String address, UpdateInfo updateInfo) {
        Logger.logWithParams(true, "OtaManagerImpl", "install",
                new Pair<String, String>("addr", address));
        if (otaState.getState() == 5) {
            Logger.logWithParams(true, "OtaManagerImpl", "install ignore",
                    new Pair<String, Integer>("state", otaState.getState()));
            return false;
        }

        otaState.setUpdateInfo(updateInfo);
        return upgradeManager.startForegroundUpgrade(updateInfo);
    }

    @Override
    public void onStart(SimpleEarInfo earInfo, UpdateInfo updateInfo) {
        Logger.logWithParams(true, "OtaManagerImpl", "notifyDownloadStart",
                new Pair<String, UpdateInfo>("updateInfo", updateInfo));
        otaState.setStage(OtaStage.DOWNLOAD.value());
        otaState.setState(3);
        otaState.setEvent(OtaEvent.DOWNLOAD_START.value());
        otaState.setOption("0");
        otaState.setUpdateInfo(updateInfo);
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                earInfo.getMac1(), otaState);
    }

    @Override
    public void onCheckStart(SimpleEarInfo earInfo) {
        otaState.setStage(OtaStage.CHECK.value());
        otaState.setState(1);
        otaState.setEvent(OtaEvent.CHECK_START.value());
        otaState.setOption("");
        Logger.logWithParams(true, "OtaManagerImpl", "notifyCheckUpdateStart",
                new Pair<String, OtaState>("mOtaState", otaState));
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                earInfo.getMac1(), otaState);
    }

    /**
     * Stops the upgrade controller and at once publishes stage INSTALL, state 4, INSTALL_STOPPED
     * under the caller's address, without waiting for onInstallStopped. The caller gets false in
     * every case.
     */
    @Override
    public boolean stopDownload(String address) {
        Logger.logWithParams(true, "OtaManagerImpl", "download",
                new Pair<>("addr", address));
        upgradeManager.stopUpgrade();
        otaState.setStage(OtaStage.INSTALL.value());
        otaState.setState(4);
        otaState.setEvent(OtaEvent.INSTALL_STOPPED.value());
        otaState.setOption("");
        otaState.setUpdateInfo(otaState.getUpdateInfo());
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed", address,
                otaState);
        return false;
    }

    /**
     * A null error, or a null result or attributes, stops before any state change; the result is
     * logged before it is null-checked.
     */
    @Override
    public void onUpgradeError(EarbudStatus result, InstallResult error) {
        if (error == null) {
            Logger.logWithDetail(true, "OtaManagerImpl", "handleInstallError ", "error==null");
            return;
        }
        Logger.log(true, "OtaManagerImpl", "handleInstallError " + error.getDescription()
                + "\nstatus " + result);
        if (result == null || result.getAttr() == null) {
            return;
        }

        // Only one failure is reported per run: once the event is INSTALL_FAILED, further errors
        // are dropped until another callback, such as onUpgradeStart, sets a different event.
        if (otaState.getEvent() == OtaEvent.INSTALL_FAILED.value()) {
            Logger.logWithDetail(true, "OtaManagerImpl", "handleInstallError ", "is already failed");
            return;
        }

        // Error type 6 deletes the saved package path and falls back to stage DOWNLOAD, state 2,
        // so a later isUpdateFileReady finds no file. All other types keep stage INSTALL, state 4.
        if (error.getErrorType() == 6) {
            String path = PrefsUtils.getStringFromFile(mContext, "update_file_path", "",
                    "update_info");
            if (!TextUtils.isEmpty(path)) {
                FileUtils.deleteRecursively(new File(path));
            }
            otaState.setStage(OtaStage.DOWNLOAD.value());
            otaState.setState(2);
        } else {
            otaState.setStage(OtaStage.INSTALL.value());
            otaState.setState(4);
        }
        otaState.setEvent(OtaEvent.INSTALL_FAILED.value());
        // The option holds the app-side code from toUpgradeErrorCode; for example, error type 3
        // with return code 166 gives "9".
        otaState.setOption(String.valueOf(toUpgradeErrorCode(error)));
        otaState.setUpdateInfo(otaState.getUpdateInfo());
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                result.getAttr().getMac(), otaState);
        if (otaNotifier != null) {
            otaNotifier.noteNoKill(false, mContext.getPackageName());
        }
    }

    /**
     * A non-null update moves to stage INSTALL, state 4 when the saved file already matches, and
     * otherwise to stage DOWNLOAD, state 2. A null update returns to stage CHECK, state 0 and
     * clears the update info. Both paths end with CHECK_FINISH and an empty option.
     */
    @Override
    public void onCheckResult(SimpleEarInfo earInfo, UpdateInfo updateInfo) {
        Logger.logWithParams(true, "OtaManagerImpl", "notifyCheckUpdateFinish",
                new Pair<>("update", updateInfo));
        if (updateInfo != null) {
            otaState.setEvent(OtaEvent.CHECK_FINISH.value());
            if (isUpdateFileReady(updateInfo)) {
                // 文件已存在，且md5ok，可以直接安装
                Logger.logWithDetail(true, "OtaManagerImpl", "notifyCheckUpdateFinish",
                        "has new package");
                otaState.setStage(OtaStage.INSTALL.value());
                otaState.setState(4);
            } else {
                // 检查到新版本
                otaState.setStage(OtaStage.DOWNLOAD.value());
                otaState.setState(2);
            }
            otaState.setOption("");
            otaState.setUpdateInfo(updateInfo);
        } else {
            // 没有新版本
            otaState.setStage(OtaStage.CHECK.value());
            otaState.setEvent(OtaEvent.CHECK_FINISH.value());
            otaState.setState(0);
            otaState.setOption("");
            otaState.setUpdateInfo(null);
        }
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                earInfo.getMac1(), otaState);
    }

    /**
     * The event bus calls this once the constructor has registered the object. On disconnect, all
     * notifications are dismissed, and notification 203 is dismissed as well unless the event is
     * INSTALL_PROGRESS. On connect, only notification 205 is dismissed. Null events and other
     * states do nothing.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onConnectionStateEvent(StateEvent stateEvent) {
        if (stateEvent != null && stateEvent.getState() != null) {
            ConnectionState2 state = stateEvent.getState();
            Logger.logWithDetail(true, "OtaManagerImpl", "onConnectionStateEvent",
                    "state=" + state.getState());
            if (state == ConnectionState2.DISCONNECTED) {
                TwsNotificationManager.dismissAllNotifications();
                if (otaState.getEvent() != OtaEvent.INSTALL_PROGRESS.value()) {
                    TwsNotificationManager.dismissNotification(203);
                }
            } else if (state == ConnectionState2.CONNECTED) {
                TwsNotificationManager.dismissNotification(205);
            }
        }
    }

    /**
     * Records a download failure as stage DOWNLOAD, state 2, DOWNLOAD_FAILED, with the reason as
     * the option, and notifies under the first MAC.
     */
    @Override
    public void onFinish(SimpleEarInfo earInfo, UpdateInfo updateInfo, int reason) {
        Logger.logWithParams(true, "OtaManagerImpl", "notifyDownloadFailed",
                new Pair<>("error", reason));
        otaState.setStage(OtaStage.DOWNLOAD.value());
        otaState.setState(2);
        otaState.setEvent(OtaEvent.DOWNLOAD_FAILED.value());
        otaState.setOption(String.valueOf(reason));
        otaState.setUpdateInfo(updateInfo);
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                earInfo.getMac1(), otaState);
    }

    /**
     * Returns to stage CHECK, state 0 with CHECK_FAILED and the reason as the option, and clears
     * the stored update info.
     */
    @Override
    public void onCheckError(SimpleEarInfo earInfo, int reason) {
        Logger.logWithParams(true, "OtaManagerImpl", "notifyCheckUpdateFiled",
                new Pair<>("error", reason));
        otaState.setStage(OtaStage.CHECK.value());
        otaState.setState(0);
        otaState.setEvent(OtaEvent.CHECK_FAILED.value());
        otaState.setOption(String.valueOf(reason));
        otaState.setUpdateInfo(null);
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                earInfo.getMac1(), otaState);
    }

    /**
     * Enters stage INSTALL, state 5 with option "0"; in that state check, download, install and
     * installPackage all refuse to start. The keep-alive manager is bound again if it is null,
     * then told not to kill the app until a finish, stop or error releases it.
     */
    @Override
    public void onUpgradeStart(EarbudStatus result) {
        Logger.log(true, "OtaManagerImpl", "handleUpgradeStart ");
        if (result == null || result.getAttr() == null) {
            return;
        }
        otaState.setStage(OtaStage.INSTALL.value());
        otaState.setState(5);
        otaState.setEvent(OtaEvent.INSTALL_START.value());
        otaState.setOption("0");
        otaState.setUpdateInfo(otaState.getUpdateInfo());
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                result.getAttr().getMac(), otaState);
        if (otaNotifier == null) {
            otaNotifier = new KeepAliveManager();
            otaNotifier.bindPemService(mContext);
        }
        otaNotifier.noteNoKill(true, mContext.getPackageName());
    }

    /**
     * A finished download leaves stage INSTALL, state 4 with option "100", the same stage and
     * state that onCheckResult sets when the file is already ready.
     */
    @Override
    public void onSuccess(SimpleEarInfo earInfo, UpdateInfo updateInfo) {
        Logger.logWithParams(true, "OtaManagerImpl", "notifyDownloadSuccessful",
                new Pair<>("updateInfo", updateInfo));
        otaState.setStage(OtaStage.INSTALL.value());
        otaState.setState(4);
        otaState.setEvent(OtaEvent.DOWNLOAD_SUCCESSFUL.value());
        otaState.setOption("100");
        otaState.setUpdateInfo(updateInfo);
        BaseCommandServer.sendNotification(stateEventClass, "ota_state_changed",
                earInfo.getMac1(), otaState);
    }

    /**
     * Refused while the state is 3 or 5; unlike check, a running check in state 1 does not block
     * it. It looks up the ear info by address and passes it, with this object as the listener, to
     * the downloader.
     */
    @Override
    public boolean download(String address, UpdateInfo updateInfo) {
        Logger.logWithParams(true, "OtaManagerImpl", "download", new Pair<>("addr", address));
        if (otaState.getState() == 3
                || otaState.getState() == 5) {
            Logger.logWithParams(true, "OtaManagerImpl", "download ignore",
                    new Pair<String, Integer>("state", otaState.getState()));
            return false;
        }

        SimpleEarInfo earInfo = SimpleEarInfoHelper.getSimpleEarInfo(mContext, address);
        return installManager.start(mContext, updateInfo, earInfo, this);
    }

    /**
     * Maps the device-side error type to the app-side code, and any type not listed gives 0. For
     * example, 119 gives 3, 108 gives 4 and 200 gives 0.
     */
    @VivoUpgradeError.Type
    protected int toUpgradeErrorCode(InstallResult error) {
        Logger.log(true, "OtaManagerImpl",
                "covertToVivoUpgradeError, return code: " + error.getReturnCode());
        // 将设备端的错误类型转换为APP端的错误码
        @VivoUpgradeError.Type int code = 0;
        switch (error.getErrorType()) {
            case 2:
            case 119:
                code = 3;
                break;
            case 3:
                // Only type 3 also checks the return code: 166 gives 9, 30 gives 10, and any other
                // value gives 2.
                if (error.getReturnCode() == 166) {
                    code = 9;
                } else if (error.getReturnCode() == 30) {
                    code = 10;
                } else {
                    code = 2;
                }
                break;
            case 6:
                code = 1;
                break;
            case 108:
                code = 4;
                break;
            case 109:
                code = 5;
                break;
            case 110:
                code = 6;
                break;
            case 113:
                code = 7;
                break;
            case 120:
                code = 8;
                break;
            default:
                break;
        }
        return code;
    }
}
