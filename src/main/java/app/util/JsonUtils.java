/*
 * Reads typed values from a JSONObject without throwing. A null object, an empty key, a missing or
 * JSON-null value, or a failed conversion gives a fallback: false for booleans, -1 for ints, null
 * for strings. getInt reads the value as text through getString and then parses it.
 */
package app.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    
    public static boolean getBoolean(String key, JSONObject jsonObject) {
        try {
            if (jsonObject != null && !TextUtils.isEmpty(key) && !jsonObject.isNull(key)) {
                return jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
        }
        return false;
    }
    
    public static int getInt(String key, JSONObject jsonObject) {
        String value = getString(key, jsonObject);
        // The literal text "null" is also treated as absent.
        boolean invalid = TextUtils.isEmpty(value) || TextUtils.equals("null", value);
        if (invalid) {
            return -1;
        }
        try {
            // A stored 12 or "12" gives 12, while "1.5" or "abc" fails to parse and falls through
            // to -1.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return -1;
    }
    
    private static String getString(String key, JSONObject jsonObject) {
        try {
            if (jsonObject != null && !TextUtils.isEmpty(key) && !jsonObject.isNull(key)) {
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
        }
        return null;
    }
}
