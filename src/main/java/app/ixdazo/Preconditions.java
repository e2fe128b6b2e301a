package app.ixdazo;

import app.util2.TwsLog;

/**
 * Logs a condition that should not have happened, when logging is switched on for the caller.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void check(boolean enabled, String tag, String message) {
        if (enabled) {
            TwsLog.warn(tag, message);
        }
    }
}
