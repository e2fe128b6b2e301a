/*
 * Wraps Android SharedPreferences for the updater. Typed get and put helpers read and write a
 * named preference file; the Updater shortcuts are fixed to the "updater" file, and the
 * MultiProcess variants open files in MODE_MULTI_PROCESS. Update package details are stored as
 * JSON strings in the "update_info" file: saveUpdateInfo writes them, getUpdateInfo reads them and
 * clearPackageInfo removes them, with a boolean choosing an active or a passive key. Serial
 * numbers are kept in a separate file, keyed by Bluetooth address. Every write except saveDeviceSn
 * uses commit, so it runs synchronously and returns whether it succeeded.
 */
package app.util3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util2.TwsLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.tws.bean.UpdateInfo;

public class PrefsUtils {
    
    private static final String TAG = "Updater/PrefsUtils";
    
    /**
     * These two are keys inside the "update_info" file, not file names, and saveUpdateInfo only
     * ever writes the active one.
     */
    public static final String PREF_ACTIVE_PACKAGE_INFO = "active_package_info";
    
    public static final String PREF_PASSIVITY_PACKAGE_INFO = "passivity_package_info";
    
    /**
     * These are file names passed to getSharedPreferences: "updater" backs the shortcut methods
     * and "update_info" holds the package JSON.
     */
    public static final String PREFS_KEY_UPDATER = "updater";
    
    public static final String PREFS_KEY_NEW_UPDATER = "update_info";
    
    /**
     * This is a file name, not a key; the file maps device addresses to serials and is written by
     * saveDeviceSn.
     */
    private static final String PREF_SN = "sn_pref";
    
    public static boolean clearPackageInfo(Context context, boolean isActiveEar) {
        // Removes only the chosen JSON entry from "update_info" and leaves other keys in that file
        // untouched; the result is the commit outcome.
        return removePref(context, isActiveEar ? PREF_ACTIVE_PACKAGE_INFO : PREF_PASSIVITY_PACKAGE_INFO, PREFS_KEY_NEW_UPDATER);
    }
    
    /**
     * The getUpdater* and putUpdater* methods always use the PREFS_KEY_UPDATER file.
     */
    public static boolean getUpdaterBoolean(Context context, String key, boolean defValue) {
        return getBooleanFromFile(context, key, defValue, PREFS_KEY_UPDATER);
    }
    
    /**
     * filePref names the preferences file, and defValue is returned when the key is absent; a key
     * stored under another type makes getBoolean throw ClassCastException.
     */
    public static boolean getBooleanFromFile(Context context, String key, boolean defValue, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.getBoolean(key, defValue);
    }
    
    public static int getIntFromFile(Context context, String key, int defValue, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.getInt(key, defValue);
    }
    
    public static long getUpdaterLong(Context context, String key, long defValue) {
        return getLongFromFile(context, key, defValue, PREFS_KEY_UPDATER);
    }
    
    public static long getLongFromFile(Context context, String key, long defValue, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.getLong(key, defValue);
    }
    
    /**
     * Goes through getMultiProcessPrefs, where MODE_MULTI_PROCESS asks the platform to check the
     * file on disk for changes made by other processes when it is opened.
     */
    public static boolean getBooleanMultiProcess(Context context, String key, boolean defValue, String filePref) {
        SharedPreferences prefs = getMultiProcessPrefs(context, filePref);
        return prefs.getBoolean(key, defValue);
    }
    
    public static int getIntMultiProcess(Context context, String key, int defValue, String filePref) {
        SharedPreferences prefs = getMultiProcessPrefs(context, filePref);
        return prefs.getInt(key, defValue);
    }
    
    public static SharedPreferences getMultiProcessPrefs(Context context, String prefsFile) {
        // Uses the application context, so whatever Context the caller passes, the same named file
        // is opened.
        return context.getApplicationContext().getSharedPreferences(prefsFile, Context.MODE_MULTI_PROCESS);
    }
    
    public static String getStringMultiProcess(Context context, String key, String defValue, String filePref) {
        SharedPreferences prefs = getMultiProcessPrefs(context, filePref);
        return prefs.getString(key, defValue);
    }
    
    private static SharedPreferences getPrefs(Context context, String filePref) {
        // Opens the file in private mode; the MultiProcess helpers open the same names in
        // MODE_MULTI_PROCESS, so both kinds of helper can point at one file.
        return context.getApplicationContext().getSharedPreferences(filePref, Context.MODE_PRIVATE);
    }
    
    public static String getUpdaterString(Context context, String key, String defValue) {
        return getStringFromFile(context, key, defValue, PREFS_KEY_UPDATER);
    }
    
