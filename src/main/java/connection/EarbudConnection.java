package connection;

import android.bluetooth.BluetoothDevice;

import state.ConnectionState2;

/**
 * Devices are looked up by their Bluetooth address string.
 */
public interface EarbudConnection {
    boolean connect(String str);

    boolean disconnect(String str);

    ConnectionState2 getConnectionState(String str);

    boolean reconnectRfcomm(BluetoothDevice bluetoothDevice);
}
