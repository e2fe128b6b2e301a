/*
 * Looks the key up in Settings.Global through the context's content resolver, and falls back to
 * defaultValue only when that lookup returns null.
 */
package support;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the phone's global settings that other system apps write for this app, such as the
 * mobile-data policy for app update downloads.
 */
public final class JoviSupport {

    private JoviSupport() {
    }

    public static String getStringValue(String key, String defaultValue, Context context) {
        String value = Settings.Global.getString(context.getContentResolver(), key);
        return value == null ? defaultValue : value;
    }
}
