/*
 * Shows and edits the audio profile settings of one Bluetooth device through data binding.
 * onCreate sets the bound layout, keeps the activity as context, sets up the toolbar, then
 * bindPresenter creates the repository and view model, attaches them and the activity to the
 * binding, and starts the repository for the "device" intent extra, finishing when it is absent.
 * The public handlers receive a preference with its checked state and forward the change to the
 * repository or to the profile. Turning a profile off goes through a confirmation dialog whose
 * cancel button resyncs the switch from the view model. onDestroy releases the repository.
 */
package com.vivo.tws.settings.profile.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.vivo.tws.settings.profile.widget.ProfileSettingPreference;
import com.vivo.ui.base.widget.CustomSettingPreference;
import com.vivo.vivotitleview.BbkTitleView;

import app.a2dp.settings.A2dpSettingsRepository;
import app.bluetooth3.A2dpProfile;
import app.bluetooth3.EarphoneProfile;
import app.bluetooth3.HighQualityAudioProfile;
import app.bluetooth3.ProfileManager;
import app.databinding.ProfileSettingsBinding;
import app.dialog.NormalDialog;
import app.profile.adapter.ProfileSettingsViewModel;

import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.DialogStyleUtils;
import app.util2.TwsLog;
import app.util2.ViewUtils;

public class ProfileSettingsActivity extends AppCompatActivity {
    private static final String TAG = "ProfileSettingsActivity";
    private A2dpSettingsRepository presenter;
    private ProfileSettingsViewModel adapter;
    private BluetoothDevice device;
    private NormalDialog confirmDialog;
    /**
     * The activity itself, assigned in onCreate before bindPresenter, so every later use sees a
     * non-null value.
     */
    private Context context;

    /**
     * Order matters: the view model wraps the repository, gets the cached device entry as its data
     * source, and only then does presenter.init start the repository with that view model.
     */
    private void bindPresenter(ProfileSettingsBinding binding) {
        presenter = new A2dpSettingsRepository();
        adapter = new ProfileSettingsViewModel(presenter);
        binding.setViewModel(adapter);
        binding.setActivity(this);
        Intent intent;
        if ((intent = getIntent()) != null && intent.getParcelableExtra("device") != null) {
            device = intent.getParcelableExtra("device");
            adapter.setDataSource(ProfileManager.getInstance(context).getCachedDeviceManager().addDevice(device));
            presenter.init(context, adapter, device);
        } else {
            finish();
        }
    }

    /**
     * The parameter is already typed CustomSettingPreference, so the type test passes for any
     * non-null preference.
     */
    public void onAbsVolumeChange(CustomSettingPreference preference, boolean checked) {
        if (preference instanceof CustomSettingPreference) {
            TwsLog.debug(TAG, "onAbsVolumeChange, isChecked = " + checked);
            if (presenter != null) {
                presenter.setAbsVolumeCapability(checked);
            }
        }
    }

    public void onHqCheckedChange(CustomSettingPreference preference, boolean checked) {
        // Acts only while the switch is pressed, so checked state set by rebinding does not toggle
        // high-quality audio; only a HighQualityAudioProfile is changed.
        if (preference instanceof ProfileSettingPreference) {
            ProfileSettingPreference pref = (ProfileSettingPreference) preference;
            CompoundButton cb = pref.getSwitchView();
            if (cb != null && cb.isPressed()) {
                EarphoneProfile serverProfile = pref.getProfile();
                if (serverProfile instanceof HighQualityAudioProfile) {
                    HighQualityAudioProfile hqaProfile = (HighQualityAudioProfile) serverProfile;
                    TwsLog.info(TAG, "onHqCheckedChange setHighQualityAudioEnabled");
                    hqaProfile.setHighQualityAudioEnabled(device, checked);
                }
            }
        }
    }

    public void onMultipleA2dpChange(CustomSettingPreference preference, boolean checked) {
        if (preference instanceof CustomSettingPreference) {
            TwsLog.debug(TAG, "onMultipleA2DPChange, isChecked = " + checked);
            if (presenter != null) {
                presenter.setMultipleA2dp(checked);
            }
        }
    }

    public void onProfileCheckedChange(CustomSettingPreference preference, boolean checked) {
        if (preference instanceof ProfileSettingPreference) {
            ProfileSettingPreference pref = (ProfileSettingPreference) preference;
            EarphoneProfile serverProfile = pref.getProfile();
            if (serverProfile == null) {
                return;
            }

            // Turning a profile on marks it preferred right away, with no dialog; the log shows
            // its connection status at that moment.
            if (checked) {
                serverProfile.setPreferred(device, true);
                TwsLog.debug(TAG, "connect " + serverProfile.toString() + " = " + serverProfile.getConnectionStatus(device));
            } else {
                // Disconnecting only asks for confirmation when the user toggled the switch
                CompoundButton cb = pref.getSwitchView();
                if (cb != null && cb.isPressed()) {
                    showDisconnectDialog(serverProfile);
                }
            }
        }
    }

