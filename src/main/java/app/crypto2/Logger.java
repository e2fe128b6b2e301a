package app.crypto2;

import android.util.Log;

import keystore.LogConfig;

/**
 * The security-key code's log. Lines that name a key state are prefixed with that state's name.
 */
public final class Logger {
    private static final String PREFIX = "SecurityKey-";

    private Logger() {
    }

    private static String withState(LogConfig state, String msg) {
        return state == null ? msg : "[" + state.getName() + "] " + msg;
    }

    public static void verbose(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void debug(String tag, LogConfig state, String msg) {
        debug(tag, withState(state, msg));
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void info(String tag, LogConfig state, String msg) {
        info(tag, withState(state, msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void warn(String tag, LogConfig state, String msg) {
        warn(tag, withState(state, msg));
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void error(String tag, LogConfig state, String msg) {
        error(tag, withState(state, msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
