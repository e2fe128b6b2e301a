/*
 * Holds one snapshot of a pair of earbuds, mapped to JSON keys by Gson: the left, right and case
 * versions, the two battery levels, the model, the two MAC addresses, primary_connected, platform,
 * project and serial. newInstance fills a snapshot from an EarbudStatus, update merges another
 * snapshot into this one, and clear puts marker values back. The derived getters read those
 * markers: a version of 65535 yields no version string, and a negative battery is left out of the
 * minimum.
 */
package com.vivo.tws.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.util.json.MacUtils;
import app.util3.VersionUtils;

public class SimpleEarInfo implements Cloneable {
    @SerializedName("right_version")
    private int rightVersion;

    @SerializedName("left_version")
    private int leftVersion;

    @SerializedName("ear_model")
    private int earModel;

    @SerializedName("case_version")
    private int caseVersion;

    @SerializedName("mac1")
    private String mac1;

    @SerializedName("mac2")
    private String mac2;

    @SerializedName("right_battery")
    private int rightBattery;

    @SerializedName("left_battery")
    private int leftBattery;

    @SerializedName("primary_connected")
    private int primaryConnected;

    @SerializedName("platform")
    private String platform;

    @SerializedName("project")
    private String project;

    @SerializedName("sn")
    private String sn;

    /**
     * Without an EarbudStatus or its attr, nothing is copied, so the result keeps the Java
     * defaults (zeros and nulls), not the clear() markers. The MACs, model, platform, project and
     * serial come from attr; the versions, batteries and primary flag come from the status itself.
     */
    public static SimpleEarInfo newInstance(EarbudStatus earbudStatus) {
        SimpleEarInfo simpleEarInfoBean = new SimpleEarInfo();
        if (!(earbudStatus == null || earbudStatus.getAttr() == null)) {
            simpleEarInfoBean.setMac1(earbudStatus.getAttr().getMac());
            simpleEarInfoBean.setMac2(earbudStatus.getAttr().getPeer());
            simpleEarInfoBean.setCaseVersion(earbudStatus.getBoxsw());
            simpleEarInfoBean.setEarModel(earbudStatus.getAttr().getModel());
            simpleEarInfoBean.setLeftBattery(earbudStatus.getLeftBattery());
            simpleEarInfoBean.setRightBattery(earbudStatus.getRightBattery());
            simpleEarInfoBean.setLeftVersion(earbudStatus.getLeftSw());
            simpleEarInfoBean.setRightVersion(earbudStatus.getRightSw());
            simpleEarInfoBean.setPlatform(earbudStatus.getAttr().getPlatform());
            simpleEarInfoBean.setProject(earbudStatus.getAttr().getProject());
            simpleEarInfoBean.setSn(earbudStatus.getAttr().getSn());
            simpleEarInfoBean.setPrimaryConnected(earbudStatus.getPrimary());
        }
        return simpleEarInfoBean;
    }

    /**
     * Puts back the markers the getters test for. Versions of 65535 make getEarBudSoftwareVersion
     * return "", and batteries of -1 are skipped by getMinEarphoneBattery. The MACs become "" so
     * isOneOfEarbud matches no address.
     */
    public void clear() {
        this.rightVersion = 65535;
        this.leftVersion = 65535;
        this.earModel = -1;
        this.caseVersion = 255;
        this.mac1 = "";
        this.mac2 = "";
        this.rightBattery = -1;
        this.leftBattery = -1;
        this.primaryConnected = 0;
        this.platform = "";
        this.project = "";
    }

    public int getCaseVersion() {
        return this.caseVersion;
    }

    /**
     * Reports the lower of the two ear versions. With left 65535 and right 300 the minimum is 300,
     * so 300 is formatted. Only when the minimum is itself 65535, as after clear(), is ""
     * returned.
     */
    public String getEarBudSoftwareVersion() {
        int version = Math.min(this.leftVersion, this.rightVersion);
        if (version == 65535) {
            return "";
        }
        return VersionUtils.getVersionString(version);
    }

