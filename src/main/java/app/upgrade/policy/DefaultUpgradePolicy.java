/*
 * Drives an earbud firmware upgrade through GaiaContext requests and turns device events into
 * progress, errors and completion for an UpgradePolicyListener. startUpgrade fetches the adapter
 * service, subscribes upgradeCallback, registers an audio-state receiver, submits a file upgrade
 * request and arms a delayed MSG_RESET timeout on the main-looper handler. Subscription events
 * record the step, map upload percentages to overall progress, or answer device confirmation
 * requests with ConfirmRequest messages. Errors, completion, cancel and stop run cleanupUpgrade,
 * which drops the timeout, resets the shared InstallControlInfo and undoes both registrations.
 * setCallback must supply the InstallControlInfo first, since most methods dereference it without
 * a null check.
 */
package app.upgrade.policy;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.SimpleEarInfo;

import app.event.StatusEvent;
import app.upgrade.InstallControlInfo;
import app.upgrade.UpgradeListenerArgs;
import app.upgrade.UpgradeMode;
import app.util3.FileUtils;
import app.util3.PrefsUtils;
import app.util3.ThreadPool;
import app.util2.TwsLog;
import earphone.EarphoneReporter;
import earphone.Logger;
import listener.UpgradeListener;
import request.RequestCallback;
import gaia.GaiaContext;
import install.CommitMode;
import install.ConfirmationType;
import install.InstallResult;
import command.CommandSender;
import request.ConfirmRequest;
import request.FileUpgradeRequest;
import request.ResetRequest;
import model.DeviceConfirmation;
import ota.DeviceType;
import model.UpgradeEventType;
import model.UpgradeOptions;
import upgrade.UpgradeProgress;
import upgrade.UpgradeResult;
import upgrade.UpgradeStart;
import ota.UpgradeStep;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;

/**
 * Subclasses adjust behaviour through the protected hooks allowsDirectUpgrade, getTimeoutMillis,
 * canFinishUpgrade, cleanupUpgrade, sendConfirm and the audio callbacks, rather than by replacing
 * the event flow.
 */
public class DefaultUpgradePolicy implements UpgradeHandler {
    // Sent delayed when an upgrade starts; forces a reset if it has not finished in time.
    private static final int MSG_RESET = 4;

    private VivoAdapterService adapterService;
    /**
     * Stays null if no adapter service existed at construction, until startListening replaces it;
     * the left and right software versions read from it decide the upgrade target and flag.
     */
    volatile EarbudStatus earbudStatus;

