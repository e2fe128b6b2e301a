/*
 * Upgrade policy that ties the upgrade timeout to headset audio. While audio is connected, the
 * part of the timeout already used is banked and the pending timeout message is removed; when
 * audio ends, the timeout is posted again for the time left. The audioPaused flag, set at
 * construction and by both audio callbacks, also stops startUpgrade. Target selection compares the
 * target version with each earbud's software version, and the commit mode follows the foreground
 * or background mode.
 */
package app.upgrade.policy;

import app.upgrade.UpgradeMode;
import app.util3.PrefsUtils;
import install.CommitMode;
import install.InstallResult;
import bluetooth.BluetoothProfileManager;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import earphone.Logger;

import java.io.File;

/**
 * Neo 升级策略实现类。
 */
public class NeoUpgradePolicy extends DefaultUpgradePolicy {
    private static final String TAG = "TwsNeoPolicy";

    /**
     * Milliseconds of the ten-minute timeout used before pauses. It grows on each audio connection
     * and is only clamped at zero here, never reset.
     */
    private long upgradeTimeWhenPause = 0;
    private volatile boolean audioPaused;

    public NeoUpgradePolicy() {
        VivoAdapterService c = VivoAdapterService.getInstance();
        if (c != null) {
            BluetoothProfileManager bluetoothProfileManager = c.getDeviceManager().getDeviceFilter();
            // Starts true when the current device already has headset audio connected, so
            // startUpgrade sees audio as active from the start.
            audioPaused = bluetoothProfileManager != null && bluetoothProfileManager.isHeadsetAudioConnected(c.getDeviceManager().getCurrentDevice());
        } else {
            audioPaused = false;
        }
    }

    @Override
    public void onAudioConnected() {
        audioPaused = true;

        Logger.log(true, TAG, "handleAudioStateChanged, mUpgradeTimeWhenPause=" + upgradeTimeWhenPause
                + ", mStartUpgradeTimeReal=" + updateInfo.getStartUpgradeTime());
        // Skipped when no upgrade has started (start time 0) or in background mode; then nothing
        // is banked and the timeout stays posted.
        if (updateInfo.getStartUpgradeTime() != 0 && updateInfo.getUpgradeMode() != UpgradeMode.BACKGROUND.getValue()) {
            upgradeTimeWhenPause += System.currentTimeMillis() - updateInfo.getStartUpgradeTime();
            // 消息 4：升级超时
            if (handler.hasMessages(4)) {
                handler.removeMessages(4);
            }
        }

    }

    @Override
    public void onAudioDisconnected() {
        audioPaused = false;
        Logger.log(true, TAG, "handleAudioStateChanged, mUpgradeTimeWhenPause=" + upgradeTimeWhenPause);
        if (upgradeTimeWhenPause < 0) {
            upgradeTimeWhenPause = 0;
        }

        // 以剩余时间重新计算升级超时
        if (!handler.hasMessages(4) && upgradeTimeWhenPause < 600000L) {
            handler.sendEmptyMessageDelayed(4, 600000L - upgradeTimeWhenPause);
            updateInfo.setStartUpgradeTime(System.currentTimeMillis());
        }
    }

    @Override
    public boolean selectUpgradeTarget() {
        int targetVersion = updateInfo.getTargetVersion();
        if (null == upgradeListener) {
            Logger.log(true, TAG, "setUpdateTarget failed, mUpgradePolicyListener==null");
            return false;
        }

        // 2：双耳均需升级，1：单耳需升级，0：无需升级
        if (targetVersion > earbudStatus.getLeftSw() && targetVersion > earbudStatus.getRightSw()) {
            updateInfo.setUpgradeTarget(2);
            if (upgradeListener != null) {
                upgradeListener.onFileReady(updateInfo.getMac2());
            }
            return true;
        } else if (targetVersion > earbudStatus.getLeftSw() || targetVersion > earbudStatus.getRightSw()) {
            updateInfo.setUpgradeTarget(1);
            if (upgradeListener != null) {
                upgradeListener.onFileReady(updateInfo.getMac2());
            }
            return true;
        } else {
            updateInfo.setUpgradeTarget(0);
            return false;
        }
    }

    @Override
    public int updateUpgradeFlag() {
        VivoAdapterService c = VivoAdapterService.getInstance();
        int needUpdateFlag = 0;
        if (c == null) {
            return 0;
        } else {
            // If either side is behind, the flag is 4 and both preference flags are stored as
            // true; otherwise nothing is written and 0 is returned.
            if (updateInfo.getTargetVersion() > earbudStatus.getLeftSw() || updateInfo.getTargetVersion() > earbudStatus.getRightSw()) {
                needUpdateFlag = 4;
                PrefsUtils.putUpdaterBoolean(c, "is_left_need_upgrade", true);
            }
            if (needUpdateFlag > 0) {
                PrefsUtils.putUpdaterBoolean(c, "is_need_upgrade", true);
            }
            Logger.log(true, TAG, "setUpdateFlag: " + updateInfo.getTargetVersion() + " flag = " + needUpdateFlag);
            return needUpdateFlag;
        }
    }

    @Override
    public boolean startUpgrade(File imageFile) {
        progressTimer = createProgressTimer(90 * 1000L, 3 * 1000L);
        // 音频连接中时上报错误，不启动升级
        if (audioPaused) {
            InstallResult result = new InstallResult(113);
            if (upgradeListener != null) {
                upgradeListener.onError(result);
                return false;
            }
        }

        VivoAdapterService c = VivoAdapterService.getInstance();
        // In foreground mode, the current device is disconnected through the profile manager
        // before the data command and the base class's start.
        if (updateInfo.getUpgradeMode() == UpgradeMode.FOREGROUND.getValue()
                && c != null) {
            c.getDeviceManager().getDeviceFilter().disconnect(c.getDeviceManager().getCurrentDevice());
        }
        sendDataCommand(UpgradeMode.fromValue(updateInfo.getUpgradeMode(), UpgradeMode.FOREGROUND));
        return super.startUpgrade(imageFile);
    }

    @Override
    protected void sendConfirm(int flag) {
        if (updateInfo.getUpgradeMode() == UpgradeMode.FOREGROUND.getValue()) {
            sendConfirmation(flag, CommitMode.INTERACTIVE_COMMIT);
        } else {
            sendConfirmation(flag, CommitMode.SILENT_COMMIT);
        }
    }

    @Override
    public long getTimeoutMillis() {
        // Equals the 600000 ms hard-coded in onAudioDisconnected; changing one alone makes the
        // pause arithmetic disagree with this timeout.
        return 10 * 60 * 1000L;
    }
}