    public int getEarModel() {
        return this.earModel;
    }

    public int getLeftBattery() {
        return this.leftBattery;
    }

    public int getLeftVersion() {
        return this.leftVersion;
    }

    public String getMac1() {
        return this.mac1;
    }

    public String getMac2() {
        return this.mac2;
    }

    /**
     * A negative level on one side drops that side. Left -1 with right 80 gives 80, left 40 with
     * right 70 gives 40, and both -1 gives -1.
     */
    public int getMinEarphoneBattery() {
        int minPower = this.leftBattery;
        return minPower < 0 ? this.rightBattery : this.rightBattery < 0 ? minPower : Math.min(minPower, this.rightBattery);
    }

    public String getPlatform() {
        return this.platform;
    }

    public int getPrimaryConnected() {
        return this.primaryConnected;
    }

    public String getProject() {
        return this.project;
    }

    public int getRightBattery() {
        return this.rightBattery;
    }

    public int getRightVersion() {
        return this.rightVersion;
    }

    public String getSn() {
        return this.sn;
    }

    /**
     * A null or empty address is never a match. Otherwise it is compared to both MACs without
     * regard to case, so "AA:BB" matches a stored "aa:bb".
     */
    public boolean isOneOfEarbud(String address) {
        return !TextUtils.isEmpty(address) && (address.equalsIgnoreCase(this.mac1) || address.equalsIgnoreCase(this.mac2));
    }

    public void setCaseVersion(int caseVersion) {
        this.caseVersion = caseVersion;
    }

    public void setEarModel(int earModel) {
        this.earModel = earModel;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public void setLeftVersion(int leftVersion) {
        this.leftVersion = leftVersion;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    public void setMac2(String mac2) {
        this.mac2 = mac2;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrimaryConnected(int primaryConnected) {
        this.primaryConnected = primaryConnected;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public void setRightVersion(int rightVersion) {
        this.rightVersion = rightVersion;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SimpleEarInfo{");
        sb.append("right_version = '" + this.rightVersion + '\'');
        sb.append(",left_version = '" + this.leftVersion + '\'');
        sb.append(",ear_model = '" + this.earModel + '\'');
        sb.append(",case_version='" + this.caseVersion + '\'');
        // The MACs go through MacUtils.maskMac and are not printed as stored.
        sb.append(",mac1='" + MacUtils.maskMac(this.mac1) + '\'');
        sb.append(",mac2='" + MacUtils.maskMac(this.mac2) + '\'');
        sb.append(",right_battery='" + this.rightBattery + '\'');
        sb.append(",left_battery='" + this.leftBattery + '\'');
        sb.append(",primary_connected='" + this.primaryConnected + '\'');
        sb.append(",platform='" + this.platform + '\'');
        sb.append(",project='" + this.project + '\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The ints, project and platform are copied unconditionally, even when they are null or
     * markers. The MACs and serial are copied only when non-null, so a source lacking them keeps
     * this object's current values.
     */
    public void update(SimpleEarInfo earInfo) {
        setEarModel(earInfo.getEarModel());
        setLeftVersion(earInfo.getLeftVersion());
        setRightVersion(earInfo.getRightVersion());
        setCaseVersion(earInfo.getCaseVersion());
        setPrimaryConnected(earInfo.getPrimaryConnected());
        setProject(earInfo.getProject());
        setPlatform(earInfo.getPlatform());
        setRightBattery(earInfo.getRightBattery());
        setLeftBattery(earInfo.getLeftBattery());
        if (earInfo.getMac1() != null) {
            setMac1(earInfo.getMac1());
        }
        if (earInfo.getMac2() != null) {
            setMac2(earInfo.getMac2());
        }
        if (earInfo.getSn() != null) {
            setSn(earInfo.getSn());
        }
    }

    /**
     * super.clone copies the fields one by one, and since they are primitives and immutable
     * Strings, the copy can be changed without touching the original.
     */
    @Override
    public SimpleEarInfo clone() throws CloneNotSupportedException {
        return (SimpleEarInfo) super.clone();
    }
}
