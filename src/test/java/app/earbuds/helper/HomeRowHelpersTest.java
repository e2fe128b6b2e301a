/*
 * Checks two home-row click helpers against a real Robolectric activity. Each test builds a bare
 * Preference with a chosen key and hands it, with a fixed remote device, to the helper's
 * onPreferenceClick. It then reads the intent that the activity's shadow recorded as started. A
 * matching key must return true and leave one intent with the expected action and extras. A
 * foreign key must return false and leave the start queue empty.
 */
package app.earbuds.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's rows open their screens through the actions those screens are declared
 * with, carrying the earbud; a row with another key opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRowHelpersTest {
    /**
     * Fresh for every test, because JUnit creates a new instance per test and setUp fills both
     * fields.
     */
    private Activity activity;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume so that it can start
        // activities, which its shadow records instead of launching.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
    }

    /**
     * The helpers are expected to dispatch on the key alone, so the row is a plain Preference with
     * nothing else set.
     */
    private Preference row(String key) {
        Preference preference = new Preference(activity);
        preference.setKey(key);
        return preference;
    }

    @Test
    public void touchOperationRowOpensTouchScreen() {
        assertTrue(new TouchOperationHelper(activity).onPreferenceClick(row("touch_operation"), device, 3, null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vivo.tws.TOUCH_OPERATION", intent.getAction());
        // Setting the package pins the intent to this app, so only the app's own declared screens
        // can answer the action.
        assertEquals(activity.getPackageName(), intent.getPackage());
        assertEquals(device, intent.getParcelableExtra("device"));
        // The read uses a default of 0, so 3 can only have come from the argument passed to
        // onPreferenceClick.
        assertEquals(3, intent.getIntExtra("touchOperation", 0));
        // The read uses a default of true, so the extra must be present and false for this to
        // pass.
        assertFalse(intent.getBooleanExtra("is_should_show_fast_learning", true));
    }

    @Test
    public void universalConfigurationRowOpensProfileSettings() {
        assertTrue(new UniversalConfigurationHelper(activity).onPreferenceClick(row("universal_configuration"), device));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vivo.tws.settings.PROFILE", intent.getAction());
        assertEquals(device, intent.getParcelableExtra("device"));
    }

    @Test
    public void otherRowOpensNothing() {
        assertFalse(new TouchOperationHelper(activity).onPreferenceClick(row("privacy"), device, 3, null));
        assertFalse(new UniversalConfigurationHelper(activity).onPreferenceClick(row("privacy"), device));
        // getNextStartedActivity pops one recorded intent per call, so null means neither helper
        // started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
