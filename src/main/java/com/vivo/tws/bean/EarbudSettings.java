/*
 * Holds one snapshot of earbud configuration as plain int codes plus an EarbudAttr, with Gson
 * @SerializedName keys mapping each field to its snake_case JSON name. Values are only stored and
 * returned, and nothing here checks ranges or combinations, so any meaning of a code lives with
 * whoever reads it. EarbudSettingsChangedNotification wraps an instance together with a string
 * naming what changed. Only the implicit no-argument constructor exists, so a fresh object keeps
 * every int field at 0 and attr at null. An object parsed from JSON that lacks a key keeps those
 * same defaults.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class EarbudSettings {
    /**
     * Shared attribute object that stays null unless set or present in the JSON. getAttr returns
     * this same reference, so changes made through it show in this object.
     */
    @SerializedName("attr")
    private EarbudAttr attr;

    @SerializedName("volume_adjust_config")
    private int volumeAdjustConfig;

    @SerializedName("left_double_click_func")
    private int leftDoubleClickFunc;

    @SerializedName("right_double_click_func")
    private int rightDoubleClickFunc;

    @SerializedName("left_long_press_func")
    private int leftLongPressFunc;

    @SerializedName("right_long_press_func")
    private int rightLongPressFunc;

    @SerializedName("wear_monitor_switch")
    private int wearMonitorSwitch;

    @SerializedName("mic_config")
    private int micConfig;

    @SerializedName("aov_config")
    private int aovConfig;

    @SerializedName("auto_play_config")
    private int autoPlayConfig;

    @SerializedName("anc_mode_config")
    private int ancModeConfig;

    @SerializedName("noise_mode_config")
    private int noiseModeConfig;

    /**
     * Stored separately from noiseModeConfig and ancModeConfig, and setting one never changes the
     * others.
     */
    @SerializedName("reduce_noise_model_config")
    private int reduceNoiseModelConfig;

    @SerializedName("transparent_effect_config")
    private int transparentEffectConfig;

    @SerializedName("audio_effect_config")
    private int audioEffectConfig;

    @SerializedName("spatial_audio")
    private int spatialAudio;

    /**
     * The fit_test_* JSON keys map to the shorter Java names fitLeft, fitRight and fitTestStatus,
     * so a search by JSON key will not find the getters.
     */
    @SerializedName("fit_test_left")
    private int fitLeft;

    @SerializedName("fit_test_right")
    private int fitRight;

    @SerializedName("fit_test_status")
    private int fitTestStatus;

    public int getAncModeConfig() {
        return ancModeConfig;
    }

    public int getAovConfig() {
        return aovConfig;
    }

    public EarbudAttr getAttr() {
        return attr;
    }

    public int getAudioEffectConfig() {
        return audioEffectConfig;
    }

    public int getAutoPlayConfig() {
        return autoPlayConfig;
    }

    public int getFitLeft() {
        return fitLeft;
    }

    public int getFitRight() {
        return fitRight;
    }

    public int getFitTestStatus() {
        return fitTestStatus;
    }

    public int getLeftDoubleClickFunc() {
        return leftDoubleClickFunc;
    }

    public int getLeftLongPressFunc() {
        return leftLongPressFunc;
    }

    public int getMicConfig() {
        return micConfig;
    }

    public int getNoiseModeConfig() {
        return noiseModeConfig;
    }

    public int getReduceNoiseModelConfig() { return reduceNoiseModelConfig; }

    public int getRightDoubleClickFunc() {
        return rightDoubleClickFunc;
    }

    public int getRightLongPressFunc() {
        return rightLongPressFunc;
    }

    public int getSpatialAudio() {
        return spatialAudio;
    }

    public int getTransparentEffectConfig() {
        return transparentEffectConfig;
    }

    public int getVolumeAdjustConfig() {
        return volumeAdjustConfig;
    }

    public int getWearMonitorSwitch() {
        return wearMonitorSwitch;
    }

    /**
     * Each int is a raw code taken as is from JSON or a caller, and no setter rejects negative or
     * out-of-range values.
     */
    public void setAncModeConfig(int ancModeConfig) {
        this.ancModeConfig = ancModeConfig;
    }

    public void setAovConfig(int aovConfig) {
        this.aovConfig = aovConfig;
    }

    /**
     * Stores the reference as given. Null is accepted and is later printed as null by toString.
     */
    public void setAttr(EarbudAttr attr) {
        this.attr = attr;
    }

    public void setAudioEffectConfig(int audioEffectConfig) {
        this.audioEffectConfig = audioEffectConfig;
    }

    public void setAutoPlayConfig(int autoPlayConfig) {
        this.autoPlayConfig = autoPlayConfig;
    }

    public void setFitLeft(int fitLeft) {
        this.fitLeft = fitLeft;
    }

    public void setFitRight(int fitRight) {
        this.fitRight = fitRight;
    }

    public void setFitTestStatus(int fitTestStatus) {
        this.fitTestStatus = fitTestStatus;
    }

    public void setLeftDoubleClickFunc(int leftDoubleClickFunc) {
        this.leftDoubleClickFunc = leftDoubleClickFunc;
    }

    public void setLeftLongPressFunc(int leftLongPressFunc) {
        this.leftLongPressFunc = leftLongPressFunc;
    }

    public void setMicConfig(int micConfig) {
        this.micConfig = micConfig;
    }

    public void setNoiseModeConfig(int noiseModeConfig) {
        this.noiseModeConfig = noiseModeConfig;
    }

    public void setReduceNoiseModelConfig(int reduceNoiseModelConfig) { this.reduceNoiseModelConfig = reduceNoiseModelConfig; }

    public void setRightDoubleClickFunc(int rightDoubleClickFunc) {
        this.rightDoubleClickFunc = rightDoubleClickFunc;
    }

    public void setRightLongPressFunc(int rightLongPressFunc) {
        this.rightLongPressFunc = rightLongPressFunc;
    }

    public void setSpatialAudio(int spatialAudio) {
        this.spatialAudio = spatialAudio;
    }

    /**
     * Writes transparentEffectConfig, the field that getTransparentEffectConfig reads and that is
     * serialized as transparent_effect_config. The setter name lacks the word Effect, so a search
     * for setTransparentEffectConfig finds nothing.
     */
    public void setTransparentConfig(int transparentEffectConfig) {
        this.transparentEffectConfig = transparentEffectConfig;
    }

    public void setVolumeAdjustConfig(int volumeAdjustConfig) {
        this.volumeAdjustConfig = volumeAdjustConfig;
    }

    public void setWearMonitorSwitch(int wearMonitorSwitch) {
        this.wearMonitorSwitch = wearMonitorSwitch;
    }

    /**
     * Prints attr through its own toString, then each int field up to spatialAudio under its Java
     * name, except spatialAudio itself, which appears as spatial_audio. fitLeft, fitRight and
     * fitTestStatus are not included, so logs of this object do not show fit-test values.
     */
    @Override
    public String toString() {
        return "EarbudSettings{" +
                "attr=" + attr +
                ", volumeAdjustConfig=" + volumeAdjustConfig +
                ", leftDoubleClickFunc=" + leftDoubleClickFunc +
                ", rightDoubleClickFunc=" + rightDoubleClickFunc +
                ", leftLongPressFunc=" + leftLongPressFunc +
                ", rightLongPressFunc=" + rightLongPressFunc +
                ", wearMonitorSwitch=" + wearMonitorSwitch +
                ", micConfig=" + micConfig +
                ", aovConfig=" + aovConfig +
                ", autoPlayConfig=" + autoPlayConfig +
                ", ancModeConfig=" + ancModeConfig +
                ", noiseModeConfig=" + noiseModeConfig +
                ", reduceNoiseModelConfig=" + reduceNoiseModelConfig +
                ", transparentEffectConfig=" + transparentEffectConfig +
                ", audioEffectConfig=" + audioEffectConfig +
                ", spatial_audio=" + spatialAudio +
                '}';
    }
}
