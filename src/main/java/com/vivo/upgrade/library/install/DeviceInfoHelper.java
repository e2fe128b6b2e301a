/*
 * Adds "osName" and "osVersion" entries to the given map only when DeviceProps.isVivoDevice()
 * passes, then returns that same map.
 */
package com.vivo.upgrade.library.install;

import java.util.Map;

public final class DeviceInfoHelper {
    public static Map addOsInfo(Map map) {
        if (DeviceProps.isVivoDevice()) {
            map.put("osName", SystemUtils.getOsName());
            map.put("osVersion", SystemUtils.getOsVersionString());
        }

        return map;
    }
}
