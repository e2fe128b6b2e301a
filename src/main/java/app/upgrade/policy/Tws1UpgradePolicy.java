/*
 * Specializes the default policy for earbuds whose sides are upgraded one at a time, tracked by
 * flag bits 1 (left) and 2 (right). When one side finishes, canFinishUpgrade recomputes the flags
 * and either restarts on the connected side or switches the connection to the peer. After a switch
 * it waits for an is_from_earbud_changed status event before starting again. The policy joins the
 * event bus in startListening, leaves it in cleanupUpgrade, allows 20 minutes per run and disables
 * direct upgrade.
 */
package app.upgrade.policy;

import android.text.TextUtils;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudStatus;

import app.event.StatusEvent;
import install.InstallResult;
import app.util3.PrefsUtils;
import app.util3.VersionUtils;
import earphone.Logger;
import event.bus.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;

public class Tws1UpgradePolicy extends DefaultUpgradePolicy {

    /**
     * Set by prepareSideSwitch when the other side needs the upgrade, and cleared once the
     * resulting status event starts the next run.
     */
    private volatile boolean isSwitchGaiaForUpgrade = false;

    /**
     * Restarts with the same file whenever the recomputed flag is nonzero and a target is set;
     * otherwise returns false.
     */
    private boolean resumeUpgradeIfNeeded() {
        int flag = updateUpgradeFlag();
        updateInfo.setUpgradeFlag(flag);
        Logger.log(true, "Tws1Policy", "checkUpdateFinish: flag:"
                + flag + ", target:" + updateInfo.getUpgradeTarget());
        if (flag == 0 || updateInfo.getUpgradeTarget() == 0) {
            return false;
        }
        startUpgrade(new File(updateInfo.getFilePath()));
        return true;
    }

    /**
     * Audio connecting mid-upgrade reports code 113; only the listener is told, and it must clean
     * up.
     */
    @Override
    public void onAudioConnected() {
        if (upgradeListener != null) {
            upgradeListener.onError(new InstallResult(113));
        }
    }

    @Override
    protected void cleanupUpgrade() {
        super.cleanupUpgrade();
        EventBusUtils.unregisterIfNeeded(this);
    }

    /**
     * isRunning may switch to the peer side, and only without a switch is the connected side
     * resumed. Completion is allowed, and the timeout cleared, only when neither happens; for
     * example flag 0 returns true.
     */
    @Override
    public boolean canFinishUpgrade() {
        Logger.log(true, "Tws1Policy", "upgradeFinish: getUpgradeFlag=" + updateInfo.getUpgradeFlag());
        updateInfo.setUpgradeFlag(updateUpgradeFlag());
        return !(isRunning() || resumeUpgradeIfNeeded())
                && super.canFinishUpgrade();
    }

    /**
     * Used after a side switch: a nonzero flag with a target set starts again, anything else
     * finishes through onUpgradeComplete. Returns the recomputed flag.
     */
    public int checkAndStartUpgrade() {
        int flag = updateUpgradeFlag();
        updateInfo.setUpgradeFlag(flag);

        Logger.log(true, "Tws1Policy", "checkUpdateFinish: flag:"
                + flag + ", target:" + updateInfo.getUpgradeTarget());

        if (flag != 0 && updateInfo.getUpgradeTarget() != 0) {
            startUpgrade(new File(updateInfo.getFilePath()));
        } else {
            onUpgradeComplete();
        }
        return flag;
    }

    /**
     * Picks the connected side with VersionUtils.isLastCharOdd on the device address; no service
     * or no device takes the even branch. A switch is requested only when the connected side's bit
     * is clear and the other side's bit is set, for example an odd address with flag 2.
     */
    public boolean prepareSideSwitch() {
        isSwitchGaiaForUpgrade = false;
        VivoAdapterService instance = VivoAdapterService.getInstance();
        boolean fromEarbud = instance == null || instance.getConnectionManager().getConnectedDevice() == null
                ? false : VersionUtils.isLastCharOdd(instance.getConnectionManager().getConnectedDevice().getAddress());
        if (fromEarbud) {
            if ((updateInfo.getUpgradeFlag() & 1) > 0) {
                Logger.log(true, "Tws1Policy", "startUpgradeExt: start update left");
            } else if ((updateInfo.getUpgradeFlag() & 2) > 0) {
                Logger.log(true, "Tws1Policy", "startUpgradeExt: mIsSwitchGaiaForUpgrade to right");
                isSwitchGaiaForUpgrade = true;
            }
        } else {
            if ((updateInfo.getUpgradeFlag() & 2) > 0) {
                Logger.log(true, "Tws1Policy", "startUpgradeExt: start update right");
            } else if ((updateInfo.getUpgradeFlag() & 1) > 0) {
                Logger.log(true, "Tws1Policy", "startUpgradeExt: mIsSwitchGaiaForUpgrade to left");
                isSwitchGaiaForUpgrade = true;
            }
        }
        return isSwitchGaiaForUpgrade;
    }

