/*
 * Classifies Bluetooth devices as this app's earphones. It scans the UUIDs a device reports for
 * fixed vendor values and, failing that, calls platform methods through reflection that only some
 * Android builds provide. It falls back to false or "" when those methods are absent or fail. One
 * check caches its answer per address in a concurrent map that lasts for the process, so repeat
 * calls skip the UUID scan.
 */
package app.util3;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.text.TextUtils;

import app.util2.TwsLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TwsDeviceUtil {

    /**
     * Maps each address to the result of the single-UUID check below. Entries are never removed,
     * so a device whose UUIDs later change keeps its first cached answer until the process
     * restarts.
     */
    private static final Map<String ,Boolean> supportCache = new ConcurrentHashMap<>();

    /**
     * 判断标准：遍历UUID必须包含 8486FFFF-D102-11E1-9B23-00025B00A5A5
     *
     */
    public static boolean isGaiaSportEarphone(BluetoothDevice bluetoothDevice) {
        // A null device or an empty address fails early, and nothing is cached for it.
        if(bluetoothDevice == null || TextUtils.isEmpty(bluetoothDevice.getAddress())) {
            TwsLog.error("TwsDeviceUtil","checkSupportGaiaSportEarphones device == null !");
            return false;
        }
        TwsLog.infoFormat("TwsDeviceUtil", "checkSupportGaiaSportEarphones device: %s, %s",
                bluetoothDevice, bluetoothDevice.getName());
        // The address is already known to be non-empty here, so only the cache lookup decides this
        // branch.
        if (!TextUtils.isEmpty(bluetoothDevice.getAddress()) && supportCache.containsKey(bluetoothDevice.getAddress())) {
            return supportCache.get(bluetoothDevice.getAddress());
        }
        ParcelUuid[] uuids = bluetoothDevice.getUuids();
        // getUuids returns null while the UUIDs are unknown; this false is not cached, so a later
        // call scans again.
        if (uuids == null) {
            TwsLog.error("TwsDeviceUtil","checkSupportGaiaSportEarphones uuids == null !");
            return false;
        }
        boolean isSupport = false;
        for (ParcelUuid u : uuids) {
            UUID uuid = u.getUuid();
            if (uuid != null && "8486ffff-d102-11e1-9b23-00025b00a5a5".equalsIgnoreCase(uuid.toString())) {
                TwsLog.info("TwsDeviceUtil","checkSupportGaiaSportEarphones hit !");
                isSupport = true;
                break;
            }
        }

        if (isSupport) {
            // A positive result is added only when no entry exists, while the negative branch
            // below puts false unconditionally.
            if (!TextUtils.isEmpty(bluetoothDevice.getAddress()) && !supportCache.containsKey(bluetoothDevice.getAddress())) {
                supportCache.put(bluetoothDevice.getAddress(),true);
            }
            return true;
        } else {
            TwsLog.info("TwsDeviceUtil","checkSupportGaiaSportEarphones not hit !");
            supportCache.put(bluetoothDevice.getAddress(),false);
            return false;
        }
    }


    public static boolean hasVivoEarphoneUuid(BluetoothDevice device) {
        if(device == null)return false;
        boolean isVivoEarphone = false;
        ParcelUuid[] uuids = device.getUuids();
        // Unlike the cached check above, a null UUID array here is neither logged nor remembered.
        if (uuids == null) return false;
        for (ParcelUuid u : uuids) {
            UUID uuid = u.getUuid();
            if("8486eb03-d102-11e1-9b23-00025b00a5a5".equalsIgnoreCase(uuid.toString())
                    || "8486eb04-d102-11e1-9b23-00025b00a5a5".equalsIgnoreCase(uuid.toString())){
                isVivoEarphone = true;
                break;
            }
        }
        return isVivoEarphone;
    }

    public static boolean isTwsDevice(BluetoothDevice device) {

        if(device == null)return false;
        // A matching UUID is enough on its own. Otherwise the hidden isTwsDevice method must
        // return true and the name must start with a fixed lowercase brand prefix.
        if(hasVivoEarphoneUuid(device)){
            return true;
        }
        try {
            // The method is looked up by reflection because BluetoothDevice has no such public
            // method. NoSuchMethodException, a null Boolean being unboxed, or any invoke failure
            // is caught and logged, giving false.
            Method isTwsDeviceMethod = BluetoothDevice.class.getMethod("isTwsDevice");
            boolean mIsTwsDevice = (Boolean) isTwsDeviceMethod.invoke(device);
            return mIsTwsDevice && device.getName() != null && device.getName().startsWith("vivo");
        } catch (Exception e) {
            TwsLog.debugWithThrowable("TwsDeviceUtil", "isTwsDevice", e);
        }
        return false;
    }

    public static boolean isTwsPlusDevice(BluetoothDevice device) {
        if(device == null)return false;
        try {
            // Same reflective pattern with no UUID shortcut, so builds lacking isTwsPlusDevice
            // always get false.
            Method isTwsPlusDeviceMethod = BluetoothDevice.class.getMethod("isTwsPlusDevice");
            boolean mIsTwsPlusDevice = (Boolean) isTwsPlusDeviceMethod.invoke(device);
            return mIsTwsPlusDevice && device.getName() != null && device.getName().startsWith("vivo");
        } catch (Exception e) {
            TwsLog.debugWithThrowable("TwsDeviceUtil", "isTwsPlusDevice", e);
        }
        return false;
    }

    /**
     * The peer earbud's address from the ROM's hidden BluetoothDevice.getTwsPeerAddress; "" where
     * the method is missing or fails.
     */
    public static String getTwsPeerAddress(BluetoothDevice device) {
        if (device == null) return "";
        try {
            Method getTwsPeerAddressMethod = BluetoothDevice.class.getMethod("getTwsPeerAddress");
            String address = (String) getTwsPeerAddressMethod.invoke(device);
            return address == null ? "" : address;
        } catch (Exception e) {
            TwsLog.debugWithThrowable("TwsDeviceUtil", "getTwsPeerAddress", e);
        }
        return "";
    }
}
