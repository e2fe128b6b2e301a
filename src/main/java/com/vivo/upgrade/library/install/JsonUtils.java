/*
 * Null-tolerant readers for org.json objects that return null, 0 or -1 instead of throwing.
 * Callers can read fields without handling exceptions.
 */
package com.vivo.upgrade.library.install;

import android.text.TextUtils;

import org.json.JSONObject;

public final class JsonUtils {
    /**
     * Returns null for a missing key, a JSON null, or any exception such as a null json. Other
     * values, numbers included, come back in string form.
     */
    public static String getString(String key, JSONObject json) {
        try {
            if (json.isNull(key)) {
                return null;
            }
            return json.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJsonObject(String key, JSONObject json) {
        try {
            if (json.isNull(key)) {
                return null;
            }
            return json.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getLong(String key, JSONObject json) {
        try {
            // A null from getString also makes parseLong throw NumberFormatException. So a missing
            // key gives 0, as does a value like "1.5".
            return Long.parseLong(getString(key, json));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getInt(String key, JSONObject json) {
        return parseIntOrZero(getString(key, json));
    }

    /**
     * Differs from getInt only in its fallback: a missing or unparsable value gives -1 instead of
     * 0, so callers can tell absence from a real 0. Example: "abc" gives -1 here and 0 from
     * getInt.
     */
    public static int getJsonIntOrNegative(String key, JSONObject json) {
        return parseIntOrNegative(getString(key, json));
    }

    private static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseIntOrNegative(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.valueOf(value).intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