    public static String getStringFromFile(Context context, String key, String defValue, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.getString(key, defValue);
    }
    
    public static UpdateInfo getUpdateInfo(Context context, boolean isActive) {
        String key = isActive ? PREF_ACTIVE_PACKAGE_INFO : PREF_PASSIVITY_PACKAGE_INFO;
        // "" is the default, so a missing entry and an empty one are treated alike: both return
        // null without logging.
        String jsonOfUpdateInfo = getStringFromFile(context, key, "", PREFS_KEY_NEW_UPDATER);
        if (!TextUtils.isEmpty(jsonOfUpdateInfo)) {
            try {
                return new Gson().fromJson(jsonOfUpdateInfo, UpdateInfo.class);
            } catch (Exception e) {
                // A Gson parse failure also returns null but is logged, so callers must null-check
                // the result in every case.
                TwsLog.debugWithThrowable(TAG, "getUpdateInfo", e);
                return null;
            }
        }
        return null;
    }
    
    public static boolean putUpdaterBoolean(Context context, String key, boolean value) {
        return putBooleanToFile(context, key, value, PREFS_KEY_UPDATER);
    }
    
    public static boolean putBooleanToFile(Context context, String key, boolean value, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.edit().putBoolean(key, value).commit();
    }
    
    public static boolean putIntToFile(Context context, String key, int value, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.edit().putInt(key, value).commit();
    }
    
    public static boolean putUpdaterLong(Context context, String key, long value) {
        return putLongToFile(context, key, value, PREFS_KEY_UPDATER);
    }
    
    public static boolean putLongToFile(Context context, String key, long value, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.edit().putLong(key, value).commit();
    }
    
    public static boolean putBooleanMultiProcess(Context context, String key, boolean value, String filePref) {
        SharedPreferences prefs = getMultiProcessPrefs(context, filePref);
        return prefs.edit().putBoolean(key, value).commit();
    }
    
    public static boolean putIntMultiProcess(Context context, String key, int value, String filePref) {
        SharedPreferences prefs = getMultiProcessPrefs(context, filePref);
        return prefs.edit().putInt(key, value).commit();
    }
    
    public static boolean putUpdaterString(Context context, String key, String value) {
        return putStringToFile(context, key, value, PREFS_KEY_UPDATER);
    }
    
    public static boolean putStringToFile(Context context, String key, String value, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.edit().putString(key, value).commit();
    }
    
    public static boolean saveUpdateInfo(Context context, UpdateInfo updateInfo) {
        // The active key is always used, whatever the UpdateInfo describes; the passive entry is
        // only read or cleared in this class.
        String key = PREF_ACTIVE_PACKAGE_INFO;
        boolean res = false;
        // A null updateInfo or a serialisation error returns false without writing anything.
        if (updateInfo != null) {
            String jsonOfUpdateInfo = null;
            try {
                // HTML escaping is turned off and the output is pretty-printed, so characters such
                // as < or = are stored literally; Gson reads either form back the same way in
                // getUpdateInfo.
                jsonOfUpdateInfo = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create()
                    .toJson(updateInfo, UpdateInfo.class);
                res = putStringToFile(context, key, jsonOfUpdateInfo, PREFS_KEY_NEW_UPDATER);
            } catch (Exception e) {
                TwsLog.error(TAG, "Gson error");
            }
        }
        return res;
    }
    
    public static boolean removePref(Context context, String key, String filePref) {
        SharedPreferences prefs = getPrefs(context, filePref);
        return prefs.edit().remove(key).commit();
    }
    
    /**
     * Maps each usable device's address to the same serial, so the serial can later be found
     * through either address; a null device or empty address is skipped, and if both are skipped
     * nothing changes.
     */
    public static void saveDeviceSn(Context context, BluetoothDevice deviceOptimized,
        BluetoothDevice deviceUnoptimized, String sn) {
        SharedPreferences prefs = getPrefs(context, PREF_SN);
        SharedPreferences.Editor editor = prefs.edit();
        
        if (deviceOptimized != null && !TextUtils.isEmpty(deviceOptimized.getAddress())) {
            editor.putString(deviceOptimized.getAddress(), sn);
        }
        
        if (deviceUnoptimized != null && !TextUtils.isEmpty(deviceUnoptimized.getAddress())) {
            editor.putString(deviceUnoptimized.getAddress(), sn);
        }
        // apply writes asynchronously and returns nothing, unlike the other setters' commit, so
        // callers cannot learn whether this write succeeded.
        editor.apply();
    }
}
