/*
 * Identifies Bluetooth earphones of this app's kind and acts on them. One check accepts any UUID
 * beginning with a fixed four-character prefix; another accepts only five exact vendor UUIDs. Both
 * TWS tests fall back to a hidden isTwsDevice method reached by reflection, combined with a name
 * prefix. Serial lookup is delegated to BluetoothDeviceNames, and the alias is set through a
 * reflective setAlias call. Failures of the reflective calls are logged and turn into false or no
 * change.
 */
package app.util3;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.text.TextUtils;

import app.util2.BluetoothDeviceNames;
import app.util2.TwsLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

public class VivoBluetoothUtils {

    private static final String TAG = "VivoBluetoothUtils";

    /**
     * This is compared case-sensitively with UUID.toString, which Java renders in lowercase hex,
     * so the prefix and the constants below must stay lowercase.
     */
    private static final String VIVO_BT_UUID_PREFIX = "8486";

    public static final String VENDOR_UUID_STANDARD_8486eb03 = "8486eb03-d102-11e1-9b23-00025b00a5a5";

    public static final String VENDOR_UUID_STANDARD_8486eb04 = "8486eb04-d102-11e1-9b23-00025b00a5a5";

    public static final String VENDOR_UUID_KWS = "8486ffff-d102-11e1-9b23-00025b00a5a5";

    public static final String VENDOR_UUID_HEARING_EARPHONES = "00000837-d102-11e1-9b23-00025b00a5a5";

    public static final String VENDOR_UUID_HEART_RATE = "a5a5005b-0200-239b-e111-02d137080000";


    /**
     * 通过判断uuid前四位是否为8486去做一个识别非vivo的耳机不支持
     *
     * @param device BluetoothDevice
     * @return true or false
     */
    public static boolean hasVivoUuidPrefix(BluetoothDevice device) {
        boolean needOpen = false;
        if (device == null) return false;
        ParcelUuid[] uuids = device.getUuids();

        if (uuids == null || uuids.length <= 0) return false;
        TwsLog.infoFormat("VivoBluetoothUtils", "checkVivoEarphoneUUID: %s, %s, uuids: %s",
                device.getName(), device, Arrays.asList(uuids));
        for (ParcelUuid u : uuids) {
            UUID uuid = u.getUuid();

            // The loop does not break on a hit and visits every UUID; the result depends only on
            // whether any UUID matched.
            if (uuid != null && uuid.toString() != null && uuid.toString().startsWith(VIVO_BT_UUID_PREFIX)) {
                needOpen = true;
            }
        }
        return needOpen;
    }

    public static String getDeviceSn(BluetoothDevice device) {
        if (device != null) {
            // Passes type 0 to BluetoothDeviceNames; a null device gives null here, not "".
            return BluetoothDeviceNames.getNameOfType(device, 0);
        } else {
            return null;
        }
    }

    private static boolean checkVendorUuid(BluetoothDevice btDevice) {
        boolean hasSpecificUuid = false;
        if (btDevice == null) return hasSpecificUuid;
        ParcelUuid[] uuids = btDevice.getUuids();
        String btName = btDevice.getName();
        TwsLog.info(TAG, "checkVendorUUID: name == " + btName);
        if (uuids != null && uuids.length > 0) {
            for (ParcelUuid u : uuids) {
                UUID uuid = u.getUuid();
                TwsLog.info(TAG, "checkVendorUUID: uuids == " + uuid.toString());
                // Matching is exact through TextUtils.equals against the five constants, so a UUID
                // must equal one of them in full; sharing only the prefix is not enough.
                if (TextUtils.equals(uuid.toString(), VENDOR_UUID_STANDARD_8486eb03)
                        || TextUtils.equals(uuid.toString(), VENDOR_UUID_STANDARD_8486eb04)
                        || TextUtils.equals(uuid.toString(), VENDOR_UUID_KWS)
                        || TextUtils.equals(uuid.toString(), VENDOR_UUID_HEARING_EARPHONES)
                        || TextUtils.equals(uuid.toString(), VENDOR_UUID_HEART_RATE)) {
                    hasSpecificUuid = true;
                }
            }
            TwsLog.debugFormat(TAG, "checkVendorUUID: ", hasSpecificUuid);
        }
        return hasSpecificUuid;
    }


    /**
     * This is stricter than isTwsEarphone: only the five listed UUIDs pass before the reflective
     * fallback, whereas isTwsEarphone accepts any UUID with the prefix.
     */
    public static boolean isTwsDeviceByUuidOrName(BluetoothDevice device) {
        if (device == null)
            return false;
        if (checkVendorUuid(device)) {
            return true;
        }

        try {
            Method isTwsDeviceMethod = BluetoothDevice.class.getMethod("isTwsDevice");
            boolean mIsTwsDevice = (Boolean) isTwsDeviceMethod.invoke(device);
            // The hidden method's result counts only if the device name also starts with the fixed
            // lowercase prefix; a missing method or null return is caught and gives false.
            return mIsTwsDevice && device.getName() != null && device.getName().startsWith("vivo");
        } catch (Exception e) {
            TwsLog.debugWithThrowable(TAG, "isTwsDevice", e);
        }
        return false;

    }


    public static boolean isTwsEarphone(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (hasVivoUuidPrefix(device)) {
            return true;
        }
        try {
            Method isTwsDeviceMethod = BluetoothDevice.class.getMethod("isTwsDevice");
            boolean mIsTwsDevice = (Boolean) isTwsDeviceMethod.invoke(device);
            return mIsTwsDevice && device.getName() != null && device.getName().startsWith("vivo");
        } catch (Exception e) {
            TwsLog.debugWithThrowable(TAG, "isTwsDevice", e);
        }
        return false;
    }


    /**
     * 设置设备别名
     *
     * @param device   bluetoothDevice
     * @param nickName 昵称
     */
    public static void setAlias(BluetoothDevice device, String nickName) {
        if (device != null) {
            try {
                // The method is looked up with a single String parameter. Any lookup or invoke
                // failure is logged and leaves the alias unchanged, and nothing is reported to the
                // caller.
                Method method = BluetoothDevice.class.getMethod("setAlias", String.class);
                method.invoke(device, nickName);
            } catch (Exception e) {
                TwsLog.debugWithThrowable(TAG, "setAlias", e);
            }
        }
    }


}
