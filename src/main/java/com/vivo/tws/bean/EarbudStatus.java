/*
 * Holds the state of a pair of earbuds and their box: side and box codes, battery levels, charge
 * and ear state, a feature string and two flags, all mapped to JSON by Gson @SerializedName. The
 * constructor runs init to load reset values and then gives the object its own new EarbudAttr.
 * init, initConnected and initDisconnected each restore those same reset values. cloneFrom
 * overwrites every field in place from another instance. Gson uses the no-argument constructor
 * when one exists, so keys absent from parsed JSON keep these reset values instead of zero.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class EarbudStatus {
    @SerializedName("attr")
    private EarbudAttr attr;

    @SerializedName("primary")
    private int primary;

    @SerializedName("boxsw")
    private int boxsw;

    @SerializedName("left_sw")
    private int leftSw;

    @SerializedName("right_sw")
    private int rightSw;

    /**
     * Batteries start at -1 after init, below any level of 0 or more. A reading of -1 is therefore
     * what a status reports when no value has been set since the last reset.
     */
    @SerializedName("left_battery")
    private int leftBattery;

    @SerializedName("right_battery")
    private int rightBattery;

    @SerializedName("box_battery")
    private int boxBattery;

    @SerializedName("charge_state")
    private int chargeState;

    @SerializedName("ear_state")
    private int earState;

    /**
     * Starts as the empty string after init rather than null, but setFeatures can still store
     * null.
     */
    @SerializedName("features")
    private String features;

    @SerializedName("is_info_from_earbud")
    private boolean isInfoFromEarBud;

    @SerializedName("is_support_call_noisereduction")
    private boolean isSupportCallNoiseReduction;

    /**
     * init runs first and does not touch attr, so attr is assigned afterwards. chargeState and
     * earState stay at 0 from the field defaults.
     */
    public EarbudStatus() {
        init();
        attr = new EarbudAttr();
    }

    /**
     * Copies field by field instead of replacing the object, so anything holding this instance
     * sees the new values. attr is copied as a reference, which leaves both objects sharing one
     * EarbudAttr. A null argument throws NullPointerException on the first read.
     */
    public void cloneFrom(EarbudStatus earbudStatus) {
        this.isInfoFromEarBud = earbudStatus.isInfoFromEarBud;
        this.rightSw = earbudStatus.rightSw;
        this.leftSw = earbudStatus.leftSw;
        this.boxsw = earbudStatus.boxsw;
        this.rightBattery = earbudStatus.rightBattery;
        this.leftBattery = earbudStatus.leftBattery;
        this.boxBattery = earbudStatus.boxBattery;
        this.features = earbudStatus.features;
        this.primary = earbudStatus.primary;
        this.attr = earbudStatus.attr;
        this.chargeState = earbudStatus.chargeState;
        this.earState = earbudStatus.earState;
        this.isSupportCallNoiseReduction = earbudStatus.isSupportCallNoiseReduction;
    }

    public EarbudAttr getAttr() {
        return attr;
    }

    public int getBoxBattery() {
        return boxBattery;
    }

    public int getBoxsw() {
        return boxsw;
    }

    public int getChargeState() {
        return chargeState;
    }

    public int getEarState() {
        return earState;
    }

    public String getFeatures() {
        return features;
    }

    public boolean getInfoFromEarBud() {
        return isInfoFromEarBud;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getLeftSw() {
        return leftSw;
    }

    public int getPrimary() {
        return primary;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public int getRightSw() {
        return rightSw;
    }

    /**
     * Sets the side codes to 0xFFFF (65535), the box code to 0xFF (255), batteries to -1, features
     * to empty, primary to 0 and both flags to false. attr, chargeState and earState keep whatever
     * they held.
     */
    public void init() {
        isInfoFromEarBud = false;
        rightSw = 0xFFFF;
        leftSw = 0xFFFF;
        boxsw = 0xFF;
        rightBattery = -1;
        leftBattery = -1;
        boxBattery = -1;
        features = "";
        primary = 0;
        isSupportCallNoiseReduction = false;
    }

    /**
     * Assigns exactly the same values as init and initDisconnected, so as written the three are
     * interchangeable.
     */
    public void initConnected() {
        isInfoFromEarBud = false;
        rightSw = 0xFFFF;
        leftSw = 0xFFFF;
        boxsw = 0xFF;
        rightBattery = -1;
        leftBattery = -1;
        boxBattery = -1;
        features = "";
        primary = 0;
        isSupportCallNoiseReduction = false;
    }

    public void initDisconnected() {
        isInfoFromEarBud = false;
        rightSw = 0xFFFF;
        leftSw = 0xFFFF;
        boxsw = 0xFF;
        rightBattery = -1;
        leftBattery = -1;
        boxBattery = -1;
        features = "";
        primary = 0;
        isSupportCallNoiseReduction = false;
    }

    public boolean isSupportCallNoiseReduction() {return isSupportCallNoiseReduction; }

    public void setAttr(EarbudAttr attr) {
        this.attr = attr;
    }

    public void setBoxBattery(int boxBattery) {
        this.boxBattery = boxBattery;
    }

    public void setBoxsw(int boxsw) {
        this.boxsw = boxsw;
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
    }

    public void setEarState(int earState) {
        this.earState = earState;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setInfoFromEarBud(boolean infoFromEarBud) {
        isInfoFromEarBud = infoFromEarBud;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public void setLeftSw(int leftSw) {
        this.leftSw = leftSw;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public void setRightSw(int rightSw) {
        this.rightSw = rightSw;
    }

    public void setSupportCallNoiseReduction(boolean supportCallNoiseReduction) {
        isSupportCallNoiseReduction = supportCallNoiseReduction;
    }

    @Override
    public String toString() {
        return "EarbudStatus{" +
                "is_info_from_earbud = " + isInfoFromEarBud + '\'' +
                ",right_sw = '" + rightSw + '\'' +
                ",features = '" + features + '\'' +
                ",left_sw = '" + leftSw + '\'' +
                ",boxsw = '" + boxsw + '\'' +
                ",left_battery = '" + leftBattery + '\'' +
                ",right_battery = '" + rightBattery + '\'' +
                ",box_battery = '" + boxBattery + '\'' +
                ",attr = '" + attr + '\'' +
                ",primary = '" + primary + '\'' +
                ",chargeState = '" + chargeState + '\'' +
                ",earState = '" + earState + '\'' +
                ",isSupportCallNoiseReduction = '" + isSupportCallNoiseReduction + '\'' +
                '}';
    }

}
