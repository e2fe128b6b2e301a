/*
 * Declares the address-based connect, disconnect and state query, plus an RFCOMM reconnect aimed
 * at a given Bluetooth device.
 */
package connection;

import android.bluetooth.BluetoothDevice;

import state.ConnectionState2;

public interface EarbudConnection {
    boolean connect(String address);

    boolean disconnect(String address);

    ConnectionState2 getConnectionState(String address);

    boolean reconnectRfcomm(BluetoothDevice bluetoothDevice);
}
