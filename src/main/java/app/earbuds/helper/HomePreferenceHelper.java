/*
 * Builds and refreshes the earbuds home settings screen from a preference fragment.
 * initPreferences must run first: it looks up every item by key, seeds the recording mode, removes
 * the optional items, checks what the phone supports and, when given a HomePresenter, routes item
 * clicks and value changes to it. Later, updateFeatures adds back items whose earbud feature flag
 * is positive and whose connection and phone support allow them. The refresh and update methods
 * push icons, battery levels, connection text and setting values into the items found. After
 * detachFragment clears the fragment, refreshDeviceInfo and updateConnectionState return early.
 */
package app.earbuds.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.util2.DeviceIconSets;
import app.util2.SpatialAudioUtil;
import app.util2.TwsLog;
import app.util2.ViewUtils;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes2;
import app.resources2.StringRes;
import base.BasePresenter2;
import base.BasePresenterFragment;
import home.presenter.HomePresenter;

import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.settings.home.utils.HomeUtils;
import com.vivo.tws.settings.home.utils.ProfileSettingsUtils;
import com.vivo.tws.settings.home.widget.AudioEffectListPreference;
import com.vivo.tws.settings.home.widget.CommonListPreference;
import com.vivo.tws.settings.home.widget.StatusPreference;
import com.vivo.tws.settings.home.widget.VivoDeviceInfoPreference;
import com.vivo.tws.settings.home.widget.VivoNoiseReductionPreference;
import com.vivo.tws.settings.home.widget.VivoSwitchPreference;
import com.vivo.tws.settings.home.widget.VivoVersionPreference;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.ui.base.bean.TwsSettingsBitmapBean;

import java.util.Arrays;

/**
 * 首页Preference UI功能辅助类
 */
public class HomePreferenceHelper {
    private static final String TAG = "HomePreferenceHelper";
    private VivoVersionPreference appVersionUpgradePre;
    private PreferenceScreen deviceAdvancedPre;
    private VivoDeviceInfoPreference deviceInfoPre;
    private Preference universalConfigPre;
    private VivoNoiseReductionPreference noiseReductionPre;
    private PreferenceCategory dividerFirstCategory;
    private PreferenceCategory dividerSecondCategory;
    private SwitchPreference earphoneMonitorPre;
    private AudioEffectListPreference audioEffectPre;
    private VivoVersionPreference versionUpgradePre;
    private PreferenceScreen preferenceScreen;
    private PreferenceCategory dividerThirdCategory;
    private PreferenceScreen touchOperationPre;
    private CommonListPreference recordingModePre;
    private PreferenceScreen featuresIntroducePre;
    private PreferenceScreen findEarphonePre;
    private PreferenceCategory othersCategory;
    private PreferenceCategory advancedFeaturesCategory;
    private PreferenceScreen privacyPre;
    private PreferenceScreen earphoneFitTestPre;
    private PreferenceScreen joviVoicePre;
    private PreferenceScreen translationModePre;
    private StatusPreference smartUnlockPre;
    private PreferenceScreen earCustomSoundPre;
    /**
     * Phone-side support flags, set true in initPreferences when a context is available.
     * updateFeatures shows the matching items only when both these flags and the earbuds' feature
     * flags hold.
     */
    private boolean supportJovi;
    private boolean supportTranslationMode;
    private boolean supportSmartUnlock;
    /**
     * Set by parseFeature, not initPreferences, when the feature string contains ID 7.
     */
    private boolean supportFitTest;
    private PreferenceScreen ktvPre;
    private StatusPreference spatialAudioPre;
    private SwitchPreference spatialAudio3dPre;
    /**
     * Records which spatial audio item updateFeatures added, so updateSpatialAudio knows which
     * item a state update targets.
     */
    private boolean spatialAudioEnabled;
    private boolean spatialAudio3dEnabled;
    /**
     * Set only when initPreferences receives a HomePresenter; updateFeatures needs it to ask
     * whether the device is an LE audio device.
     */
    private HomePresenter presenter = null;

    /**
     * Host fragment; cleared by detachFragment and checked for null before later use in the
     * refresh, connection and feature updates.
     */
    private BasePresenterFragment fragment;

