/*
 * Formats packed integer versions as dotted strings, and tests whether a string's last character
 * is odd, reading letters as hexadecimal digits.
 */
package app.util3;

import app.util2.TwsLog;

public class VersionUtils {

    public VersionUtils() {
    }

    public static String formatBoxVersion(int boxVersion) {
        if (boxVersion >= 0 && boxVersion <= 255) {
            // Takes the hundreds, tens and units digits: 123 gives "1.2.3", and 255, the top of
            // the range, gives "2.5.5"; values outside 0..255 give "".
            String version = String.valueOf(boxVersion / 100) + "." + String.valueOf(boxVersion % 100 / 10) + "." + String.valueOf(boxVersion % 10);
            TwsLog.debug("Updater/VersionUtils", "formatBoxVersion, boxVersion = " + boxVersion + ", version = " + version);
            return version;
        } else {
            TwsLog.debug("Updater/VersionUtils", "formatBoxVersion, boxVersion is invaild, boxVersion = " + boxVersion);
            return "";
        }
    }

    public static String getVersionString(int version) {
        if (version >= 0 && version <= '\uffff') {
            // Splits off the ten-thousands, then two-digit groups: 10203 gives "v1.2.3", and
            // 65535, the upper bound, gives "v6.55.35".
            String versionString = "v" + String.valueOf(version / 10000) + "." + String.valueOf(version % 10000 / 100) + "." + String.valueOf(version % 100);
            TwsLog.debug("Updater/VersionUtils", "getVersionStringFromInt: " + versionString + " version " + version);
            return versionString;
        } else {
            TwsLog.debug("Updater/VersionUtils", "getVersionStringFromInt: （" + version + "） version invaild,return null");
            return "";
        }
    }

    public static boolean isLastCharOdd(String str) {
        if (str == null) {
            return false;
        } else {
            char ch = str.charAt(str.length() - 1);
            int value = ch % 2;
            // 字母按十六进制数值判断奇偶
            if (ch > '9') {
                // Characters above '9' use (ch + 1) % 2 so that a letter's parity follows its hex
                // value: 'a' (97) gives 0 for hex 10 and 'b' (98) gives 1 for hex 11. Digits use
                // ch % 2, so '7' (55) gives 1. Upper and lower case agree because 'A' (65) and 'a'
                // (97) are both odd.
                value = (ch + 1) % 2;
            }
            TwsLog.debug("Updater/VersionUtils", "getLastIntergerFromAddress: " + ch + " value = " + value);
            return value == 1;
        }
    }
}
