package com.vivo.tws.settings.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.databinding.Observable;
import androidx.preference.Preference;

import com.vivo.tws.PhoneStart;
import com.vivo.ui.base.widget.CustomSettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import app.a2dp.settings.A2dpSettingsRepository;
import app.bluetooth3.ProfileManager;
import app.dialog.NormalDialog;
import app.earbuds.helper.UniversalConfigurationHelper;
import app.profile.adapter.ProfileSettingsViewModel;
import app.resources2.StringRes;

/**
 * From the phone's start: the home screen's "universal configuration" row opens the profile
 * settings of the paired earbud; its media audio and phone call switches are on while the earbud
 * is connected, turning media audio off (confirmed) disconnects A2DP and leaves the headset, on
 * again reconnects it; its high quality audio row has its own title, and the absolute volume
 * switch goes through the repository back to the row's summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class ProfileSettingsActivityTest {

    @Test
    public void profileSwitchesAndAbsoluteVolumeReachThePhone() {
        PhoneStart.settle();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = PhoneStart.device();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("universal_configuration");
        new UniversalConfigurationHelper(home).onPreferenceClick(row, device);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        ProfileSettingsActivity screen = Robolectric.buildActivity(ProfileSettingsActivity.class, sent).setup().get();
        PhoneStart.settle();
        assertFalse(screen.isFinishing());
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        CompoundButton media = ((CustomSettingPreference) root.getChildAt(1)).getSwitchView();
        assertTrue(media.isChecked());
        assertTrue(((CustomSettingPreference) root.getChildAt(2)).getSwitchView().isChecked());

        // the user turns media audio off and confirms: A2DP goes down, the headset and the link stay
        media.setPressed(true);
        media.performClick();
        media.setPressed(false);
        ((NormalDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        PhoneStart.settle();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, adapter.getProfileConnectionState(BluetoothProfile.A2DP));
        assertEquals(BluetoothProfile.STATE_CONNECTED, adapter.getProfileConnectionState(BluetoothProfile.HEADSET));
        assertTrue(device.isConnected());
        assertFalse(media.isChecked());
        // on again: the phone reconnects it
        media.performClick();
        PhoneStart.settle();
        assertEquals(BluetoothProfile.STATE_CONNECTED, adapter.getProfileConnectionState(BluetoothProfile.A2DP));
        assertTrue(media.isChecked());

        assertEquals(screen.getString(StringRes.bluetooth_a2dp_profile_high_quality),
                ((CustomSettingPreference) root.getChildAt(4)).getTitle());
        CustomSettingPreference absVolume = (CustomSettingPreference) root.getChildAt(5);
        assertEquals(screen.getString(StringRes.bluetooth_absolute_volume_close_summary_modified), absVolume.getSummary());

        absVolume.getSwitchView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(StringRes.vivo_absolute_volume_open_summary_modified), absVolume.getSummary());
    }

    /**
     * The screen's repository, started with the earbud and released as the screen closes, hands
     * no later change of the earbud (here a new name, as the rename dialog gives it) to the closed
     * screen's view model.
     */
    @Test
    public void releasedRepositoryHandsNoMoreEarbudChangesToTheView() {
        PhoneStart.settle();
        A2dpSettingsRepository repository = new A2dpSettingsRepository();
        ProfileSettingsViewModel view = new ProfileSettingsViewModel(repository);
        repository.init(RuntimeEnvironment.getApplication(), view, PhoneStart.device());
        repository.release();
        AtomicInteger changes = new AtomicInteger();
        view.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                changes.incrementAndGet();
            }
        });

        ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getCachedDeviceManager()
                .findDevice(PhoneStart.device()).setName("My Neo");

        assertEquals(0, changes.get());
    }

    /** Opened without a device the screen closes, and its bindings wait for a window it never gets. */
    @Test
    public void withoutDeviceTheScreenCloses() {
        ProfileSettingsActivity screen = Robolectric.buildActivity(ProfileSettingsActivity.class,
                new Intent("com.vivo.tws.settings.PROFILE")).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