    /**
     * Called when the user cancels the dialog, so the switch the user turned off goes back to the
     * profile's real state.
     */
    private void updateProfileSwitch(EarphoneProfile profile) {
        adapter.refreshCheckedState(profile);
    }

    /**
     * Returns silently when the context, the profile manager or the cached device entry is
     * missing. In that case the switch stays off without being resynced.
     */
    private void showDisconnectDialog(final EarphoneProfile profile) {
        if (context == null) {
            return;
        }

        ProfileManager instance = ProfileManager.getInstance(context);
        if (instance == null) {
            return;
        }

        final A2dpProfile a2dpProfile = instance.getCachedDeviceManager().findDevice(device);
        if (a2dpProfile == null) {
            return;
        }

        String deviceName = a2dpProfile.getName();
        // Falls back to a generic device label when the cached device has no name.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = context.getString(StringRes.bluetooth_device);
        }

        String serverName = context.getString(profile.getNameResource(a2dpProfile.getDevice()));
        String title = context.getString(StringRes.bluetooth_disable_profile_title);
        // The device name is HTML-escaped because the message is parsed with Html.fromHtml; a name
        // containing "<" or "&" then shows literally instead of being read as markup.
        String message = context.getString(StringRes.bluetooth_disable_profile_message, serverName, Html.escapeHtml(deviceName));
        NormalDialog.ButtonListener disconnectListener = new NormalDialog.ButtonListener() {
            public void onPositive() {
                // Disconnects only a profile that is connected, but always clears its preferred
                // flag, so it is not picked again for the device.
                if (a2dpProfile.isProfileConnected(profile)) {
                    a2dpProfile.disconnectProfile(profile);
                }
                profile.setPreferred(a2dpProfile.getDevice(), false);
            }

            @Override
            public void onNegative() {
                TwsLog.error(TAG, "disconnectListener cancel ");
                updateProfileSwitch(profile);
            }
        };

        // Closes any dialog still showing so that only one confirmation is on screen at a time.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        confirmDialog = new NormalDialog(context);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(Html.fromHtml(message));
        confirmDialog.setPositiveText(getString( StringRes.dialog_ok));
        confirmDialog.setNegativeText(getString( StringRes.dialog_cancel));
        confirmDialog.setButtonListener(disconnectListener);
        confirmDialog.show();
        confirmDialog.fitMessageWidth();
        DialogStyleUtils.applyDeleteButtonStyle(confirmDialog);
    }

    private void initToolBar() {
        BbkTitleView toolbar = findViewById(ViewIds.toolbar);
        toolbar.setCenterText(getString( StringRes.tws_general_configuration));
        ViewUtils.applyTextViewStyle(toolbar.getCenterView());
        toolbar.P();
        toolbar.setLeftButtonIcon(2);
        // The left toolbar button just finishes the activity.
        toolbar.setLeftButtonClickListener(v -> finish());
    }

    /**
     * True only when all three capabilities are present and high-quality audio is off. Example:
     * (true, true, true, false) gives true, while (true, true, true, true) gives false.
     */
    public boolean showMultipleA2dp(boolean a2dpSinkServiceAvailable, boolean absoluteVolumeSupported, boolean highQualityAudioSupported, boolean highQualityAudioEnabled) {
        boolean showMultipleA2DP = a2dpSinkServiceAvailable && absoluteVolumeSupported && highQualityAudioSupported && !highQualityAudioEnabled;
        TwsLog.debug(TAG, "showMultipleA2DP, showMultipleA2DP = " + showMultipleA2DP);
        return showMultipleA2DP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileSettingsBinding binding = DataBindingUtil.setContentView(this, LayoutRes.activity_profile_settings);
        context = this;
        initToolBar();
        bindPresenter(binding);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Picks the summary text by the lock flag and returns an empty string when resources are
     * unavailable.
     */
    public String getAbsVolumeSummary(boolean lock) {
        if (getResources() == null) {
            return "";
        }
        if (lock) {
            return getResources().getString(StringRes.vivo_absolute_volume_open_summary_modified);
        } else {
            return getResources().getString(StringRes.bluetooth_absolute_volume_close_summary_modified);
        }
    }
}
