package app.crypto2;

import android.util.Log;

/**
 * The security-key code's log.
 */
public final class Logger {
    private static final String PREFIX = "SecurityKey-";

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
