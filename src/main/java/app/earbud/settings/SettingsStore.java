/*
 * Applies one change at a time to a caller-owned EarbudSettings and then persists the whole
 * object. Each public setter writes its fields onto the passed instance, and saveSettings stores
 * that object as Gson JSON in the earbud_settings_sp preferences, keyed by the device mac. Because
 * the caller keeps the mutated instance, the change is visible in memory even when saving is
 * skipped.
 */
package app.earbud.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudSettings;

public class SettingsStore {
    private Context context;

    public SettingsStore(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs(String prefsName) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getApplicationContext().getSharedPreferences(prefsName, 0);
    }

    /**
     * Sets the three noise fields together without saving; setNoiseControl saves afterwards.
     */
    private void setNoiseConfig(EarbudSettings settings, int noiseModeConfig, int modelConfig, int transparentConfig) {
        settings.setNoiseModeConfig(noiseModeConfig);
        settings.setReduceNoiseModelConfig(modelConfig);
        settings.setTransparentConfig(transparentConfig);
    }

    private void saveSettings(EarbudSettings settings) {
        SharedPreferences prefs = getPrefs("earbud_settings_sp");
        // Changes made before a device with a non-empty mac is known stay in memory only.
        if (settings.getAttr() == null || TextUtils.isEmpty(settings.getAttr().getMac())) {
            return;
        }
        // Replaces any earlier entry for the same mac. apply() updates the in-memory preferences
        // at once and writes the file in the background, without reporting a failed write.
        prefs.edit().putString(settings.getAttr().getMac(), new Gson().toJson(settings)).apply();
    }

    public void setAovConfig(EarbudSettings settings, int AOVConfig) {
        settings.setAovConfig(AOVConfig);
        saveSettings(settings);
    }

    public void setAncMode(EarbudSettings settings, int ancModeConfig) {
        settings.setAncModeConfig(ancModeConfig);
        saveSettings(settings);
    }

    public void setAutoPlay(EarbudSettings settings, int autoPlayConfig) {
        settings.setAutoPlayConfig(autoPlayConfig);
        saveSettings(settings);
    }

    /**
     * Both sides are set before a single save, so one preference write covers the pair.
     */
    public void setDoubleClick(EarbudSettings settings, int left, int right) {
        settings.setLeftDoubleClickFunc(left);
        settings.setRightDoubleClickFunc(right);
        saveSettings(settings);
    }

    public void setLongPress(EarbudSettings settings, int left, int right) {
        settings.setLeftLongPressFunc(left);
        settings.setRightLongPressFunc(right);
        saveSettings(settings);
    }

    public void setMic(EarbudSettings settings, int micConfig) {
        settings.setMicConfig(micConfig);
        saveSettings(settings);
    }

    public void setSpatialAudio(EarbudSettings settings, int mode) {
        settings.setSpatialAudio(mode);
        saveSettings(settings);
    }

    public void setVolumeAdjust(EarbudSettings settings, int volumeAdjustConfig) {
        settings.setVolumeAdjustConfig(volumeAdjustConfig);
        saveSettings(settings);
    }

    public void setWearMonitor(EarbudSettings settings, int wearMonitorSwitch) {
        settings.setWearMonitorSwitch(wearMonitorSwitch);
        saveSettings(settings);
    }

    public void setAudioEffect(EarbudSettings settings, int audioEffectConfig) {
        settings.setAudioEffectConfig(audioEffectConfig);
        saveSettings(settings);
    }

    public void setFitTest(EarbudSettings settings, int testStatus, int left, int right) {
        settings.setFitTestStatus(testStatus);
        settings.setFitLeft(left);
        settings.setFitRight(right);
        saveSettings(settings);
    }

    public void setNoiseControl(EarbudSettings settings, int noiseControl, int modelConfig, int transparentConfig) {
        setNoiseConfig(settings, noiseControl, modelConfig, transparentConfig);
        saveSettings(settings);
    }
}
