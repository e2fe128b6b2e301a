package app.ixdazo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The phone's Bluetooth adapter and the remote device behind an address, null where there is
 * none.
 */
public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = context == null ? null : context.getSystemService(BluetoothManager.class);
        return manager != null ? manager.getAdapter() : null;
    }

    public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String address) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }
}
