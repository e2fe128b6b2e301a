/*
 * Wraps reads and writes of Settings.System values so that no exception reaches the caller; each
 * one is logged through Logger instead. When the resolver is null, the key is empty, or the
 * platform call throws, the getters fall back to fixed values: null for strings, -3 for ints and 0
 * for longs. In those same cases the setters do nothing.
 */
package com.vivo.upgrade.library.install;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.log.Logger;

public final class SettingsUtils {

    /**
     * Returned by getSettingString for bad arguments and for failures, so a null result cannot be
     * told apart from a key that is not set.
     */
    public static final String defaultValue = null;

    public static String getSettingString(ContentResolver contentResolver, String key) {
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return Settings.System.getString(contentResolver, key);
        } catch (Exception e) {
            Logger.error(e);
            return defaultValue;
        }
    }

    public static void putSettingString(ContentResolver contentResolver, String key, String str) {
        // A null or empty value is never written, so this method cannot clear a stored string.
        if (contentResolver != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(str)) {
            try {
                Settings.System.putString(contentResolver, key, str);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public static int getSettingInt(ContentResolver contentResolver, String key) {
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return -3;
        }
        try {
            // -3 is also the default for a missing key, so a stored -3, an absent key and a
            // failure all look the same to the caller.
            return Settings.System.getInt(contentResolver, key, -3);
        } catch (Exception e) {
            Logger.error(e);
            return -3;
        }
    }

    public static void putSettingInt(ContentResolver contentResolver, String key, int num) {
        if (contentResolver != null && !TextUtils.isEmpty(key)) {
            try {
                Settings.System.putInt(contentResolver, key, num);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public static long getSettingLong(ContentResolver contentResolver, String key) {
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        try {
            // This overload has no default, so a missing key throws SettingNotFoundException; a
            // non-numeric value fails too, and the catch maps both to 0.
            return Settings.System.getLong(contentResolver, key);
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
    }

    /**
     * Writing Settings.System needs the write-settings permission; a SecurityException from the
     * platform is caught and only logged.
     */
    public static void putSettingLong(ContentResolver contentResolver, String key, long number) {
        if (contentResolver != null && !TextUtils.isEmpty(key)) {
            try {
                Settings.System.putLong(contentResolver, key, number);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
