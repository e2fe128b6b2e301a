/*
 * Mutable record of one firmware install run: device address, package checksum, target and old
 * versions, target/flag/progress counters, start time, mode, step and local file path. Gson
 * annotations map most fields to snake_case JSON keys, while filePath has none and keeps its own
 * name. init clears the record through reset and then fills version, checksum and address from the
 * update info and the earbud status. It leaves them cleared if either source is incomplete.
 * Callers then change single fields through the setters as the upgrade moves on.
 */
package app.upgrade;

import com.google.gson.annotations.SerializedName;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.UpdateInfo;

public class InstallControlInfo {
    @SerializedName("mac")
    private String mac;
    @SerializedName("new_version_md5")
    private String newVersionMd5;

    @SerializedName("upgrade_target")
    private int upgradeTarget;
    /**
     * UpgradePolicyHelper reads this: a new run sets it to 0x04, a value of 0 or less makes the
     * file check a no-op, and 0x01 or 0x02 combined with target 0x02 bypasses the readiness
     * checks.
     */
    @SerializedName("upgrade_flag")
    private int upgradeFlag;
    @SerializedName("upgrade_progress")
    private int upgradeProgress;

    @SerializedName("start_upgrade_time")
    private long startUpgradeTime;

    @SerializedName("target_version")
    private int targetVersion;

    @SerializedName("old_version")
    private int oldVersion;

    private String filePath;

    @SerializedName("upgrade_mode")
    private int upgradeMode; // 0 前台，1后台

    @SerializedName("upgrade_step")
    private String upgradeStep;

    /**
     * Clears progress, start time, target version, checksum, address, target, flag and step, and
     * sets the mode back to foreground (0); filePath and oldVersion are left as they are, so they
     * survive a reset.
     */
    public void reset() {
        setStartUpgradeTime(0);
        setUpgradeProgress(0);

        setTargetVersion(0);
        setNewVersionMd5("");

        setMac("");

        setUpgradeTarget(0);
        setUpgradeFlag(0);
        setUpgradeMode(UpgradeMode.FOREGROUND.getValue());
        setUpgradeStep("");
    }


    public String getFilePath() {
        return filePath;
    }


    public String getMac2() {
        return mac;
    }

    public String getNewVersionMd5() {
        return newVersionMd5;
    }


    public int getOldVersion() {
        return oldVersion;
    }

    public long getStartUpgradeTime() {
        return startUpgradeTime;
    }

    public int getTargetVersion() {
        return targetVersion;
    }

    public int getUpgradeFlag() {
        return upgradeFlag;
    }

    public int getUpgradeMode() {
        return upgradeMode;
    }

    public int getUpgradeProgress() {
        return upgradeProgress;
    }

    public int getUpgradeTarget() {
        return upgradeTarget;
    }


    /**
     * Resets first, so a missing update payload, zip or earbud attribute leaves the record cleared
     * rather than holding values from an earlier run.
     */
    public void init(EarbudStatus status, UpdateInfo updateInfo) {
        reset();
        if (updateInfo == null || updateInfo.getData() == null || updateInfo.getData().getZip() == null)
            return;

        if(status == null || status.getAttr() == null)
            return;

        // Example: update data with vercode 120, plus a status whose attribute gives an address,
        // yields targetVersion 120 and mac set to that address.
        targetVersion = updateInfo.getData().getVercode();
        newVersionMd5 = updateInfo.getData().getZip().getMd5();
        mac = status.getAttr().getMac();

        upgradeTarget = 0; // 默认为0
        upgradeFlag = 0; // 默认为0
        upgradeMode  = UpgradeMode.FOREGROUND.getValue(); // 默认前台
        upgradeStep = ""; // 升级步骤

    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNewVersionMd5(String newVersionMd5) {
        this.newVersionMd5 = newVersionMd5;
    }


    public void setOldVersion(int oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setStartUpgradeTime(long startUpgradeTime) {
        this.startUpgradeTime = startUpgradeTime;
    }

    public void setTargetVersion(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    public void setUpgradeFlag(int upgradeFlag) {
        this.upgradeFlag = upgradeFlag;
    }

    public void setUpgradeMode(int upgradeMode) {
        this.upgradeMode = upgradeMode;
    }

    /**
     * Prints every field except mac, filePath and oldVersion, so logging this object does not
     * print the device address.
     */
    public String toString() {
        return "InstallControlInfo"+
                "{"+
                ""+
                ",new_version_md5 = \'"+newVersionMd5+"\'"+
                ",upgrade_target = \'"+upgradeTarget+"\'"+
                ",upgrade_flag = \'"+upgradeFlag+"\'"+
                ",upgrade_progress = \'"+upgradeProgress+"\'"+
                ",start_upgrade_time = \'"+startUpgradeTime+"\'"+
                ",target_version = \'"+targetVersion+"\'"+
                ",upgrade_mode = \'"+upgradeMode+"\'"+
                ",upgrade_step = \'"+upgradeStep+"\'"+
                '}';
    }

    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public void setUpgradeStep(String upgradeStep) {
        this.upgradeStep = upgradeStep;
    }

    public void setUpgradeTarget(int upgradeTarget) {
        this.upgradeTarget = upgradeTarget;
    }
}
