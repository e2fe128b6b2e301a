/*
 * Pairs a full EarbudSettings snapshot with a string naming which setting changed, and Gson maps
 * the two to and from the changed and settings JSON keys.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class EarbudSettingsChangedNotification {
    /**
     * These are the values defined for the changed field. The constructor and setChanged accept
     * any string, including null, so nothing ties a notification to one of these values.
     */
    public static final String ANC_CHANGED = "anc_changed";
    public static final String AOV_CHANGED = "aov_changed";
    public static final String AUDIO_EFFECT_CHANGED = "audio_effect_changed";
    public static final String AUTO_PLAY_CHANGED = "auto_play_changed";
    public static final String FIT_TEST = "fit_test";
    public static final String MIC_CHANGED = "mic_changed";
    public static final String NOISE_CONTROL_CHANGED = "noise_control_changed";
    public static final String MONITOR_CHANGED = "monitor_changed";
    public static final String SPATIAL_AUDIO = "spatial_audio";
    public static final String TOUCH_OPTION_CHANGED = "touch_option_changed";

    @SerializedName("changed")
    private String changed;

    @SerializedName("settings")
    private EarbudSettings settings;

    /**
     * Keeps the given settings reference, so later edits to that EarbudSettings object show
     * through getSettings.
     */
    public EarbudSettingsChangedNotification(String changed, EarbudSettings settings) {
        this.changed = changed;
        this.settings = settings;
    }

    public String getChanged() {
        return changed;
    }

    public EarbudSettings getSettings() {
        return settings;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public void setSettings(EarbudSettings settings) {
        this.settings = settings;
    }

    /**
     * Prints the settings object under the label status instead of the settings JSON key.
     */
    @Override
    public String toString() {
        return "EarbudSettingsChangedNotification{" +
                "changed = '" + changed + '\'' +
                ",status = '" + settings + '\'' +
                '}';
    }
}
