/*
 * Picks a display name for a Bluetooth device in one of two orders, chosen by getNameOfType. Type
 * 0 tries the alias first, type 1 tries the firmware name first, and any other type is logged and
 * gets an empty string. Both orders read through BluetoothUtil, whose reflective getters return an
 * empty string on failure. Both also treat a firmware name equal to the device address as no name.
 * Checked branch by branch, getNameOfType never returns null: an empty or null name always ends as
 * an empty string.
 */
package app.util2;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * 蓝牙设备信息统一获取管理类
 */
public class BluetoothDeviceNames {

    private static String getDeviceAddress(BluetoothDevice device) {
        return BluetoothUtil.getAddress(device);
    }


    /**
     * 优先获取用户设置的别名，若无则获取固件名
     */
    private static String getDisplayName(BluetoothDevice device) {
        String deviceName = "";
        if (device == null) {
            TwsLog.debug("BluetoothDeviceNameManager", "getAlias ==> device is null");
            return deviceName;
        }
        String name = BluetoothUtil.getAlias(device);
        if (!TextUtils.isEmpty(name)) {   // 优先获取别名
            deviceName = name;
        } else {
            // 若无法获取别名，则尝试获取固件名
            name = BluetoothUtil.getName(device);
            // A firmware name that only repeats the device address counts as no name and becomes
            // an empty string.
            if (TextUtils.isEmpty(name) || name.equals(BluetoothUtil.getAddress(device))) {
                name = "";
            }
            deviceName = name;
        }
        return deviceName;
    }

    public static String getNameOfType(BluetoothDevice device, int nameType) {
        String deviceName = "";
        switch (nameType) {
            case 1: // 固件名优先
                deviceName = getDefaultName(device);
                break;
            case 0: // 别名优先
                deviceName = getDisplayName(device);
                break;
            default:
                TwsLog.debug("BluetoothDeviceNameManager", "not support type: " + nameType);
                break;
        }
        return deviceName;
    }

    /**
     * 优先获取固件名，若无则获取用户设置的别名
     */
    private static String getDefaultName(BluetoothDevice device) {
        if (device == null) {
            TwsLog.debug("BluetoothDeviceNameManager", "getDeviceName ==> device is null");
            return "";
        }
        String name = BluetoothUtil.getName(device);
        // Falls back to the alias when the firmware name is empty or equals the address; an empty
        // or null alias also becomes an empty string.
        if (TextUtils.isEmpty(name) || name.equals(getDeviceAddress(device))) {   // 优先获取固件名
            // 若无法获得固件名，则尝试获取别名
            name = BluetoothUtil.getAlias(device);
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
        }
        return name;
    }

}
