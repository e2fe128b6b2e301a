/*
 * Masks a 17-character address down to its first and last two characters, e.g. "AA:BB:CC:DD:EE:FF"
 * becomes "AA:FF"; null, other lengths and failures come back unchanged.
 */
package app.util.json;

import app.log.AppLogger;

public class MacUtils {
    public static String TAG = "StringUtils";

    /**
     * mac 地址脱敏，只保留前两位和后两位，中间用 : 连接
     */
    public static String maskMac(String mac) {
        try {

            if (mac == null || mac.length() != 17) {
                return mac;
            }

            return mac.substring(0,2) + ":" + mac.substring(mac.length() - 2, mac.length());
        } catch (Exception ex) {
            AppLogger.info(TAG, "macEncry e：" + ex.getMessage());
        }
        return mac;
    }

}