    /**
     * Only stores the fragment; no item is looked up until initPreferences runs.
     */
    public HomePreferenceHelper(BasePresenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs after all items are found: it seeds the recording mode value first, then removes every
     * optional item so that updateFeatures starts from a minimal screen.
     */
    private void initPreferenceStates() {
        initRecordingMode();
        hideAllPreferences();
    }

    /**
     * Reads the current recording mode from the audio system as a key=value pair and selects the
     * matching list item, writing a default back when no usable value exists. Example:
     * "TWS_RECORDING_MODE=2" yields value "2" and index 1, while "0", "4" or a non-number falls
     * back to index 1.
     */
    private void initRecordingMode() {
        if (recordingModePre != null) {
            Context context = fragment.getContext();
            if (context != null) {
                String value = null;
                AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                String result = manager.getParameters("TWS_RECORDING_MODE");

                if (!TextUtils.isEmpty(result)) {
                    TwsLog.debug(TAG, "preview recording mode pair: " + result);
                    // Only the segment between the first and second '=' is kept; text without '='
                    // leaves value null, which takes the default branch.
                    String[] mode = result.split("=");
                    if (mode.length > 1) {
                        value = mode[1];
                    }
                }
                CharSequence[] entries = recordingModePre.getEntries();
                CharSequence[] entryValues = recordingModePre.getEntryValues();
                if (!TextUtils.isEmpty(value)) {
                    TwsLog.debug(TAG, "preview mode split: " + value);
                    int indexVal = -1;
                    try {
                        // The stored mode counts from one and list indexes from zero. A parse
                        // failure leaves -1, which the range check below treats as invalid.
                        indexVal = Integer.parseInt(value) - 1;
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "the recording mode is not a integer!", e);
                    }
                    // Only indexes 0 to 2 are accepted. Anything else becomes index 1, and
                    // entries[1] is written back to the audio system.
                    if (indexVal >= 3 || indexVal < 0) {
                        // Value outside range set as default
                        indexVal = 1;
                        if (entries != null) {
                            if (entries.length >= 3) {
                                if (entries[1] != null) {
                                    TwsLog.debug(TAG, "set default recording mode to audio: " + entries[1]);
                                    manager.setParameters("TWS_RECORDING_MODE=" + entries[1]);
                                }
                            }
                        }
                    }
                    // The summary shows the entry value text; nothing is selected unless at least
                    // three values exist.
                    if (entryValues != null) {
                        if (entryValues.length >= 3) {
                            recordingModePre.setSummary(entryValues[indexVal]);
                            recordingModePre.setValueIndex(indexVal);
                        }
                    }
                } else {
                    // No stored mode: the second item is selected and its entry is written to the
                    // audio system as the starting value.
                    TwsLog.debug(TAG, "do not found preview recording mode, set the first item");
                    if (entryValues != null) {
                        if (entryValues.length >= 3) {
                            if (entryValues[1] != null) {
                                recordingModePre.setSummary(entryValues[1]);
                                recordingModePre.setValueIndex(1);
                            }
                        }
                    }

                    if (entries != null) {
                        if (entries.length >= 3) {
                            if (entries[1] != null) {
                                TwsLog.debug(TAG, "set default recording mode: " + entries[1]);
                                manager.setParameters("TWS_RECORDING_MODE=" + entries[1]);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Parses a comma-separated list of alternating feature IDs and parameters: even positions are
     * IDs, and odd positions are their parameters, which are only logged. Only ID 7 changes state,
     * setting supportFitTest. Example: "3,0,7,1" sets it. A non-number ends the loop at that item,
     * but flags set by earlier items are kept.
     */
    private void parseFeature(String feature) {
        if (TextUtils.isEmpty(feature)) {
            TwsLog.info(TAG, "feature is null");
            return;
        }

        String[] values = feature.split(",");
        if ((null == values) || (0 == values.length)) {
            TwsLog.info(TAG, "null == values || values.length == 0");
            return;
        }
        try {
            for (int i = 0; i < values.length; i++) {
                if (0 != i % 2) {
                    //featureParameter
                    int featureParameter = Integer.parseInt(values[i]);
                    TwsLog.info(TAG, "featureParameter = " + featureParameter);
                } else {
                    int featureID = Integer.parseInt(values[i]);
                    TwsLog.info(TAG, "featureID = " + featureID);
                    if (7 == featureID) {
                        supportFitTest = true;
                    }
                }
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "parseFeature failed", e);
        }
    }

    /**
     * Removes each optional item, including the spatial audio and recording items. The device
     * info, device advanced, universal configuration, first divider, others category and app
     * version items are left in place. Called at init and whenever updateFeatures finds the
     * connection unsupported.
     */
    private void hideAllPreferences() {
        preferenceScreen.removePreference(noiseReductionPre);
        preferenceScreen.removePreference(dividerSecondCategory);
        preferenceScreen.removePreference(advancedFeaturesCategory);
        preferenceScreen.removePreference(earphoneMonitorPre);
        preferenceScreen.removePreference(touchOperationPre);
        preferenceScreen.removePreference(audioEffectPre);
        preferenceScreen.removePreference(earphoneFitTestPre);
        preferenceScreen.removePreference(joviVoicePre);
        preferenceScreen.removePreference(earCustomSoundPre);
        preferenceScreen.removePreference(translationModePre);
        preferenceScreen.removePreference(smartUnlockPre);
        preferenceScreen.removePreference(versionUpgradePre);
        preferenceScreen.removePreference(findEarphonePre);
        preferenceScreen.removePreference(dividerThirdCategory);
        preferenceScreen.removePreference(privacyPre);
        preferenceScreen.removePreference(featuresIntroducePre);
        preferenceScreen.removePreference(ktvPre);
        preferenceScreen.removePreference(recordingModePre);
        preferenceScreen.removePreference(spatialAudioPre);
        preferenceScreen.removePreference(spatialAudio3dPre);
    }

    /**
     * Chooses the left, right and case images for the named model. Devices passing
     * ViewUtils.isSupportedDevice look the name up in DeviceIconSets. Others match exact names:
     * single-piece models pass one image and 0 for the right and case slots, names with a specific
     * prefix get their own image, and unknown names get the generic left and right images with the
     * first case image. The caller only passes non-empty names, since switching on null would
     * throw.
     */
    private void updateDeviceIcon(String deviceName) {
        if (ViewUtils.isSupportedDevice()) {
            // 设置机型设备图标
            DeviceIconSets.IconSet iconSet = DeviceIconSets.getDeviceSpec(deviceName);
            deviceInfoPre.setEarbudsImages(
                    iconSet.getLeftEarIcon(),
                    iconSet.getRightEarIcon(),
                    iconSet.getBoxIcon());
        } else {
            // 设置普通设备图标
            switch (deviceName) {
                case "vivo TWS 1":
                    deviceInfoPre.setEarbudsImages(
                            DrawableRes.ic_earbuds_left,
                            DrawableRes.ic_earbuds_right,
                            DrawableRes.ic_tws1_box);
                    break;
                case "vivo TWS 2":
                    deviceInfoPre.setEarbudsImages(
                            DrawableRes.ic_earbuds_left,
                            DrawableRes.ic_earbuds_right,
                            DrawableRes.ic_tws2_box);
                    break;
                case "vivo TWS 2e":
                    deviceInfoPre.setEarbudsImages(
                            DrawableRes.ic_earbuds_left,
                            DrawableRes.ic_earbuds_right,
                            DrawableRes.ic_tws2_box);
                    break;
                case "vivo TWS Air":
                case "vivo TWS Neo":
                case "DPD2135A":
                    deviceInfoPre.setEarbudsImages(
                            DrawableRes.ic_earbuds_left,
                            DrawableRes.ic_earbuds_right,
                            DrawableRes.ic_tws_neo_box);
                    break;
                case "iQOO Wireless Sport":
                case "DPD2136":
                case "vivo Wireless Sport":
                case "iQOO Wireless Active":
                case "vivo Wireless Sport Lite":
                case "vivo Wireless Audio":
                    deviceInfoPre.setEarbudsImages(
                            DrawableRes.ic_wireliss,
                            0,
                            0);
                    break;
                default:
                    if (deviceName.startsWith("FY_PocketV_")) {
                        deviceInfoPre.setEarbudsImages(
                                DrawableRes.ic_feiyu,
                                0,
                                0);
                    } else {
                        deviceInfoPre.setEarbudsImages(
                                DrawableRes.ic_earbuds_left,
                                DrawableRes.ic_earbuds_right,
                                DrawableRes.ic_tws1_box);
                    }
            }
        }
    }

    /**
     * Makes the presenter handle clicks on every navigable item, and value changes on noise
     * reduction, wear monitor, audio effect, recording mode and 3D spatial audio. The plain
     * spatial audio item gets only a click listener. None of these items is null-checked, so every
     * key must exist in the layout.
     */
    private void bindHost(HomePresenter host) {
        deviceAdvancedPre.setOnPreferenceClickListener(host);
        universalConfigPre.setOnPreferenceClickListener(host);
        noiseReductionPre.setOnPreferenceClickListener(host);
        advancedFeaturesCategory.setOnPreferenceClickListener(host);
        touchOperationPre.setOnPreferenceClickListener(host);
        audioEffectPre.setOnPreferenceClickListener(host);
        recordingModePre.setOnPreferenceClickListener(host);
        earphoneFitTestPre.setOnPreferenceClickListener(host);
        joviVoicePre.setOnPreferenceClickListener(host);
        translationModePre.setOnPreferenceClickListener(host);
        smartUnlockPre.setOnPreferenceClickListener(host);
        othersCategory.setOnPreferenceClickListener(host);
        earCustomSoundPre.setOnPreferenceClickListener(host);
        versionUpgradePre.setOnPreferenceClickListener(host);
        findEarphonePre.setOnPreferenceClickListener(host);
        featuresIntroducePre.setOnPreferenceClickListener(host);
        privacyPre.setOnPreferenceClickListener(host);
        ktvPre.setOnPreferenceClickListener(host);
        appVersionUpgradePre.setOnPreferenceClickListener(host);

        noiseReductionPre.setOnPreferenceChangeListener(host);
        earphoneMonitorPre.setOnPreferenceChangeListener(host);
        audioEffectPre.setOnPreferenceChangeListener(host);
        recordingModePre.setOnPreferenceChangeListener(host);
        spatialAudio3dPre.setOnPreferenceChangeListener(host);
        spatialAudioPre.setOnPreferenceClickListener(host);
    }

    /**
     * The same device check also picks the icon source in updateDeviceIcon and the style of
     * connection text in updateConnectionState.
     */
    public int getLayoutRes() {
        if (ViewUtils.isSupportedDevice()) {
            return LayoutRes2.bluetooth_device_home_nex;
        } else {
            return LayoutRes2.bluetooth_device_home;
        }
    }

    /**
     * Order matters here. All items are resolved before initPreferenceStates, which removes most
     * of them, and the phone support flags are set before updateFeatures can read them.
     */
    public void initPreferences(BasePresenter2 host) {

        PreferenceFragmentCompat fragment = this.fragment;
        if (fragment == null) {
            return;
        }

        preferenceScreen = fragment.getPreferenceScreen();
        deviceAdvancedPre = fragment.findPreference("device_advanced");
        deviceInfoPre = fragment.findPreference("device_info");
        if (ViewUtils.isSupportedDevice()){
            universalConfigPre = fragment.findPreference("universal_configuration");
        } else {
            universalConfigPre = (PreferenceScreen) fragment.findPreference("universal_configuration");
        }
        dividerFirstCategory = fragment.findPreference("category_divider_first");
        dividerSecondCategory = fragment.findPreference("category_divider_second");
        noiseReductionPre = fragment.findPreference("noise_reduction");
        advancedFeaturesCategory = fragment.findPreference("advanced_features_container");
        touchOperationPre = fragment.findPreference("touch_operation");
        audioEffectPre = (AudioEffectListPreference) fragment.findPreference("audio_effect");
        earphoneFitTestPre = fragment.findPreference("earphone_fit_test");
        joviVoicePre = fragment.findPreference("jovi_voice");
        translationModePre = fragment.findPreference("translation_mode");
        smartUnlockPre = (StatusPreference) fragment.findPreference("smart_unlock");
        dividerThirdCategory = fragment.findPreference("category_divider_third");
        othersCategory = fragment.findPreference("others");
        versionUpgradePre = fragment.findPreference("version_upgrade");
        earphoneMonitorPre = (VivoSwitchPreference) fragment.findPreference("earphone_monitor");
        findEarphonePre = fragment.findPreference("find_earphone");
        featuresIntroducePre = fragment.findPreference("features_introduce");
        privacyPre = fragment.findPreference("privacy");
        ktvPre = fragment.findPreference("ktv");
        spatialAudioPre = (StatusPreference) fragment.findPreference("spatial_audio");
        spatialAudio3dPre = (VivoSwitchPreference) fragment.findPreference("spatial_audio_3d");
        earCustomSoundPre = fragment.findPreference("ear_custom_sound");
        appVersionUpgradePre = (VivoVersionPreference) fragment.findPreference("tws_application_version_upgrade");
        // The app version item shows this app's installed version name; it is handed to
        // AppUpgradeHelper even when the key was not found.
        if (appVersionUpgradePre != null) {
            appVersionUpgradePre.setCurrentVersion(BuildInfo.getPackageVersionName(fragment.getActivity()));
        }

        AppUpgradeHelper.getInstance(fragment.getActivity()).setPreference(appVersionUpgradePre);

        // Must be resolved before initPreferenceStates, which reads it to seed the recording mode
        // and then removes it.
        recordingModePre = (CommonListPreference) fragment.findPreference("recording_mode");
        // 初始化UI
        initPreferenceStates();

        // 初始化相关特性是否支持
        Context context = fragment.getContext();
        // Without a context the three support flags stay false, so their items never appear.
        if (context != null) {
            if (JoviHelper.isJoviSupported(context)) {
                supportJovi = true;
            }

            if (TranslationModeHelper.isTranslatorInstalled(context)) {
                supportTranslationMode = true;
            }

            if (SmartUnlockHelper.isSmartUnlockSupported(context)) {
                supportSmartUnlock = true;
            }
        }

        // A host other than HomePresenter gets no listeners and leaves presenter null, which also
        // keeps the recording mode item hidden in updateFeatures.
        if (!(host instanceof HomePresenter)) {
            return;
        }

        HomePresenter presenter = (HomePresenter) host;
        bindHost(presenter);
        this.presenter = presenter;
    }

    /**
     * Configuration changes are passed on only to the device info item.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (deviceInfoPre != null) {
            deviceInfoPre.onConfigurationChanged(newConfig);
        }
    }

    /**
     * After this, refreshDeviceInfo and updateConnectionState do nothing, and updateFeatures skips
     * its smart unlock and karaoke checks.
     */
    public void detachFragment() {
        fragment = null;
    }

    public void stopNoiseReduction() {
        if (noiseReductionPre != null) {
            noiseReductionPre.dismissDialogs();
        }
    }

    /**
     * Mirrors a changed value into the matching item's display and always returns true. Audio
     * effect and recording mode values arrive as strings. Noise reduction expects an int array of
     * mode, noise reduction model and transparency effect, for example {1, 2, 0}. A wrong type, a
     * short array or a non-number is logged and ignored.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (TextUtils.equals(key, "audio_effect")) {
            try {
                if (newValue instanceof String) {
                    updateAudioEffect(Integer.parseInt((String) newValue));
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "onPreferenceChange , updateAudioEffectPreference", e);
            }
        } else if (TextUtils.equals(key, "noise_reduction")) {
            try {
                int[] payload = (int[]) newValue;
                TwsLog.debug(TAG, "onPreferenceChange, payload = " + Arrays.toString(payload));
                updateNoisePreference(payload[0], payload[1], payload[2]);
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "onPreferenceChange , updateNoisePreference", e);
            }
        } else if (TextUtils.equals(key, "recording_mode")) {
            try {
                if (newValue instanceof String) {
                    updateRecordingMode((String) newValue);
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "onPreferenceChange, updateRecordingModePreference", e);
            }
        }
        return true;
    }

    /**
     * Sets the main device image first, then the per-piece earbud images when a name is known,
     * then the battery levels.
     */
    public void refreshDeviceInfo(TwsSettingsBitmapBean tgmBitmapBean,
                                  boolean batteryVisible,
                                  int left,
                                  int right,
                                  int box,
                                  String deviceName) {

        if (deviceInfoPre == null || fragment == null || preferenceScreen == null) {
            TwsLog.info(TAG, "refreshDeviceInfoPreference mDeviceInfoPre == " + deviceInfoPre + " , mFragment == " + fragment);
            return;
        }

        if (tgmBitmapBean != null) {
            // One model name in the region reported by ViewUtils.isTargetRegion uses a fixed
            // image. Otherwise the bean's exhibit bitmap is used when present, and the default
            // image when it is not.
            if ("vivo TWS Neo".equalsIgnoreCase(deviceName) && ViewUtils.isTargetRegion()) {
                deviceInfoPre.setDeviceIcon(DrawableRes.earbuds_17_new);
            } else {
                if (tgmBitmapBean.getExhibit() == null) {
                    deviceInfoPre.setDeviceIcon(DrawableRes.ic_earbuds_default);
                } else {
                    deviceInfoPre.setDeviceBitmap(tgmBitmapBean.getExhibit());
                }
            }
        } else {
            deviceInfoPre.setDeviceIcon(DrawableRes.ic_earbuds_default);
        }
        // 是否使用真实机型信息
        if (!TextUtils.isEmpty(deviceName)) {
            updateDeviceIcon(deviceName);
        }

        // The battery is shown only when requested and at least one level is positive. Levels 0,
        // 0, 0 hide it even when batteryVisible is true, while 80, 0, 0 shows all three levels,
        // zeros included.
        if (batteryVisible && (left > 0 || right > 0 || box > 0)) {
            deviceInfoPre.setBatteryVisible(true);
            deviceInfoPre.setLeftBatteryLevel(left);
            deviceInfoPre.setRightBatteryLevel(right);
            deviceInfoPre.setBoxBatteryLevel(box);
        } else {
            deviceInfoPre.setBatteryVisible(false);
        }
    }

    public void onConnectionStateChanged(ProfileSettingsUtils.ConnectionState connectionState) {
        updateConnectionState(connectionState);
    }

    /**
     * Maps a connection state to status text. Devices passing ViewUtils.isSupportedDevice get a
     * connected title plus a description of the active profile, and plain CONNECTED sets nothing
     * for them; other devices get one profile-specific line. Any state not listed, such as
     * disconnected, shows the disconnected text, with an empty description on supported devices.
     */
    public void updateConnectionState(final ProfileSettingsUtils.ConnectionState connectionState) {
        if (!(deviceInfoPre == null || fragment == null)) {
            switch (connectionState) {
                case CONNECTED:
                    if (!ViewUtils.isSupportedDevice()) {
                        deviceInfoPre.setDeviceState(fragment.getString(StringRes.vivo_bluetooth_connected_bt_settings));
                    }
                    break;
                case HFPCONNECTED:
                    if (ViewUtils.isSupportedDevice()) {
                        deviceInfoPre.setDeviceStateAndDesc(
                                fragment.getString(StringRes.vivo_bluetooth_connected_bt_settings),
                                fragment.getString(StringRes.bluetooth_status_in_call)
                        );
                    } else {
                        deviceInfoPre.setDeviceState(fragment.getString(StringRes.vivo_bluetooth_headset_profile_summary_connected));
                    }
                    break;
                case A2DPCONNECTED:
                    if (ViewUtils.isSupportedDevice()) {
                        deviceInfoPre.setDeviceStateAndDesc(
                                fragment.getString(StringRes.vivo_bluetooth_connected_bt_settings),
                                fragment.getString(StringRes.bluetooth_status_in_media)
                        );
                    } else {
                        deviceInfoPre.setDeviceState(fragment.getString(StringRes.bluetooth_a2dp_profile_summary_connected));
                    }
                    break;
                case HIDCONNECTED:
                    if (ViewUtils.isSupportedDevice()) {
                        deviceInfoPre.setDeviceStateAndDesc(
                                fragment.getString(StringRes.vivo_bluetooth_connected_bt_settings),
                                fragment.getString(StringRes.bluetooth_status_in_input_device)
                        );
                    } else {
                        deviceInfoPre.setDeviceState(fragment.getString(StringRes.bluetooth_hid_profile_summary_connected));
                    }
                    break;
                case A2DPANDHFPCONNECTED:
                    if (ViewUtils.isSupportedDevice()) {
                        deviceInfoPre.setDeviceStateAndDesc(
                                fragment.getString(StringRes.vivo_bluetooth_connected_bt_settings),
                                fragment.getString(StringRes.bluetooth_status_in_call_and_media)
                        );
                    } else {
                        deviceInfoPre.setDeviceState(fragment.getString(StringRes.bluetooth_connected));
                    }
                    break;
                default:
                    if (ViewUtils.isSupportedDevice()) {
                        deviceInfoPre.setDeviceStateAndDesc(
                                fragment.getString(StringRes.bluetooth_disconnected),
                                ""
                        );
                    } else {
                        deviceInfoPre.setDeviceState(fragment.getString(StringRes.bluetooth_disconnected));
                    }
                    break;
            }
            // Returning here skips the null log below, which is reached only when the item or
            // fragment is missing.
            return;
        }
        TwsLog.debug(TAG, "mDeviceInfoPre is null");
    }

    /**
     * Selects the list item whose value equals the decimal text of the config and shows that
     * item's label as the summary. Example: config 2 looks up "2"; if that is the third entry
     * value, index 2 is selected and entries[2] becomes the summary. Unknown values leave the item
     * unchanged.
     */
    public void updateAudioEffect(int audioEffectConfig) {
        TwsLog.info(TAG, "updateAudioEffectPreference , audioEffectConfig == " + audioEffectConfig);
        if (audioEffectPre != null) {
            if (audioEffectPre.getEntryValues() != null && audioEffectPre.getEntries() != null) {
                String audioEffectConfigStr = Integer.toString(audioEffectConfig);
                CharSequence[] entryValues = audioEffectPre.getEntryValues();
                int findIndexOfValue = audioEffectPre.findIndexOfValue(audioEffectConfigStr);
                if (findIndexOfValue > -1 && findIndexOfValue < entryValues.length) {
                    CharSequence[] entries = audioEffectPre.getEntries();
                    TwsLog.info(TAG, "updateAudioEffectPreference , mAudioEffectPre.setSummary == " + entries[findIndexOfValue]);
                    audioEffectPre.setSummary(entries[findIndexOfValue]);
                    audioEffectPre.setValueIndex(findIndexOfValue);
                }
            }
        }
    }

    /**
     * Does nothing before the item is found. Note that the argument order (mode, model, effect)
     * differs from the order the setters are called in.
     */
    public void updateNoisePreference(int noiseModeConfig, int reduceNoiseModelConfig, int transparentEffectConfig) {
        TwsLog.info(TAG, "updateNoisePreference :the noiseModeConfig is : " + noiseModeConfig +
                " , reduceNoiseModelConfig : " + reduceNoiseModelConfig + " , transparentEffectConfig : " + transparentEffectConfig);

        if (this.noiseReductionPre == null) {
            return;
        }
        TwsLog.info(TAG, "updateNoisePreference start");
        this.noiseReductionPre.setNoiseReductionMode(reduceNoiseModelConfig);
        this.noiseReductionPre.setSelectedMode(noiseModeConfig);
        this.noiseReductionPre.setTransparentEffectMode(transparentEffectConfig);
        TwsLog.info(TAG, "updateNoisePreference end");
    }

    /**
     * Adds items to the screen according to the earbuds' feature flags, where any positive value
     * counts as supported. On a supported connection, the feature string is parsed first so that
     * supportFitTest is current. Each optional item is then added when its flag holds, and its
     * phone support too where needed; otherwise all optional items are removed. Find earphone,
     * features introduction, privacy and the others category are decided regardless of connection
     * support.
     */
    public void updateFeatures(TwsConfig.TwsConfigBean.FeatureBean featureBean,
                               boolean isConnect,
                               boolean isGaiaConnect,
                               String featureStr,
                               String smartUnlockStatus,
                               int twsGaiaServerState) {
        // Without a feature bean, or before initPreferences has set the screen, nothing changes.
        if (featureBean == null || preferenceScreen == null) {
            return;
        }
        TwsLog.info(TAG, "updatePreference isGaiaConnect == " + isGaiaConnect + " , bluetoothConnected == " + isConnect);
        // 检测是否为支持连接设备
        if (isConnectionSupported(twsGaiaServerState, isConnect, isGaiaConnect)) {
            // 解析特性
            parseFeature(featureStr);

            // 如果支持降噪，则显示降噪
            if (isFlagSet(featureBean.getNoiseReduction())) {
                preferenceScreen.addPreference(noiseReductionPre);
                preferenceScreen.addPreference(dividerSecondCategory);
                // The raw positive flag value, not just its sign, is passed on to the item as its
                // version.
                noiseReductionPre.setNoiseReductionVersion(featureBean.getNoiseReduction());
            }

            // On a supported connection the advanced features category is added without a flag
            // check, even if none of the items after it are added.
            preferenceScreen.addPreference(advancedFeaturesCategory);
            if (isFlagSet(featureBean.getEarphoneMonitor())) {
                preferenceScreen.addPreference(earphoneMonitorPre);
            }

            if (isFlagSet(featureBean.getTouchOperation())) {
                preferenceScreen.addPreference(touchOperationPre);
            }

            if (isFlagSet(featureBean.getAudioEffect())) {
                preferenceScreen.addPreference(audioEffectPre);
            }

            TwsLog.info(TAG, "fitTest = " + featureBean.getEarphoneFitTest() + ", isSupportFitTest = " + supportFitTest);
            // The fit test needs both the earbuds flag and ID 7 in the feature string parsed
            // above.
            if (isFlagSet(featureBean.getEarphoneFitTest()) && supportFitTest) {
                preferenceScreen.addPreference(earphoneFitTestPre);
            }

            // 版本更新是否需要显示
            if (isFlagSet(featureBean.getVersionUpgrade())) {
                preferenceScreen.addPreference(versionUpgradePre);
            }

            // 首页版本更新需要显示
            if (appVersionUpgradePre != null) {
                // The app version item is added whenever its key was found, whatever the flags.
                preferenceScreen.addPreference(appVersionUpgradePre);
            }

            TwsLog.info(TAG, "joviVoice = " + featureBean.getJoviVoice() + ", isSupportJovi = " + supportJovi);
            if (isFlagSet(featureBean.getJoviVoice()) && supportJovi) {
                preferenceScreen.addPreference(joviVoicePre);
            }

            TwsLog.info(TAG, "translationMode = " + featureBean.getTranslationMode() + ", isSupportTranslationMode = " + supportTranslationMode);
            if (isFlagSet(featureBean.getTranslationMode()) && supportTranslationMode) {
                preferenceScreen.addPreference(translationModePre);
            }

            TwsLog.info(TAG, "human ear custom effect: " + featureBean.getEarCustomEffect());
            if (isFlagSet(featureBean.getEarCustomEffect())) {
                preferenceScreen.addPreference(earCustomSoundPre);
            }

            TwsLog.info(TAG, "smartUnlock = " + featureBean.getSmartUnlock() + ", isSupportSmartUnlock = " + supportSmartUnlock);
            // Smart unlock also needs the phone support found in initPreferences.
            if (isFlagSet(featureBean.getSmartUnlock()) && supportSmartUnlock) {
                preferenceScreen.addPreference(smartUnlockPre);
                if (fragment != null && fragment.getContext() != null) {
                    TextUtils.isEmpty(smartUnlockStatus);
                }
            }

            preferenceScreen.addPreference(dividerThirdCategory);
            if (preferenceScreen != null) {
                // The karaoke item is skipped once the fragment has been detached or has no
                // context.
                if (isFlagSet(featureBean.getKtv()) && fragment != null && fragment.getContext() != null
                        && KaraokeHelper.isKaraokeSupported(fragment.requireContext())) {
                    preferenceScreen.addPreference(ktvPre);
                }
            }

            // 低功耗音频特性支持
            if (presenter != null
                    && HomeUtils.isLeAudioDevice(presenter.getDevice())
                    && HomeUtils.isPhoneSupportLeAudio()) {
                // Recording mode appears only for an LE audio device on a phone that supports LE
                // audio, and only when a HomePresenter was bound.
                preferenceScreen.addPreference(recordingModePre);
            }

            // 空间音频特性支持
            if (isFlagSet(featureBean.getSpatialAudio()) && SpatialAudioUtil.isPhoneSupportSpatialAudio()) {
                // Plain spatial audio takes precedence: when both flags are set, only
                // spatialAudioPre is added. The enabled flag tells updateSpatialAudio which item
                // it drives.
                spatialAudioEnabled = true;
                preferenceScreen.addPreference(spatialAudioPre);
            } else if (isFlagSet(featureBean.getSpatialAudio3d()) && SpatialAudioUtil.isPhoneSupportSpatialAudio()) {
                // 3D空间音频特性支持
                spatialAudio3dEnabled = true;
                preferenceScreen.addPreference(spatialAudio3dPre);
            }
        } else {
            // 隐藏所有项目
            hideAllPreferences();
        }
        // 寻找耳机按钮
        if (isFlagSet(featureBean.getFindEarphone())) {
            // Added on any connection state, supported or not.
            preferenceScreen.addPreference(findEarphonePre);
        }

        if (twsGaiaServerState != 0) {
            // Any nonzero server state shows the features introduction, including states that
            // isConnectionSupported rejects.
            preferenceScreen.addPreference(featuresIntroducePre);
        }

        if (ViewUtils.isDomesticBuild()) {
            preferenceScreen.addPreference(privacyPre);
        }

        // The others category is added under the same two conditions that add the features
        // introduction or the privacy item.
        if (twsGaiaServerState != 0 || ViewUtils.isDomesticBuild()) {
            preferenceScreen.addPreference(othersCategory);
        }
    }

    /**
     * Selects the item whose value equals newValue and shows the value text itself as the summary,
     * whereas audio effect shows the label. Unknown values change nothing.
     */
    public void updateRecordingMode(String newValue) {
        TwsLog.debug(TAG, "updateRecordingModePreference, newValue is :" + newValue);
        // 只有在低功耗音频设备上时，才具有录制模式选项
        if (recordingModePre != null) {
            if (recordingModePre.getEntryValues() != null && recordingModePre.getEntries() != null) {
                CharSequence[] entryValues = recordingModePre.getEntryValues();
                int index = recordingModePre.findIndexOfValue(newValue);
                if (index > -1 && index < entryValues.length) {
                    TwsLog.debug(TAG, "update the recording mode, value: " + entryValues[index]);
                    recordingModePre.setSummary(entryValues[index]);
                    recordingModePre.setValueIndex(index);
                }
            }
        }
    }

    /**
     * State 1 needs both the Bluetooth link and gaiaConnect; state 2 needs only Bluetooth; every
     * other state is unsupported. Example: state 1, connected, no gaiaConnect gives false, while
     * state 2 with the same inputs gives true.
     */
    private boolean isConnectionSupported(int twsGaiaServerState, boolean connected, boolean gaiaConnect) {
        return (twsGaiaServerState == 1 && connected && gaiaConnect) ||
                (twsGaiaServerState == 2 && connected);
    }

    /**
     * Feature flags count as set only when positive; 0 and negative values mean the feature is
     * absent.
     */
    private boolean isFlagSet(int value) {
        return value > 0;
    }

    /**
     * Only state 1 checks the switch; any other value unchecks it.
     */
    public void updateSpatialAudio3d(int state) {
        TwsLog.info(TAG, "updateSpatialAudio3dPreference ==> state = " + state);
        if (spatialAudio3dPre == null) {
            TwsLog.info(TAG, "updateSpatialAudio3dPreference ==> mSpatialAudio3DPre is null");
            return;
        }
        spatialAudio3dPre.setChecked(state == 1);
    }

    /**
     * Routes the state to the item that updateFeatures enabled, with the 3D switch tried first.
     * With neither flag set, the state is ignored.
     */
    public void updateSpatialAudio(int state) {
        if (spatialAudio3dEnabled) {
            updateSpatialAudio3d(state);
        } else if (spatialAudioEnabled) {
            TwsLog.info(TAG, "updateSpatialAudioPreference ==> state = " + state);
            if (spatialAudioPre == null) {
                TwsLog.info(TAG, "updateSpatialAudioPreference ==> mSpatialAudioPre is null");
            }
        }
    }

    /**
     * Derives the item's flags from one stage number: 2 and up means a new version exists, 3 means
     * downloading, 4 and up means a local package exists, and 5 means installing. Example: 4 gives
     * a new version and a local package but neither downloading nor installing. One progress value
     * feeds both progress texts. versionUpgradePre is not null-checked, so this must run after
     * initPreferences has found it.
     */
    public void updateVersionPreference(int whatMessage, String currentVersion, String newVersion, int progress) {
        this.versionUpgradePre.setHasNewVersion(whatMessage >= 2);
        this.versionUpgradePre.setHaveLocal(whatMessage >= 4);
        this.versionUpgradePre.setDownloading(whatMessage == 3);
        this.versionUpgradePre.setInstalling(whatMessage == 5);
        this.versionUpgradePre.setNewVersion(newVersion);
        this.versionUpgradePre.setCurrentVersion(currentVersion);
        this.versionUpgradePre.setVersionProgress(String.valueOf(progress));
        this.versionUpgradePre.setInstallProgress(String.valueOf(progress));
    }

    /**
     * Only 1 checks the wear monitor switch; any other value unchecks it.
     */
    public void updateWearMonitor(int wearMonitor) {
        TwsLog.info(TAG, "updateWearMonitorPreference wearMonitorSwitch == " + wearMonitor);
        if (earphoneMonitorPre == null) {
            TwsLog.info(TAG, "updateWearMonitorPreference mEarphoneMonitorPre == null");
            return;
        }

        earphoneMonitorPre.setChecked(wearMonitor == 1);
    }
}
