/*
 * Small independent helpers for display names, the locale, string prefixes, address masking, and
 * PackageManager and Settings queries; each works only on its arguments and keeps no state.
 */
package app.util3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import app.util2.TwsLog;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VivoUtils {
    public static String getDisplayName(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        String name = device.getName();
        // A device whose name is just its address gets the masked form, and a null name gives "".
        if (name != null && name.equals(device.getAddress())) {
            name = maskAddress(name);
        }
        return name != null ? name : "";
    }

    public static String getCurrentLanguage() {
        String curLang = Locale.getDefault().getLanguage();
        TwsLog.info("VivoUtils", " current language = " + curLang);
        return curLang;
    }

    public static String getLeadingAlphanumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        int end = str.length();
        Pattern p = Pattern.compile("[^A-Za-z0-9]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            // m.end() is the index just after the first non-alphanumeric character, so that
            // character is kept: "AB-12" gives "AB-". A string with no such character is returned
            // whole.
            end = m.end();
        }
        if (end < 0) {
            return "";
        }
        return str.substring(0, end);
    }

    public static String maskAddress(String address) {
        // Keeps everything from index 4 onward behind a fixed "**:**:" prefix; strings that are
        // empty or shorter than four characters give "".
        return !TextUtils.isEmpty(address) && address.length() >= 4 ? "**:**:" + address.substring(6 - 2) : "";
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        if (context != null && intent != null) {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean installed;
        PackageManager packageManager = context.getPackageManager();
        try {
            // MATCH_UNINSTALLED_PACKAGES also finds packages that were removed but kept their
            // data, so those count as installed here.
            packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isGameMode(Context context) {
        if(context == null)return false;
        // True only when the system setting equals 1; an absent setting reads as 0.
        return Settings.System.getInt(context.getContentResolver(), "is_game_mode", 0) == 1;
    }
}
