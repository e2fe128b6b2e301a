/*
 * Holds the state of one firmware upgrade as a Gson-mapped record: local file presence, expected
 * length and MD5, target, flags, progress, start time, target version, mode, step, file path and
 * MAC. clear resets every field to zero, false or an empty string. update replaces this record's
 * contents with another's, but it leaves out the fields that track a running upgrade.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class SimpleUpdateInfo {
    @SerializedName("have_local_file")
    private boolean haveLocalFile;

    /**
     * The length is kept as a String, and clear sets it to "0" rather than "".
     */
    @SerializedName("new_version_len")
    private String newVersionLen;

    @SerializedName("new_version_md5")
    private String newVersionMd5;

    @SerializedName("upgrade_target")
    private int upgradeTarget;

    @SerializedName("upgrade_flag")
    private int upgradeFlag;

    @SerializedName("upgrade_progress")
    private int upgradeProgress;

    @SerializedName("start_upgrade_time")
    private long startUpgradeTime;

    @SerializedName("target_version")
    private int targetVersion;

    @SerializedName("upgrade_mode")
    private int upgradeMode;

    @SerializedName("upgrade_step")
    private String upgradeStep;

    @SerializedName("file_path")
    private String filePath;

    @SerializedName("mac")
    private String mac;


    /**
     * Leaves no field null. Every String becomes "", except newVersionLen, which becomes "0", and
     * every number and flag becomes 0 or false.
     */
    public void clear() {
        setStartUpgradeTime(0);
        setUpgradeProgress(0);
        setTargetVersion(0);
        setNewVersionMd5("");
        setNewVersionLen("0");
        setFilePath("");
        setMac("");
        setUpgradeTarget(0);
        setUpgradeFlag(0);
        setHaveLocalFile(false);
        setUpgradeMode(0);
        setUpgradeStep("");
    }

    public String getFilePath() {
        return this.filePath;
    }

    public boolean getHaveLocalFile() {
        return this.haveLocalFile;
    }

    public String getMac() {
        return this.mac;
    }

    public String getNewVersionLen() {
        return this.newVersionLen;
    }

    public String getNewVersionMd5() {
        return this.newVersionMd5;
    }

    public long getStartUpgradeTime() {
        return this.startUpgradeTime;
    }

    public int getTargetVersion() {
        return this.targetVersion;
    }

    public int getUpgradeFlag() {
        return this.upgradeFlag;
    }

    public int getUpgradeMode() {
        return this.upgradeMode;
    }

    public int getUpgradeProgress() {
        return this.upgradeProgress;
    }

    public String getUpgradeStep() {
        return this.upgradeStep;
    }

    public int getUpgradeTarget() {
        return this.upgradeTarget;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHaveLocalFile(boolean haveLocalFile) {
        this.haveLocalFile = haveLocalFile;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNewVersionLen(String newVersionLen) {
        this.newVersionLen = newVersionLen;
    }

    public void setNewVersionMd5(String newVersionMd5) {
        this.newVersionMd5 = newVersionMd5;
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

    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public void setUpgradeStep(String upgradeStep) {
        this.upgradeStep = upgradeStep;
    }

    public void setUpgradeTarget(int upgradeTarget) {
        this.upgradeTarget = upgradeTarget;
    }

    /**
     * Prints every field except mac, each wrapped in single quotes.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SimpleUpdateInfo{");
        sb.append(",have_local_file = '" + this.haveLocalFile + '\'');
        sb.append(",new _version_len = '" + this.newVersionLen + '\'');
        sb.append(",new_version_md5 = '" + this.newVersionMd5 + '\'');
        sb.append(",upgrade_target = '" + this.upgradeTarget + '\'');
        sb.append(",upgrade_flag = '" + this.upgradeFlag + '\'');
        sb.append(",upgrade_progress = '" + this.upgradeProgress + '\'');
        sb.append(",start_upgrade_time = '" + this.startUpgradeTime + '\'');
        sb.append(",target_version = '" + this.targetVersion + '\'');
        sb.append(",upgrade_mode = '" + this.upgradeMode + '\'');
        sb.append(",upgrade_step = '" + this.upgradeStep + '\'');
        sb.append(",file_path = '" + this.filePath + '\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * clear() runs first, and the source's fields are then copied one at a time. upgradeProgress
     * and startUpgradeTime are not copied, so they always end at 0. For example, a record at
     * progress 40 updated from one at progress 90 ends with progress 0. A null String in the
     * source is copied as null, so that field loses the empty string clear() gave it.
     */
    public void update(SimpleUpdateInfo updateInfo) {
        clear();
        this.targetVersion = updateInfo.targetVersion;
        this.newVersionMd5 = updateInfo.newVersionMd5;
        this.newVersionLen = updateInfo.newVersionLen;
        this.filePath = updateInfo.filePath;
        this.mac = updateInfo.mac;
        this.upgradeTarget = updateInfo.upgradeTarget;
        this.upgradeFlag = updateInfo.upgradeFlag;
        this.haveLocalFile = updateInfo.haveLocalFile;
        this.upgradeMode = updateInfo.upgradeMode;
        this.upgradeStep = updateInfo.upgradeStep;
    }
}
