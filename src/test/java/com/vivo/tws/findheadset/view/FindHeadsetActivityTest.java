/*
 * Drives the find screen in Robolectric after PhoneStart has brought up the phone and earbud.
 * openFromRow sends a preference keyed find_earphone through FindEarbudsHelper and builds the
 * activity from the intent that helper started. The Places shadow replaces Geocoder so that one
 * coordinate pair resolves to a fixed address line. The tests share the started application, its
 * LocationManager shadow and the earbud's find-sound state, and they wait with PhoneStart.await
 * for work the screen does off the test's thread.
 */
package com.vivo.tws.findheadset.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.preference.Preference;

import com.vivo.tws.PhoneStart;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.NormalDialog;
import app.earbuds.helper.FindEarbudsHelper;
import app.resources2.ViewIds;

/**
 * From the phone's start: the home screen's "find earphone" row opens the find screen, which
 * shows where the earbuds were last located and plays the find sound on the earbud until it is
 * pressed again; it asks only for permissions the app declares, and closes with a toast when location is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, shadows = FindHeadsetActivityTest.Places.class)
public class FindHeadsetActivityTest {

    /** The phone's geocoding service: one known place. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude == 31.5 && longitude == 121.25 ? "Riverside Park, Bench 4" : "elsewhere");
            return Collections.singletonList(address);
        }
    }

    /** The home screen's "find earphone" row opens the find screen, once the phone has started. */
    private static FindHeadsetActivity openFromRow() {
        // settle lets the phone's start-up work finish first, so the helper sees a ready device.
        PhoneStart.settle();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("find_earphone");
        // The helper only starts an activity from the home activity. The next line takes that
        // intent from the home shadow and builds the screen with it, running create through
        // resume.
        new FindEarbudsHelper(home).onPreferenceClick(row, PhoneStart.device());
        return Robolectric.buildActivity(FindHeadsetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void findRowPlaysAndStopsTheSoundAndShowsTheLastLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the screen opens, and the location simulated
        // later is given that same provider.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        FindHeadsetActivity screen = openFromRow();
        // what it asks for is declared, so the platform can grant it (else the screen closes)
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The permissions the screen asked for on opening are read back from its shadow. Each one
        // must appear in the manifest's requested list, and the assertion message names any that
        // is missing.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        for (String permission : asked) {
            assertTrue(permission, declared.contains(permission));
        }
        shadowOf(app).grantPermissions(asked);
        // An array of asked.length zeros means all granted, as PERMISSION_GRANTED is 0. The result
        // for request code 1 is handed to the screen's handler directly.
        screen.onRequestPermissionsResult(1, asked, new int[asked.length]);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        here.setTime(System.currentTimeMillis());
        // The fix is fed only after the grant, and its coordinates are the pair the Places shadow
        // maps to the park line.
        shadowOf(locations).simulateLocation(here);
        TextView place = screen.findViewById(ViewIds.headset_location);
        // await polls until the label shows the geocoded line; isFinishing then shows that the
        // grant kept the screen open.
        assertTrue(PhoneStart.await(() -> "Riverside Park, Bench 4".equals(place.getText().toString())));
        assertFalse(screen.isFinishing());

        // the earbuds are worn: the screen asks to take them off, "continue" plays anyway
        screen.findViewById(ViewIds.play_sound).performClick();
        // The first press does not play at once: with the earbuds worn, a showing NormalDialog is
        // awaited and its positive button pressed.
        assertTrue(PhoneStart.await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((NormalDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // getFindSound reads 1 once the earbud plays, and the same button pressed again brings it
        // back to 0, so one button both starts and stops the sound.
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getFindSound() == 1));
        screen.findViewById(ViewIds.play_sound).performClick();
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getFindSound() == 0));
    }

    @Test
    public void refusedLocationClosesTheScreenWithAToastThatNamesNoTerms() {
        FindHeadsetActivity screen = openFromRow();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        // Every entry is PERMISSION_DENIED, so the handler sees a full refusal with the same
        // request code as the grant path.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(1, asked, refused);
        // this screen asks for no location terms (the map screen's toast on declining them is the same)
        assertEquals("Finding the earphones needs your agreement to use location.", ShadowToast.getTextOfLatestToast());
        // The toast text is compared in full, and isFinishing shows the screen closes itself after
        // showing it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutEarbudTheScreenCloses() {
        // The intent carries an action but no device extra. Only create is run, since the screen
        // finishes there.
        Intent intent = new Intent("com.vivo.tws.find_headset_activity");
        // Android goes from a finish() in onCreate straight to onDestroy
        assertTrue(Robolectric.buildActivity(FindHeadsetActivity.class, intent).create().get().isFinishing());
    }
}
