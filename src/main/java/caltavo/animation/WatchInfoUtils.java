/*
 * A null device, or one that reports no class, is not a watch. The full device class is compared,
 * so only the wrist-watch class counts and other wearables do not.
 */
package caltavo.animation;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * Tells watches apart from other Bluetooth devices by their device class, so a connected watch
 * does not count as another audio device being connected.
 */
public final class WatchInfoUtils {

    private WatchInfoUtils() {
    }

    public static boolean isWatchDevice(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device == null ? null : device.getBluetoothClass();
        return bluetoothClass != null
                && bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH;
    }
}
