/*
 * Passes the context to DeviceIdentifiers.getOaid and returns its answer unchanged, with no
 * caching or fallback here.
 */
package app.util3;

import android.content.Context;

import device.identifier.DeviceIdentifiers;

/**
 * The device id sent to the update servers where the IMEI can no longer be read (Android 10 on):
 * the open anonymous device id.
 */
public final class DeviceIdHelper {

    private DeviceIdHelper() {
    }

    public static String getDeviceId(Context context) {
        return DeviceIdentifiers.getOaid(context);
    }
}
