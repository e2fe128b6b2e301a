/*
 * Stores and reads one boolean in the private "update_info" preferences; it reads false until the
 * user allows mobile data.
 */
package mobiledata;

import android.content.Context;

/**
 * The user's choice, from the companion app upgrade screen, to download the app update over mobile
 * data without asking again.
 */
public final class MobileDataSettings {
    private static final String PREFS = "update_info";
    private static final String KEY = "mobile_data_download_allowed";

    private MobileDataSettings() {
    }

    public static boolean isMobileDataAllowed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void setMobileDataAllowed(Context context, boolean allowed) {
        // apply writes to disk in the background, but a read that follows in this process already
        // sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, allowed).apply();
    }
}
