/*
 * Keeps the SDK's small persistent values in one private SharedPreferences file, reached through
 * TrackerConfigImpl's context. Fuse days are stored per module under "fuse_" or "file_fuse_" plus
 * the module id. Storing null removes the key, so a getter that returns null means no fuse is set.
 * The nested stores share the same file and the same put helper.
 */
package com.vivo.vcodeimpl.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * The SDK's small persisted values, in one preferences file: the day a module's reporting (or
 * file reporting) was fused, the device's stored id, the last crash report time and the launch
 * dates.
 */
public final class FuseStorage {
    private static final String PREFS = "vcode_fuse";
    private static final String FUSE = "fuse_";
    private static final String FILE_FUSE = "file_fuse_";

    private FuseStorage() {
    }

    /**
     * The file is looked up again on every call rather than cached, so TrackerConfigImpl must
     * already hold a context whenever any getter or setter runs.
     */
    static SharedPreferences prefs() {
        return TrackerConfigImpl.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getFuseDate(String moduleId) {
        return prefs().getString(FUSE + moduleId, null);
    }

    public static String getFileFuseDate(String moduleId) {
        return prefs().getString(FILE_FUSE + moduleId, null);
    }

    /** Stores the day the module was fused, or forgets it when the fuse is lifted. */
    public static void setFuseState(String moduleId, String today, boolean fused) {
        // Example: setFuseState("m1", today, false) removes the key "fuse_m1", and
        // getFuseDate("m1") then returns null.
        put(FUSE + moduleId, fused ? today : null);
    }

    public static void setFileFuseState(String moduleId, String today, boolean fused) {
        put(FILE_FUSE + moduleId, fused ? today : null);
    }

    /**
     * A null value removes the key rather than storing null, so an absent key is the only unset
     * state. apply updates the in-memory values at once and writes them to disk in the background.
     */
    static void put(String key, String value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    /** The device id the SDK made up once and keeps. */
    public static final class DeviceIdStore {
        private DeviceIdStore() {
        }

        public static String readId() {
            return prefs().getString("device_id", null);
        }

        public static void saveId(String id) {
            put("device_id", id);
        }
    }

    /** When the last crash report was sent. */
    public static final class ReportTimeStore {
        private ReportTimeStore() {
        }

        public static long getLastReportTime() {
            // Returns 0 until a time has been stored, so 0 means no report time recorded yet.
            return prefs().getLong("last_report_time", 0L);
        }

        public static void setLastReportTime(long time) {
            // Uses the editor directly because put only stores strings.
            prefs().edit().putLong("last_report_time", time).apply();
        }
    }

    /** The last launch day and the first (new user) day, per key prefix. */
    public static final class DatePrefs {
        private DatePrefs() {
        }

        public static String getLastLaunchDate(String prefix) {
            // The key is the prefix plus "_last_launch". For example, the prefix "app" gives
            // "app_last_launch", and the new-user day is kept beside it under "app_new_user".
            return prefs().getString(prefix + "_last_launch", null);
        }

        public static void saveLastLaunchDate(String prefix, String date) {
            put(prefix + "_last_launch", date);
        }

        public static String getNewUserDate(String prefix) {
            return prefs().getString(prefix + "_new_user", null);
        }

        public static void saveNewUserDate(String prefix, String date) {
            put(prefix + "_new_user", date);
        }
    }
}
