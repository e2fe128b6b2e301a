/*
 * The first test builds the wear check for a bare device: its start button stays disabled until
 * onEarStatusChanged is called, and onContinue then starts RalleLixActivity with the same device.
 * The second test runs under PhoneStart's connected earbud. It takes the right earbud out, taps
 * start, and expects the single-earbud dialog with both sides named.
 */
package com.vivo.tws.fast_learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import android.widget.TextView;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;
import com.vivo.tws.fast_learning.detection.WearDetectionActivity;
import com.vivo.tws.fast_learning.home.RalleLixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;
import standin.Earbud;

/**
 * The gesture tutorial: the touch screen's row opens the wear check, which leads into the
 * tutorial (its steps: home.RalleLixActivityTest); with one earbud in, it asks for the other.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTutorialTest {

    /**
     * Used only to make the device extra, which must come back unchanged in the tutorial's intent.
     */
    private final BluetoothDevice device =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");

    @Test
    public void wearCheckOpensForTheDeviceAndWaitsForTheEarbuds() {
        // what the touch screen's RalleLixController sends for the "fast_learning" row
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.vivo.tws.fast_learning.detection.WearDetectionActivity").putExtra("device", device);
        // The intent names the class as a string and is resolved through the manifest, so a rename
        // or an undeclared activity fails here.
        assertEquals(WearDetectionActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        WearDetectionActivity check = Robolectric.buildActivity(WearDetectionActivity.class, intent).setup().get();
        assertFalse(check.isFinishing());
        assertFalse(check.findViewById(ViewIds.btn_start_learning).isEnabled());

        // This callback alone, with no earbud connected, enables the start button.
        check.onEarStatusChanged(1, true, true);
        assertTrue(check.findViewById(ViewIds.btn_start_learning).isEnabled());
        check.onContinue();
        // The activity's shadow records what it started, so the next intent is the one onContinue
        // sent.
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(RalleLixActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(device, next.getParcelableExtra("device"));
    }

    @Test
    @Config(application = PhoneStart.class)
    public void withTheLeftEarbudAloneInTheWearCheckAsksForTheRightOne() {
        // once the earbuds' link-up reads are in, the right earbud comes out
        assertTrue(PhoneStart.await(() -> VivoAdapterService.getInstance().getStatusManager().getEarbudStatus()
                .getLeftSw() == 10205));
        // The test waits until the status manager holds the in-ear state before it builds the
        // screen, so the screen starts with one earbud in.
        PhoneStart.earbud().setEarState(Earbud.IN_EAR, Earbud.OUT);
        assertTrue(PhoneStart.await(() -> VivoAdapterService.getInstance().getStatusManager().getEarbudStatus()
                .getEarState() == Earbud.IN_EAR));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WearDetectionActivity.class)
                .putExtra("device", PhoneStart.device());
        WearDetectionActivity check = Robolectric.buildActivity(WearDetectionActivity.class, intent).setup().get();
        // With one earbud in, the button still becomes enabled. Only the tap shows the dialog.
        assertTrue(PhoneStart.await(() -> check.findViewById(ViewIds.btn_start_learning).isEnabled()));
        check.findViewById(ViewIds.btn_start_learning).performClick();

        // the dialog names the worn earbud, then the missing one
        assertTrue(PhoneStart.await(() -> check.getSupportFragmentManager().findFragmentByTag("SingleWearDialogFragment") != null
                && "You are wearing only one earbud (Left). Put in the other one (Right) too.".equals(((TextView) check
                .getSupportFragmentManager().findFragmentByTag("SingleWearDialogFragment").requireView()
                .findViewById(ViewIds.tv_content)).getText().toString())));
    }
}
