package com.vivo.tws.settings.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.resources2.ViewIds;
import home.HomeFragment;

/**
 * The system's Bluetooth settings open the home screen for a paired earbud with the settings
 * sub-page bundle; without a device in it the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.AudioParametersShadow.class)
public class HomeActivityTest {
    /**
     * The phone's audio service takes "key=value" with or without the closing ';' that
     * Robolectric's audio manager insists on.
     */
    @Implements(AudioManager.class)
    public static class AudioParametersShadow extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    private static Intent intentWith(Bundle args) {
        return new Intent().putExtra(":settings:show_fragment_args", args);
    }

    @Test
    public void pairedDeviceOpensHomeFragment() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Bundle args = new Bundle();
        args.putParcelable("device", device);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intentWith(args)).setup();
        HomeActivity activity = controller.get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.main_content);
        assertTrue(fragment instanceof HomeFragment);
        assertTrue(fragment.isResumed());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bundleWithoutDeviceClosesTheScreen() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intentWith(new Bundle())).setup();
        assertTrue(controller.get().isFinishing());
    }

    /** The title's edit button renames the earbud; an empty name cannot be confirmed. */
    @Test
    public void editButtonRenamesTheEarbud() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intentWith(args)).setup().get();

        activity.findViewById(7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(ViewIds.edittext);
        View ok = dialog.findViewById(ViewIds.button_sure);
        field.setText(" ");
        assertFalse(ok.isEnabled());
        field.setText("My buds");
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("My buds", device.getAlias());
        assertFalse(dialog.isShowing());
    }
}
