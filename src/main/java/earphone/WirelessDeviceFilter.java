/*
 * Tells whether a Bluetooth device's reported name is absent from a fixed list of four product
 * names. The two methods use lists with the same contents.
 */
package earphone;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class WirelessDeviceFilter {

    private static final String[] wirelessDeviceNames = {
            "vivo Wireless Audio",
            "iQOO Wireless Sport",
            "DPD2136",
            "iQOO Wireless Active"
    };

    private static final String[] wirelessDeviceNamesAlt = {
            "vivo Wireless Audio",
            "iQOO Wireless Sport",
            "DPD2136",
            "iQOO Wireless Active"
    };

    public static boolean isNotSpecialDevice(BluetoothDevice descriptor) {
        // A null device returns false and is treated like a listed device. Names match exactly and
        // case-sensitively, and a null name is not in the list, so it gives true.
        if (descriptor == null) {
            return false;
        }
        return !Arrays.asList(wirelessDeviceNames).contains(descriptor.getName());
    }

    public static boolean isNotSpecialDeviceLegacy(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        return !Arrays.asList(wirelessDeviceNamesAlt).contains(device.getName());
    }
}
