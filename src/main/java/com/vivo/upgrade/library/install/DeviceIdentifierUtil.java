/*
 * Adds device identifiers to a caller's map, changing it in place and returning the same map for
 * chaining. GUID, VAID and GAID come from the identifier provider held by VivoUpgradeManager. When
 * that provider is null the map is left untouched and only a log line is written. A null
 * identifier value is stored as an empty string. putImei and putSn also branch on Android version
 * and device type.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.IIdentifierInter;

import java.util.Map;

public final class DeviceIdentifierUtil {
    public static Map putGuid(final Map map, final String key) {
        if (VivoUpgradeManager.getInstance().identifier != null) {
            String tmp = VivoUpgradeManager.getInstance().identifier.getGuid();
            if (tmp == null) {
                tmp = "";
            }
            map.put(key, tmp);
        } else {
            Logger.debug("DeviceIdentifierUtil", "mIdentifierInter is null!");
        }
        return map;
    }

    public static Map putVaid(final Map map, final String key) {
        if (VivoUpgradeManager.getInstance().identifier != null) {
            String tmp = VivoUpgradeManager.getInstance().identifier.getVaid();
            if (tmp == null) {
                tmp = "";
            }
            map.put(key, tmp);
        } else {
            Logger.debug("DeviceIdentifierUtil", "mIdentifierInter is null!");
        }
        return map;
    }

    public static Map putGaid(final Map map){
        final String GAID_KEY = "gaid";
        final String GAID_LIMITED = "id_limited";
        if (VivoUpgradeManager.getInstance().identifier != null) {
            String gaid = VivoUpgradeManager.getInstance().identifier.getGaid();
            if (gaid == null){
                gaid = "";
            }
            map.put(GAID_KEY, gaid);
            // The limited flag is stored as its String.valueOf text beside the GAID.
            map.put(GAID_LIMITED, String.valueOf(VivoUpgradeManager.getInstance().identifier.getGaidLimited()));
        } else {
            Logger.debug("DeviceIdentifierUtil", "mIdentifierInter is null!");
        }
        return map;
    }

    public static Map putImei(final Map map, final Context context){
        final String IMEI_KEY = "imei";
        // Special devices get no imei key at all, unlike every later path, which always puts one.
        if (DeviceProps.isSpecialDevice()) {
            return map;
        }
        String imei;
        // When DeviceProps.isAndroidQ is true, a non-empty value from ImeiUtils2 is replaced by
        // its SHA-256 digest string followed by its last raw character, and that combined string
        // still has to pass isValidImei below.
        if (DeviceProps.isAndroidQ()) {
            imei = ImeiUtils2.getImei(context);
            if (imei != null && imei.length() != 0) {
                imei = Sha256Utils.getStringSha256(imei) + imei.charAt(imei.length() - 1);
            }
        } else {
            // Tablets on this branch get an empty imei entry without the provider being asked.
            if ("tablet".equals(SystemUtils.getDeviceType(context))) {
                map.put(IMEI_KEY, "");
                return map;
            } else {
                final IIdentifierInter tmp = VivoUpgradeManager.getInstance().identifier;
                if (tmp != null) {
                    imei = tmp.getImei();
                } else {
                    imei = "";
                }
            }
        }

        // Any value that fails isValidImei, including the empty fallback, is stored as an empty
        // string, so the key is always present from here on.
        if (ImeiUtils2.isValidImei(imei)) {
            map.put(IMEI_KEY, imei);
        } else {
            map.put(IMEI_KEY, "");
        }
        return map;
    }

    public static Map putSn(final Map map, final Context context, final String key){
        // The serial is added only when isAndroidQ is false, the device type is "tablet" and a
        // provider exists; otherwise the map is returned unchanged.
        if (!DeviceProps.isAndroidQ()) {
            if ("tablet".equals(SystemUtils.getDeviceType(context))) {
                final IIdentifierInter tmp = VivoUpgradeManager.getInstance().identifier;
                if (tmp != null) {
                    // Unlike the other helpers, a null serial is put as is rather than replaced
                    // with an empty string.
                    map.put(key, tmp.getSn());
                }
            }
        }
        return map;
    }
}
