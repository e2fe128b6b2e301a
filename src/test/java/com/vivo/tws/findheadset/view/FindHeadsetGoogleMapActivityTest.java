package com.vivo.tws.findheadset.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.google.android.gms.maps.MapView;
import com.vivo.tws.privacy.view.PrivacyTermsDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ViewIds;

/**
 * The find-headset screen on Google's map opens for an earbud with its map, and asks for the
 * location consent before anything is located when none was given for the earbud.
 */
@RunWith(RobolectricTestRunner.class)
public class FindHeadsetGoogleMapActivityTest {

    @Test
    public void opensWithTheMapAndAsksForConsent() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        Intent intent = new Intent("com.vivo.tws.find_headset_activity").putExtra("DEVICE", device);

        FindHeadsetGoogleMapActivity screen = Robolectric.buildActivity(FindHeadsetGoogleMapActivity.class, intent)
                .setup().get();

        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(ViewIds.map) instanceof MapView);
        Intent consent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyTermsDialogActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(consent.getBooleanExtra("ISLOCATION", false));
        assertEquals(device.getAddress(), consent.getStringExtra("DEVICE"));
    }
}
