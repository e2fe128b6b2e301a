/*
 * Starts ProtectManager with Bluetooth enabled and reads the SDK's protect list after each adapter
 * state broadcast. init adds one record naming the adapter service. STATE_TURNING_OFF leaves it,
 * STATE_OFF removes it and STATE_ON adds it back. Once the state receiver is unregistered, later
 * broadcasts no longer change the list.
 */
package protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.sp.sdk.SuperSdk;
import com.sp.sdk.protect.SpProtectRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * ProtectManager keeps the adapter service protected exactly while Bluetooth is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectManagerTest {

    private static void sendState(Application app, int state) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the receiver before the caller reads
        // the list.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void recordFollowsBluetoothState() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter is enabled before init, so init finds Bluetooth on and adds the record at
        // once.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ProtectManager.getInstance().init(app);
        List<SpProtectRecord> records = SuperSdk.getInstance().getProtectManager().getProtectList();
        assertEquals(1, records.size());
        // The record's text doubles as the failure message, so a wrong component shows up in the
        // report.
        assertTrue(records.get(0).toString(), records.get(0).toString()
                .contains("com.android.vivo.tws.vivotws.service.VivoAdapterService"));

        sendState(app, BluetoothAdapter.STATE_TURNING_OFF);
        assertEquals(1, SuperSdk.getInstance().getProtectManager().getProtectList().size());
        sendState(app, BluetoothAdapter.STATE_OFF);
        assertTrue(SuperSdk.getInstance().getProtectManager().getProtectList().isEmpty());
        sendState(app, BluetoothAdapter.STATE_ON);
        assertEquals(1, SuperSdk.getInstance().getProtectManager().getProtectList().size());

        ProtectManager.getInstance().unregisterStateReceiver();
        sendState(app, BluetoothAdapter.STATE_OFF);
        // The record added at STATE_ON stays after this OFF because nothing receives the broadcast
        // any more.
        assertEquals(1, SuperSdk.getInstance().getProtectManager().getProtectList().size());
    }
}
