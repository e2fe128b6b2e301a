/*
 * Registration happens in the constructor, so each new instance starts receiving at once and the
 * caller must keep it to unregister it later. onReceive reads the device and its new bond state
 * from the broadcast and forwards them.
 */
package bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers itself for bond state changes and hands each one to its listener; the owner
 * unregisters it with Context.unregisterReceiver.
 */
public class BondStateReceiver extends BroadcastReceiver {

    public interface BondStateListener {
        void onBondStateChanged(BluetoothDevice device, int bondState);
    }

    private final BondStateListener listener;

    public BondStateReceiver(Context context, BondStateListener listener) {
        // Assigned before registering, so a broadcast that arrives straight after registration
        // already finds the listener.
        this.listener = listener;
        context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // When the extra is missing, the listener gets BluetoothDevice.ERROR instead of a bond
        // state.
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        if (device != null && listener != null) {
            listener.onBondStateChanged(device, state);
        }
    }
}
