/*
 * The contract that the phone-call, input and media profile classes share, so callers can connect,
 * disconnect and query each profile of a device in the same way.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothDevice;

/**
 * One Bluetooth profile (A2DP, headset, HID) as a remote device uses it: connect, disconnect,
 * its connection state, and whether it is allowed to connect.
 */
public interface EarphoneProfile {
    boolean isConnectable();

    boolean isAutoConnectable();

    /**
     * True when the request was accepted. In the implementations shown, it is also false while the
     * profile's proxy is not bound.
     */
    boolean connect(BluetoothDevice device);

    boolean disconnect(BluetoothDevice device);

    /** A BluetoothProfile.STATE_* value. */
    int getConnectionStatus(BluetoothDevice device);

    boolean isPreferred(BluetoothDevice device);

    void setPreferred(BluetoothDevice device, boolean preferred);

    /** The string resource naming the profile, 0 when none. */
    int getNameResource(BluetoothDevice device);
}
