/*
 * Wraps reading and writing a remote device's alias, so a RuntimeException from the Bluetooth call
 * is logged instead of reaching the caller.
 */
package app.util3;

import android.bluetooth.BluetoothDevice;

import app.util2.TwsLog;

/**
 * The name the phone shows for a remote device: its alias, which is the user's rename or else
 * the device's own name.
 */
public final class BluetoothAliasUtils {
    private static final String TAG = "BluetoothAliasUtils";

    private BluetoothAliasUtils() {
    }

    /**
     * The device's alias, null when it has none or it cannot be read.
     */
    public static String getDeviceSn(BluetoothDevice device) {
        try {
            // A SecurityException, for example when the Bluetooth connect permission is missing,
            // is a RuntimeException, so it also ends in null.
            return device.getAlias();
        } catch (RuntimeException e) {
            TwsLog.errorWithThrowable(TAG, "getDeviceSn", e);
            return null;
        }
    }

    public static void setAlias(BluetoothDevice device, String alias) {
        try {
            // A failed write is only logged, and the caller is not told whether the alias changed.
            device.setAlias(alias);
        } catch (RuntimeException e) {
            TwsLog.errorWithThrowable(TAG, "setAlias", e);
        }
    }
}
