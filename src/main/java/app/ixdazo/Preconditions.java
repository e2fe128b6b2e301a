/*
 * Gates warning logs on a flag that the caller supplies, and passes debug logging on to
 * earphone.Logger, so call sites hand in their own switch instead of checking it themselves.
 */
package app.ixdazo;

import androidx.core.util.Pair;

import app.util2.TwsLog;
import earphone.Logger;

/**
 * Logs a condition that should not have happened, when logging is switched on for the caller,
 * and hands debug lines on to earphone.Logger.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * The caller has already built the message string by the time this runs, so a false flag saves
     * only the TwsLog.warn call and none of the string work.
     */
    public static void check(boolean enabled, String tag, String message) {
        if (enabled) {
            TwsLog.warn(tag, message);
        }
    }

    /**
     * The debug-log forms some callers reach through this class; they hand on to earphone.Logger.
     */
    public static void log(boolean enabled, String tag, String message) {
        Logger.logMessage(enabled, tag, message);
    }

    public static void logMethod(boolean enabled, String tag, String method) {
        Logger.logMessage(enabled, tag, method);
    }

    @SafeVarargs
    public static void logWithParams(boolean enabled, String tag, String method, Pair<String, ?>... params) {
        Logger.logFields(enabled, tag, method, params);
    }
}