    /**
     * Answers through a side effect: when a switch is needed it reconnects to the peer device and
     * returns true.
     */
    @Override
    public boolean isRunning() {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (prepareSideSwitch() && instance != null) {
            instance.getConnectionManager().switchDevice(instance.getEarbudManager().getPeerDevice());
            return true;
        }
        return false;
    }

    /**
     * Target 2 means both sides are older, 0 means neither and 1 means exactly one. For example
     * target version 10 with left 9 and right 10 gives 1. Returns false without setting a target
     * when there is no listener.
     */
    @Override
    public boolean selectUpgradeTarget() {
        int remoteSwVersion = updateInfo.getTargetVersion();
        if (upgradeListener == null) {
            Logger.log(true, "Tws1Policy", "setUpdateTarget failed, mUpgradePolicyListener==null");
            return false;
        }
        if (remoteSwVersion > earbudStatus.getLeftSw()
                && remoteSwVersion > earbudStatus.getRightSw()) {
            updateInfo.setUpgradeTarget(2);
        } else if (remoteSwVersion <= earbudStatus.getLeftSw()
                && remoteSwVersion <= earbudStatus.getRightSw()) {
            updateInfo.setUpgradeTarget(0);
        } else {
            updateInfo.setUpgradeTarget(1);
        }

        if (updateInfo.getUpgradeTarget() != 0 && upgradeListener != null) {
            upgradeListener.onFileReady(updateInfo.getMac2());
            return true;
        }
        return false;
    }

    /**
     * Each side's bit and preference are written both ways, while is_need_upgrade is only ever set
     * to true; left 9 and right 9 with target 10 give flag 3.
     */
    @Override
    public int updateUpgradeFlag() {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        int flag = 0;
        if (instance == null) {
            return flag;
        }
        Logger.log(true, "Tws1Policy", "setUpdateFlag:" + updateInfo + "\n" + earbudStatus);

        if (updateInfo.getTargetVersion() > earbudStatus.getLeftSw()) {
            flag |= 1;
            PrefsUtils.putUpdaterBoolean(instance,
                    "is_left_need_upgrade", true);
        } else {
            PrefsUtils.putUpdaterBoolean(instance,
                    "is_left_need_upgrade", false);
        }
        if (updateInfo.getTargetVersion() > earbudStatus.getRightSw()) {
            flag |= 2;
            PrefsUtils.putUpdaterBoolean(instance,
                    "is_right_need_upgrade", true);
        } else {
            PrefsUtils.putUpdaterBoolean(instance,
                    "is_right_need_upgrade", false);
        }
        if (flag > 0) {
            PrefsUtils.putUpdaterBoolean(instance,
                    "is_need_upgrade", true);
        }
        Logger.log(true, "Tws1Policy",
                "setUpdateFlag: " + updateInfo.getTargetVersion() + " flag = " + flag);
        return flag;
    }

    /**
     * Acts only on an is_from_earbud_changed event that now reports earbud info while a side
     * switch is pending. The pending mark is cleared before checkAndStartUpgrade, so a repeated
     * event cannot start the upgrade twice.
     */
    @Override
    @Subscribe
    public void onEarbudStatusEvent(StatusEvent event) {
        EarbudStatus status = event.getStatus();
        Logger.log(true, "Tws1Policy", "onEarbudStatusEvent type: ="
                + event.getType() + ", mIsSwitchGaiaForUpgrade=" + isSwitchGaiaForUpgrade
                + ", " + status.getInfoFromEarBud() + ", getUpgradeTarget=" + updateInfo.getUpgradeTarget());
        if (TextUtils.equals(event.getType(), "is_from_earbud_changed")
                && status.getInfoFromEarBud()
                && updateInfo != null
                && updateInfo.getUpgradeTarget() != 0) {
            if (isSwitchGaiaForUpgrade) {
                isSwitchGaiaForUpgrade = false;
                checkAndStartUpgrade();
            }
        }
    }

    /**
     * Registers on the event bus so status events reach onEarbudStatusEvent during the upgrade.
     */
    @Override
    public void startListening() {
        super.startListening();
        EventBusUtils.registerIfNeeded(this);
    }

    @Override
    public long getTimeoutMillis() {
        return 1200000L;
    }

    @Override
    protected boolean allowsDirectUpgrade() {
        return false;
    }
}
