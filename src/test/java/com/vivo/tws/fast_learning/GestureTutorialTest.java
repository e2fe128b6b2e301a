package com.vivo.tws.fast_learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.vivo.tws.fast_learning.detection.WearDetectionActivity;
import com.vivo.tws.fast_learning.home.RalleLixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources2.ViewIds;

/**
 * The gesture tutorial: the touch screen's row opens the wear check, which leads into the
 * tutorial (its steps: home.RalleLixActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTutorialTest {

    private final BluetoothDevice device =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");

    @Test
    public void wearCheckOpensForTheDeviceAndWaitsForTheEarbuds() {
        // what the touch screen's RalleLixController sends for the "fast_learning" row
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.vivo.tws.fast_learning.detection.WearDetectionActivity").putExtra("device", device);
        assertEquals(WearDetectionActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        WearDetectionActivity check = Robolectric.buildActivity(WearDetectionActivity.class, intent).setup().get();
        assertFalse(check.isFinishing());
        assertFalse(check.findViewById(ViewIds.btn_start_learning).isEnabled());

        check.onEarStatusChanged(1, true, true);
        assertTrue(check.findViewById(ViewIds.btn_start_learning).isEnabled());
        check.onContinue();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(RalleLixActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(device, next.getParcelableExtra("device"));
    }
}
