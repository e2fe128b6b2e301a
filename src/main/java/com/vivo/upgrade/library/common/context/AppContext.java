/*
 * Process-wide holder of the library's Context. It reads string settings from named
 * SharedPreferences and falls back to a default while no context is set.
 */
package com.vivo.upgrade.library.common.context;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application context of the library, and the settings that override its server hosts.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    /**
     * Volatile, so a context set on one thread is seen by readers on other threads.
     */
    private volatile Context mContext;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps only the application context, so an activity passed in is not held past its life;
        // null clears the holder.
        mContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * The value stored under key in the preferences named prefsName, else defaultValue.
     */
    public String getConfig(String key, String defaultValue, String prefsName) {
        // Read once into a local, so a concurrent setContext(null) cannot clear it between the
        // check and its use.
        Context context = mContext;
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
}
