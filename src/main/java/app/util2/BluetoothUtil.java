/*
 * Reads a Bluetooth device's address, alias and name by looking up the methods by reflection,
 * invoking them and logging each value at info level. Any exception is logged and turned into an
 * empty string instead of reaching the caller. This includes a null device, which fails on
 * getClass inside the try.
 */
package app.util2;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public final class BluetoothUtil {

    public static String getAddress(BluetoothDevice device) {
        try {
            // getDeclaredMethod only searches the runtime class itself, unlike the getMethod
            // lookups below; a lookup miss lands in the catch and yields an empty string.
            Method getAddersMethod = device.getClass().getDeclaredMethod("getAddress");
            getAddersMethod.setAccessible(true);
            String address = (String) getAddersMethod.invoke(device);
            TwsLog.infoFormat("BluetoothUtil", "getAddress: %s", address);
            return address;
        } catch (Exception e) {
            TwsLog.errorWithThrowable("BluetoothUtil", "getAddress: ", e);
            return "";
        }
    }

    public static String getAlias(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("getAlias");
            method.setAccessible(true);
            String alias = (String) method.invoke(device);
            TwsLog.infoFormat("BluetoothUtil", "getAlias: %s", alias);
            return alias;
        } catch (Exception e) {
            TwsLog.errorWithThrowable("BluetoothUtil", "getAlias: ", e);
            return "";
        }
    }

    public static String getName(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("getName");
            method.setAccessible(true);
            String name = (String) method.invoke(device);
            TwsLog.infoFormat("BluetoothUtil", "getName: %s", name);
            return name;
        } catch (Exception e) {
            TwsLog.errorWithThrowable("BluetoothUtil", "getName: ", e);
            return "";
        }
    }
}
