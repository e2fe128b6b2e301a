/*
 * Callbacks that ProfileReceiver invokes for A2DP and headset state changes, active-device changes
 * and ACL link events, each with the broadcast's device.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ProfileListener {

    void onA2dpStateChanged(BluetoothDevice device, int state);

    void onActiveDeviceChanged(BluetoothDevice device);

    void onHeadsetStateChanged(BluetoothDevice device, int state);

    void onAclConnected(BluetoothDevice device);

    void onAclDisconnected(BluetoothDevice device);
}