    /**
     * Shared install state handed in by setCallback; it holds the target, flag, progress, step,
     * file path and start time, and cleanupUpgrade resets it.
     */
    volatile InstallControlInfo updateInfo;
    CommandSender connection;
    /**
     * Seeded from the headset profile in the constructor and kept current by onAudioStateChanged.
     */
    protected boolean audioConnected = false;
    protected UpgradePolicyListener upgradeListener;
    /**
     * Null unless a subclass assigns it, for example from createProgressTimer; every use here
     * checks for null first.
     */
    protected CountDownTimer progressTimer;
    /**
     * Forwards only headset audio-state broadcasts; it is registered in startListening and
     * unregistered in cleanupUpgrade.
     */
    BroadcastReceiver audioStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                onAudioStateChanged(intent);
            }
        }
    };

    /**
     * Runs on the main looper so the timeout fires on the UI thread. A fired MSG_RESET only
     * reports InstallResult code 1 to the listener; it does not run cleanupUpgrade itself.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.log(true, "DefaultPolicy", "handleMessage, msg.what:" + msg.what);
            if (msg.what != MSG_RESET) {
                super.handleMessage(msg);
            } else {
                Logger.log(true, "DefaultPolicy", "force reset upgrade process.");
                InstallResult result = new InstallResult(1);
                if (upgradeListener != null) {
                    upgradeListener.onError(result);
                }
            }
        }
    };

    /**
     * Subscribed in startListening and unsubscribed in cleanupUpgrade, so events reach this policy
     * only while an upgrade is active.
     */
    private final UpgradeListener upgradeCallback = new UpgradeListener() {
        @Override
        public void onUpgradeStart(UpgradeStart start) {
            onUpgradeError(start.getResult());
        }

        @Override
        public void onUpgradeProgress(UpgradeProgress start) {
            // Phone upload progress is scaled through onUploadProgress, while progress from other
            // devices goes to the listener unchanged as EAR_PHONE. A COMPLETE state ends the
            // upgrade, other states are only recorded, and confirmations are turned into their int
            // value before onConfirmation handles them.
            switch (start.getInfoType()) {
                case UPLOAD_PROGRESS:
                    Logger.log(true, "DefaultPolicy", "MOBILE_PHONE " + start.getProgress());
                    if (start.getDeviceType() == DeviceType.MOBILE_PHONE) {
                        onUploadProgress(start.getProgress());
                    } else {
                        if (upgradeListener != null) {
                            upgradeListener.onProgress((int) start.getProgress(), DeviceType.EAR_PHONE);
                        }
                    }
                    break;
                case STATE:
                    Logger.log(true, "DefaultPolicy", "updateState type=" + start.getInfoType() + ", " + start.getStep());
                    if (start.getStep() == UpgradeStep.COMPLETE) {
                        onUpgradeComplete();
                    } else {
                        updateStep(start.getStep());
                    }
                    break;
                case CONFIRMATION:
                    onConfirmation(toConfirmationType(start.getConfirmation()));
                    break;
                default:
            }
        }

        @Override
        public void onUpgradeResult(UpgradeResult result, int errorCode) {

        }
    };

    /**
     * If the adapter service is absent, earbudStatus stays null and audioConnected stays false;
     * startUpgrade looks the service up again.
     */
    public DefaultUpgradePolicy() {
        adapterService = VivoAdapterService.getInstance();
        if (adapterService != null) {
            earbudStatus = adapterService.getEarbudManager().getEarbudStatus();
            audioConnected = adapterService.getConnectionManager().getHeadsetProfile()
                    .isAudioConnected(adapterService.getConnectionManager().getConnectedDevice());
        }
    }

    private void registerAudioReceiver(BroadcastReceiver audioStateReceiver) {
        IntentFilter inf = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        adapterService.registerReceiver(audioStateReceiver, inf);
    }

    /**
     * Cancelling before starting restarts the countdown from its full duration instead of
     * continuing it; without a timer this does nothing.
     */
    private void restartProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.start();
        }
    }

    private void startUpgradeFile(Context context, File file) {
        Logger.log(true, "DefaultPolicy", "startUpgrade " + file.getAbsolutePath());
        Uri uri = Uri.fromFile(file);
        // The third option is the negation of allowsDirectUpgrade, so this class passes false and
        // Tws1UpgradePolicy passes true; the transfer option comes from the global Gaia
        // configuration.
        UpgradeOptions options = new UpgradeOptions(false, true, !allowsDirectUpgrade(),
                GaiaContext.getConfiguration().getTransferOption());
        FileUpgradeRequest request = new FileUpgradeRequest(uri, options,
                new RequestCallback<Void, Void, Void>() {

                    @Override
                    public void onComplete(Void data) {
                    }

                    @Override
                    public void onProgress(Void data) {
                    }

                    @Override
                    public void onError(Void data) {
                    }
                });
        GaiaContext.getRequestExecutor().execute(context.getApplicationContext(), request);
    }

    /**
     * COMMIT and IN_PROGRESS are confirmed at once, while TRANSFER_COMPLETE goes through the
     * overridable sendConfirm. Low battery reports code 109 and a differing file reports 111;
     * these only notify the listener and leave cleanup to it. Values with no ConfirmationType are
     * logged and ignored.
     */
    private void askForConfirmation(int confirmation) {
        ConfirmationType type = ConfirmationType.fromValue(confirmation);
        if (type == null) {
            TwsLog.error("DefaultPolicy", "askForConfirmation, unexpected type=" + confirmation);
            return;
        }
        switch (type) {
            case COMMIT:
            case IN_PROGRESS:
                sendConfirmation(confirmation, CommitMode.CONFIRM);
                break;
            case TRANSFER_COMPLETE:
                Logger.log(true, "DefaultPolicy", "askForConfirmation confirmation=" + confirmation + ", mSmartUpgrade=" + updateInfo.getUpgradeMode());
                sendConfirm(confirmation);
                break;
            case BATTERY_LOW_ON_DEVICE:
                InstallResult batteryLow = new InstallResult(109);
                if (upgradeListener != null) {
                    upgradeListener.onError(batteryLow);
                }
                break;
            case WARNING_FILE_IS_DIFFERENT:
                Logger.log(true, "DefaultPolicy", "ConfirmationType.WARNING_FILE_IS_DIFFERENT ,abort");
                if (upgradeListener != null) {
                    upgradeListener.onError(new InstallResult(111));
                }
                break;
            default:
        }
    }

    /**
     * A missing extra counts as disconnected, and every state other than STATE_AUDIO_CONNECTED,
     * including connecting, is handled as disconnected.
     */
    private void onAudioStateChanged(Intent intent) {
        int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
        Logger.log(true, "DefaultPolicy", "AUDIO_STATE_CHANGED==> newState=" + newState);
        if (newState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
            audioConnected = true;
            onAudioConnected();
        } else {
            audioConnected = false;
            onAudioDisconnected();
        }
    }

    /**
     * Maps raw upload progress to overall progress. With target 2 and a model in series 0 (model /
     * 4 == 0), 60 becomes ceil(30) = 30, or 80 when the flag is 1 or 2; other models with target 2
     * give ceil(60 * 0.7) = 42; target 1 gives 60 and target 0 gives 0.
     */
    private int calculateUpgradePercentage(double fileValue) {
        int percentage = 0;
        SimpleEarInfo earInfo = SimpleEarInfo.newInstance(earbudStatus);
        if (updateInfo.getUpgradeTarget() == 2) {
            if (earInfo != null
                    && earInfo.getEarModel() > -1
                    && earInfo.getEarModel() / 4 == 0) {
                percentage = (int) Math.ceil(fileValue / 2);
                if (updateInfo.getUpgradeFlag() == 1 || updateInfo.getUpgradeFlag() == 2) {
                    percentage = percentage + 50;
                }
            } else {
                percentage = (int) Math.ceil(fileValue * 0.7);
            }
        } else if (updateInfo.getUpgradeTarget() == 1) {
            percentage = (int) Math.ceil(fileValue);
        }

        // A value is reported only when it changes and stays below 100, so 100 never comes from
        // here; upgradeListener is not null-checked on this path.
        if (percentage != updateInfo.getUpgradeProgress() && percentage < 100) {
            updateInfo.setUpgradeProgress(percentage);
            upgradeListener.onProgress(updateInfo.getUpgradeProgress(), DeviceType.MOBILE_PHONE);
        }
        return percentage;
    }

    /**
     * Computes the file's SHA-256, compares it with the digest stored in updateInfo and hands the
     * boolean to the caller's listener on the pool thread.
     */
    private void verifyOtaFile(UpgradeListenerArgs updateListener, File file) {
        Logger.log(true, "DefaultPolicy", "verfierOtaFile: execute");
        boolean isValid = FileUtils.verifyFileSha256(file, updateInfo.getNewVersionMd5());
        updateListener.onResult(isValid);
    }

    /**
     * Inverse of toConfirmationType; any other type yields null, which is then passed on into the
     * ConfirmRequest.
     */
    private DeviceConfirmation toUpgradeState(ConfirmationType type) {
        switch (type) {
            case COMMIT:
                return DeviceConfirmation.COMMIT;
            case IN_PROGRESS:
                return DeviceConfirmation.IN_PROGRESS;
            case TRANSFER_COMPLETE:
                return DeviceConfirmation.TRANSFER_COMPLETE;
            case BATTERY_LOW_ON_DEVICE:
                return DeviceConfirmation.BATTERY_LOW_ON_DEVICE;
            case WARNING_FILE_IS_DIFFERENT:
                return DeviceConfirmation.WARNING_FILE_IS_DIFFERENT;
            default:
                return null;
        }
    }

    /**
     * Records the step name. For models newer than TWS1, reaching VALIDATION with progress at 70
     * or below restarts the progress timer so progress keeps moving while the device validates.
     * earInfo is dereferenced without a null check.
     */
    public void updateStep(UpgradeStep step) {
        SimpleEarInfo earInfo = SimpleEarInfo.newInstance(earbudStatus);
        Logger.log(true, "DefaultPolicy", "mModel=" + earInfo.getEarModel() + ", step=" + step
                + ", mUpgradePercentage=" + updateInfo.getUpgradeProgress());

        updateInfo.setUpgradeStep(step.name());
        if (earInfo.getEarModel() >= 0 && EarbudModels.isNewerThanTws1(earInfo.getEarModel())) {
            if (step == UpgradeStep.VALIDATION && updateInfo.getUpgradeProgress() <= 70) {
                restartProgressTimer();
            }
        }
    }

    /**
     * Removing the timeout first stops a late MSG_RESET after cleanup. Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered, as after a
     * second cleanup, so that call is wrapped.
     */
    protected void cleanupUpgrade() {
        handler.removeMessages(MSG_RESET);
        updateInfo.reset();
        try {
            adapterService.unregisterReceiver(audioStateReceiver);
        } catch (Exception e) {
            Logger.log(true, "DefaultPolicy", "unregisterReceiver failed");
        }
        GaiaContext.getSubscriptionManager().unsubscribe(upgradeCallback);
    }

    /**
     * The listener is notified before cleanupUpgrade resets updateInfo, so it can still read the
     * upgrade state inside onError.
     */
    public void onUpgradeError(InstallResult result) {
        Logger.log(true, "DefaultPolicy", "ERROR during upgrade: " + result.getCode());
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (handler.hasMessages(MSG_RESET)) {
            handler.removeMessages(MSG_RESET);
        }
        if (upgradeListener != null) {
            upgradeListener.onError(result);
        }
        cleanupUpgrade();
    }

    /**
     * A subclass's canFinishUpgrade can veto completion, for example to upgrade the other side;
     * upgradeListener is not null-checked here.
     */
    public void onUpgradeComplete() {
        if (canFinishUpgrade()) {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            upgradeListener.onUpgradeFinished();
            cleanupUpgrade();
        }
    }

    /**
     * At 99 or more the progress timer keeps running so it can carry progress to completion; below
     * that real progress takes over and the timer stops. Only changed percentages are logged.
     */
    public void onUploadProgress(double downloadStepProgress) {
        if (downloadStepProgress < 99) {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        }
        int percentNew = updateInfo.getUpgradeProgress();
        int percentTemp = calculateUpgradePercentage(downloadStepProgress);
        if (percentNew != percentTemp) {
            Logger.log(true, "DefaultPolicy", "onUploadProgress, uTarget:"
                    + updateInfo.getUpgradeTarget() + ", uFlag: " + updateInfo.getUpgradeFlag() + " : " + percentTemp);
        }
    }

    /**
     * Maps the int to a DeviceConfirmation and sends it with the given commit mode. On success, a
     * silent commit or a confirmed COMMIT deletes the update directory named in preferences on the
     * task executor; a failure is routed through onUpgradeError as UPGRADE_PROCESS_ERROR.
     */
    protected void sendConfirmation(final int confirmationType,
                                    final CommitMode mode) {
        ConfirmationType type = ConfirmationType.fromValue(confirmationType);
        if (type == null) {
            Logger.logMethod(true, "DefaultPolicy", "sendConfirmation", "convert ConfirmationType failed");
            return;
        }
        DeviceConfirmation deviceControl = toUpgradeState(type);
        ConfirmRequest request = new ConfirmRequest(deviceControl, mode, new RequestCallback<Void, Void, Void>() {

            @Override
            public void onComplete(Void data) {
                // A silent commit finishes by running cancelUpgrade(), which cleans up and sends a
                // reset request.
                if (mode.getValue()
                        == CommitMode.SILENT_COMMIT.getValue()) {
                    cancelUpgrade();
                }
                if (mode.getValue() == CommitMode.SILENT_COMMIT.getValue()
                        || (mode.getValue() == CommitMode.CONFIRM.getValue()
                        && confirmationType == ConfirmationType.COMMIT.getValue())) {
                    TwsLog.info("DefaultPolicy", "sendConfirmation, delete file");
                    String str = PrefsUtils.getStringFromFile(adapterService.getApplicationContext(), "update_file_path", "", "update_info");
                    GaiaContext.getTaskExecutor().run(() -> FileUtils.deleteRecursively(new File(str)));
                }
            }

            @Override
            public void onProgress(Void data) {
            }

            @Override
            public void onError(Void data) {
                onUpgradeError(new UpgradeStart(UpgradeEventType.UPGRADE_PROCESS_ERROR).getResult());
            }
        });
        GaiaContext.getRequestExecutor().execute(adapterService.getApplicationContext(), request);
    }

    /**
     * Sends command 287 with a single payload byte; the mode value is cast to byte, so for example
     * 300 would be sent as 44.
     */
    protected void sendDataCommand(UpgradeMode mode) {
        adapterService.getCommandManager().sendCommand(
                287,
                new byte[]{(byte) mode.getValue()});
    }

    /**
     * Clears the pending timeout as a side effect; subclasses call this last so that the timeout
     * is removed only when completion is allowed.
     */
    protected boolean canFinishUpgrade() {
        handler.removeMessages(MSG_RESET);
        return true;
    }

    /**
     * Cleanup runs before the reset request, so no more progress or timeout events reach the
     * listener; onCancelled fires only once the reset request reports completion.
     */
    @Override
    public void cancelUpgrade() {
        cleanupUpgrade();
        ResetRequest resetRequest = new ResetRequest(new RequestCallback<Void, Void, Void>() {
            @Override
            public void onComplete(Void data) {
                if (upgradeListener != null) {
                    upgradeListener.onCancelled();
                }
            }

            @Override
            public void onProgress(Void data) {
            }

            @Override
            public void onError(Void data) {
            }
        });
        GaiaContext.getRequestExecutor().execute(adapterService.getApplicationContext(), resetRequest);
    }

    @Override
    public void postEvent(InstallResult result) {
        onUpgradeError(result);
    }

    @Override
    public void setCallback(InstallControlInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * The command string is only logged; the file check runs asynchronously on the ThreadPool and
     * reports through args.
     */
    @Override
    public void handleCommand(String command, UpgradeListenerArgs args) {
        Logger.log(true, "DefaultPolicy", "verfierOtaFile: " + command);
        File file = new File(updateInfo.getFilePath());
        if (!file.exists()) {
            Logger.log(true, "DefaultPolicy", "verfierOtaFile  not exist : " + command);
            args.onResult(false);
        }
        ThreadPool.getInstance().submit(() -> verifyOtaFile(args, file));
    }

    @Override
    public void onRecordUpdate(CommandSender connection) {
        this.connection = connection;
    }

    @Override
    public void setListener(UpgradePolicyListener upgradePolicyListener) {
        this.upgradeListener = upgradePolicyListener;
    }

    /**
     * Like cancelUpgrade, but the reset request has no callback, so the listener never receives
     * onCancelled.
     */
    @Override
    public void stop() {
        cleanupUpgrade();
        ResetRequest resetRequest = new ResetRequest(null);
        GaiaContext.getRequestExecutor().execute(adapterService.getApplicationContext(), resetRequest);
    }

    /**
     * Sets target 1 when either side is older than the target version; for example target 5, left
     * 5, right 4 gives 1 and triggers onFileReady with mac2. Otherwise the target is 0 and the
     * listener is not called.
     */
    @Override
    public boolean selectUpgradeTarget() {
        int remoteSwVersion = updateInfo.getTargetVersion();
        if (remoteSwVersion > earbudStatus.getLeftSw()
                || remoteSwVersion > earbudStatus.getRightSw()) {
            updateInfo.setUpgradeTarget(1);
            if (upgradeListener != null) {
                upgradeListener.onFileReady(updateInfo.getMac2());
            }
            return true;
        } else {
            updateInfo.setUpgradeTarget(0);
        }
        return false;
    }

    /**
     * Returns 4 when either side is older than the target version and 0 otherwise, including when
     * there is no adapter service. It only ever writes true into the preference keys.
     */
    @Override
    public int updateUpgradeFlag() {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance == null) {
            return 0;
        }
        int flag = 0;
        if (updateInfo.getTargetVersion() > earbudStatus.getLeftSw()
                || updateInfo.getTargetVersion() > earbudStatus.getRightSw()) {
            flag = 4;
            PrefsUtils.putUpdaterBoolean(instance,
                    "is_left_need_upgrade", true);
        }
        if (flag > 0) {
            PrefsUtils.putUpdaterBoolean(instance,
                    "is_need_upgrade", true);
        }
        Logger.log(true, "DefaultPolicy",
                "setUpdateFlag: " + updateInfo.getTargetVersion() + " flag = " + flag);
        return flag;
    }

    /**
     * Listening starts before the request is sent so that early events are received. The old
     * timeout is removed before a new one is armed, so repeated starts leave a single pending
     * MSG_RESET. Returns false, doing nothing, without an adapter service.
     */
    @Override
    public boolean startUpgrade(File file) {
        Logger.log(true, "DefaultPolicy", "startUpgrade, mSmartUpgrade=" + updateInfo.getUpgradeMode());
        adapterService = VivoAdapterService.getInstance();
        if (adapterService != null) {
            startListening();
            startUpgradeFile(adapterService.getApplicationContext(), file);
            handler.removeMessages(MSG_RESET);
            handler.sendEmptyMessageDelayed(MSG_RESET, getTimeoutMillis());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always false here; Tws1UpgradePolicy overrides it so that canFinishUpgrade can switch sides.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * On TRANSFER_COMPLETE, the elapsed time since the upgrade started is reported, with the
     * detailed variant for models newer than Neo. On TRANSFER_COMPLETE or COMMIT, models newer
     * than TWS1 with target 1 and flag 4 have their progress set to 99 once. The device's request
     * is then answered through askForConfirmation.
     */
    public void onConfirmation(int confirmationType) {
        SimpleEarInfo earInfo = SimpleEarInfo.newInstance(earbudStatus);
        if (confirmationType == ConfirmationType.TRANSFER_COMPLETE.getValue()) {
            if (earInfo.getEarModel() >= 0
                    && EarbudModels.isNewerThanTwsNeo(earInfo.getEarModel())) {
                EarphoneReporter.reportUpdateFailureWithInfo(earInfo.getMac1(),
                        earInfo,
                        System.currentTimeMillis() - updateInfo.getStartUpgradeTime(),
                        earInfo.getEarModel(), earInfo.getEarBudSoftwareVersion(),
                        updateInfo.getUpgradeMode(),
                        updateInfo.getTargetVersion());
            } else {
                EarphoneReporter.reportUpdateFailure(earInfo.getMac1(),
                        System.currentTimeMillis() - updateInfo.getStartUpgradeTime(),
                        earInfo.getEarModel(), earInfo.getEarBudSoftwareVersion(),
                        updateInfo.getUpgradeMode(),
                        updateInfo.getTargetVersion());
            }
            Logger.log(true, "DefaultPolicy", "UPGRADE_REQUEST_CONFIRMATION: mUpdateInfo" + updateInfo);
        }
        if (confirmationType == ConfirmationType.TRANSFER_COMPLETE.getValue()
                || confirmationType == ConfirmationType.COMMIT.getValue()) {
            if (earInfo.getEarModel() >= 0
                    && EarbudModels.isNewerThanTws1(earInfo.getEarModel())
                    && updateInfo.getUpgradeTarget() == 1
                    && updateInfo.getUpgradeFlag() == 4
                    && updateInfo.getUpgradeProgress() != 99) {
                updateInfo.setUpgradeProgress(99);
                upgradeListener.onProgress(updateInfo.getUpgradeProgress(), DeviceType.MOBILE_PHONE);
            }
        }
        // earInfo was already dereferenced above, so this check only guards against a null ear info
        // object.
        if (earInfo != null) {
            askForConfirmation(confirmationType);
        }
    }

    /**
     * Copies into the existing status object, so every holder of earbudStatus sees the update; the
     * base class registers nothing on the event bus, while Tws1UpgradePolicy does.
     */
    @Subscribe
    public void onEarbudStatusEvent(StatusEvent event) {
        earbudStatus.cloneFrom(event.getStatus());
    }

    protected void sendConfirm(int confirmation) {
        sendConfirmation(confirmation, CommitMode.CONFIRM);
    }

    /**
     * Each tick stops the timer when progress is 0 or at least 99; below 70 it jumps to 70, and
     * from 70 to 98 it adds one. For example 30 becomes 70, then 71 and so on up to 99, and the
     * next tick cancels.
     */
    protected CountDownTimer createProgressTimer(long time, long interval) {
        return new CountDownTimer(time, interval) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int mUpgradePercentage = updateInfo.getUpgradeProgress();
                Logger.log(true, "DefaultPolicy", "onTick mUpgradePercentage=" + mUpgradePercentage);
                if (mUpgradePercentage < 99 && mUpgradePercentage != 0) {
                    if (mUpgradePercentage < 70) {
                        updateInfo.setUpgradeProgress(70);
                    } else if (mUpgradePercentage < 99) {
                        updateInfo.setUpgradeProgress(mUpgradePercentage + 1);
                    }
                    if (upgradeListener != null) {
                        upgradeListener.onProgress(updateInfo.getUpgradeProgress(),
                                DeviceType.MOBILE_PHONE);
                    }
                } else {
                    cancel();
                }
            }
        };
    }

    /**
     * Needs a non-null adapterService; startUpgrade calls it only after confirming that.
     */
    void startListening() {
        earbudStatus = adapterService.getEarbudManager().getEarbudStatus();
        registerAudioReceiver(audioStateReceiver);
        GaiaContext.getSubscriptionManager().subscribe(upgradeCallback);
    }

    /**
     * Returns -1 for any confirmation that none of these cases match.
     */
    int toConfirmationType(DeviceConfirmation confirmation) {
        switch (confirmation) {
            case BATTERY_LOW_ON_DEVICE:
                return ConfirmationType.BATTERY_LOW_ON_DEVICE.getValue();
            case COMMIT:
                return ConfirmationType.COMMIT.getValue();
            case IN_PROGRESS:
                return ConfirmationType.IN_PROGRESS.getValue();
            case TRANSFER_COMPLETE:
                return ConfirmationType.TRANSFER_COMPLETE.getValue();
            case WARNING_FILE_IS_DIFFERENT:
                return ConfirmationType.WARNING_FILE_IS_DIFFERENT.getValue();
        }
        return -1;
    }

    protected boolean allowsDirectUpgrade() {
        return true;
    }

    /**
     * 900000 ms is 15 minutes; Tws1UpgradePolicy extends it to 20 minutes.
     */
    protected long getTimeoutMillis() {
        return 900000L;
    }

    /**
     * Empty hook called when audio leaves the connected state.
     */
    public void onAudioDisconnected() {

    }

    /**
     * Empty hook called on audio connection; Tws1UpgradePolicy overrides it to report an error.
     */
    public void onAudioConnected() {

    }
}
