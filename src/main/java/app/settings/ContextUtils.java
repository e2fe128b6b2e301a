/*
 * Stores one static Context, and each setContext call overwrites it. The static field keeps that
 * object reachable until it is replaced.
 */
package app.settings;

import android.content.Context;

/**
 * Keeps the context of the settings screen that was attached last.
 */
public final class ContextUtils {
    private static Context context;

    private ContextUtils() {
    }

    public static void setContext(Context context) {
        ContextUtils.context = context;
    }
}
