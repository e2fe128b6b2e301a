package com.vivo.tws.settings.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothUuid;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.vivo.ui.base.widget.CustomSettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.earbuds.helper.UniversalConfigurationHelper;
import app.resources2.StringRes;

/**
 * The home screen's "universal configuration" row opens the profile settings of the paired
 * earbud; its high quality audio row has its own title, and the absolute volume switch goes
 * through the repository back to the row's summary.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsActivityTest {

    @Test
    public void absoluteVolumeSwitchReachesTheRepository() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setUuids(new ParcelUuid[]{BluetoothUuid.A2DP_SINK});
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("universal_configuration");
        new UniversalConfigurationHelper(home).onPreferenceClick(row, device);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        ProfileSettingsActivity screen = Robolectric.buildActivity(ProfileSettingsActivity.class, sent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(StringRes.bluetooth_a2dp_profile_high_quality),
                ((CustomSettingPreference) root.getChildAt(4)).getTitle());
        CustomSettingPreference absVolume = (CustomSettingPreference) root.getChildAt(5);
        assertEquals(screen.getString(StringRes.bluetooth_absolute_volume_close_summary_modified), absVolume.getSummary());

        absVolume.getSwitchView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(StringRes.vivo_absolute_volume_open_summary_modified), absVolume.getSummary());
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
