/*
 * Tests that drive HomeActivity through one earbud's whole run. EarbudOffStart starts the phone
 * with the earbud bonded but down. openHome builds the activity from a settings-style intent and
 * lets the start settle around the build. The tests then read the screen's text views and
 * preferences while PhoneStart's earbud changes underneath. Checks on anything that arrives later
 * go through PhoneStart.await instead of a single read. openHome, fragment and the audio shadow
 * are public because HomeRowsTest reuses them.
 */
package com.vivo.tws.settings.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.settings.home.widget.VivoSwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import app.resources2.StringRes;
import app.resources2.ViewIds;
import home.HomeFragment;

/**
 * The system's Bluetooth settings open the home screen for the paired earbud with the settings
 * sub-page bundle; the earbud connects while the screen is open (on a tall screen, so every row is
 * laid out), and its state, batteries and settings reach the screen; the screen's Disconnect and
 * Connect buttons take it down and up again (the GAIA link too); its Unpair unbonds it. Without a
 * device in the bundle the screen closes. (One start per class: a start is a fresh process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeActivityTest.EarbudOffStart.class, shadows = HomeActivityTest.AudioParametersShadow.class,
        qualifiers = "h2000dp")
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
            // The ';' is appended only when it is missing, so "a=1" and "a=1;" both reach
            // Robolectric as "a=1;" and an existing ';' is never doubled.
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    /**
     * The phone's start with the earbud bonded but not connected (the start's screen.earbud=off).
     */
    public static class EarbudOffStart extends PhoneStart {
        @Override
        public void onCreate() {
            // The property is set only while super.onCreate runs, so only the start sees it.
            // Clearing it afterwards keeps this JVM-wide value out of later tests.
            System.setProperty("screen.earbud", "off");
            super.onCreate();
            System.clearProperty("screen.earbud");
        }
    }

    private static Intent intentWith(Bundle args) {
        // HomeActivity reads its device from this bundle, so passing an empty Bundle gives the
        // no-device case.
        return new Intent().putExtra(":settings:show_fragment_args", args);
    }

    /** Opens the home screen of the start's earbud as the system's Bluetooth settings do, a while after the start. */
    public static HomeActivity openHome() {
        // The first settle lets the start's own work finish, so the activity sees the earbud
        // bonded. The second settle lets the activity's first queries return before callers
        // assert.
        PhoneStart.settle();
        Bundle args = new Bundle();
        args.putParcelable("device", PhoneStart.device());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intentWith(args)).setup().get();
        PhoneStart.settle();
        return activity;
    }

    public static HomeFragment fragment(Activity activity) {
        // Callers may hold a plain Activity; the cast reaches the support fragment manager, and
        // the fragment in main_content is the home fragment.
        return (HomeFragment) ((HomeActivity) activity).getSupportFragmentManager().findFragmentById(ViewIds.main_content);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // If the id is not a TextView the cast throws, and if it is absent the lookup gives null,
        // so a missing row fails the test at once.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void connectingTheEarbudShowsItsStateAndBatteryAndItsButtonsDisconnectConnectAndUnpair() {
        // Levels are set before opening, so the first connection reports them. The left battery
        // later shows 42%, so the first value belongs to the left ear.
        PhoneStart.earbud().setBattery(42, 41, 40);
        HomeActivity activity = openHome();
        assertTrue(fragment(activity).isResumed());
        // The disconnected text here shows that EarbudOffStart left the earbud bonded but not
        // connected.
        assertEquals(activity.getString(StringRes.bluetooth_disconnected), text(activity, ViewIds.tv_device_state));

        PhoneStart.connectEarbud();
        String connected = activity.getString(StringRes.vivo_bluetooth_connected_bt_settings);
        // The state text changes some time after connectEarbud, so it is awaited rather than read
        // once.
        assertTrue(PhoneStart.await(() -> connected.equals(text(activity, ViewIds.tv_device_state))));
        assertFalse(text(activity, ViewIds.tvDeviceStateDesc).isEmpty());
        // The search starts from the left battery view, because each battery view holds its own
        // tvProcess.
        assertTrue(PhoneStart.await(() -> "42%".equals(text(activity.findViewById(ViewIds.battery_icon_view_left), ViewIds.tvProcess))));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.battery_icon_view_left).getVisibility());

        // the earbud's settings arrive with it: wear detection shows on, as the earbud has it, and a
        // tap on its switch turns it off on the earbud; the sound effect row names the earbud's effect
        VivoSwitchPreference wear = fragment(activity).findPreference("earphone_monitor");
        assertTrue(PhoneStart.await(wear::isChecked));
        ListPreference effect = fragment(activity).findPreference("audio_effect");
        assertEquals(effect.getEntries()[0], effect.getSummary());
        RecyclerView rows = fragment(activity).getListView();
        // The switch inside the row's bound view holder is clicked, so the preference's own click
        // path sends the change. The h2000dp qualifier is what keeps this holder laid out and
        // non-null.
        rows.findViewHolderForAdapterPosition(((PreferenceGroupAdapter) rows.getAdapter()).getPreferenceAdapterPosition(wear))
                .itemView.findViewById(ViewIds.sw).performClick();
        // Waits until the first byte of the earbud's setting 0x0203 reads 0.
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getSetting(0x0203)[0] == 0));

        // the screen's Disconnect (confirmed), then Connect: the phone carries them out
        activity.findViewById(ViewIds.rl_connect).performClick();
        // Disconnect only asks first; the positive button of the latest dialog is what carries it
        // out.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.tv_positive).performClick();
        String disconnected = activity.getString(StringRes.bluetooth_disconnected);
        assertTrue(PhoneStart.await(() -> disconnected.equals(text(activity, ViewIds.tv_device_state))));
        // New levels are set while disconnected. Seeing 30% after reconnecting proves the battery
        // was read again, not kept from the first connection.
        PhoneStart.earbud().setBattery(30, 31, 32);
        activity.findViewById(ViewIds.rl_connect).performClick();
        assertTrue(PhoneStart.await(() -> connected.equals(text(activity, ViewIds.tv_device_state))));
        assertTrue(PhoneStart.await(() -> "30%".equals(text(activity.findViewById(ViewIds.battery_icon_view_left), ViewIds.tvProcess))));

        // the screen's Unpair, confirmed: the phone unbonds the earbud, and the screen closes
        activity.findViewById(ViewIds.rl_unpair).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.tv_positive).performClick();
        // Unbonding happens later, so it is awaited. Then the bonded set must be empty and the
        // screen finishing.
        assertTrue(PhoneStart.await(() -> PhoneStart.device().getBondState() == BluetoothDevice.BOND_NONE));
        assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bundleWithoutDeviceClosesTheScreen() {
        // The bundle has no "device" entry, so setup alone must already leave the activity
        // finishing.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intentWith(new Bundle())).setup().get();
        assertTrue(activity.isFinishing());
    }
}
