/*
 * Callbacks for Bluetooth events: A2DP and headset profile state changes, adapter state changes,
 * and ACL link connects and disconnects.
 */
package app.bluetooth4;

import android.bluetooth.BluetoothDevice;

public interface BluetoothProfileListener {
    void onA2dpStateChanged(BluetoothDevice device, int state);

    void onHeadsetStateChanged(BluetoothDevice device, int state);

    void onAdapterStateChanged(int state);

    void onAclConnected(BluetoothDevice device);

    void onAclDisconnected(BluetoothDevice device);
}
