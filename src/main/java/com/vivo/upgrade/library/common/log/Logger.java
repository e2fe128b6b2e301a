/*
 * Static logging front for the library. Each call joins its parts with spaces and writes them
 * through android.util.Log under the tag, prefixed with UpgradeSdk. A shared flag gates debug and
 * info lines, while warn and error lines are always written. The short i, w and e forms and the
 * untagged forms only forward.
 */
package com.vivo.upgrade.library.common.log;

import android.util.Log;

/**
 * The library's log: the parts of a message are joined; debug and info lines are written only
 * while debug is enabled.
 */
public final class Logger {
    private static final String PREFIX = "UpgradeSdk.";
    private static volatile boolean sDebugEnabled = false;

    private Logger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    /**
     * Joins the parts with single spaces, each as String.valueOf would render it: ("code", 200)
     * gives "code 200", a null part gives "null", and no parts give an empty string.
     */
    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(msg);
        }
        return sb.toString();
    }

    /**
     * A call whose first argument is a String binds here, as the most specific overload, and that
     * String becomes the tag. debug(Object...) is chosen only when the first argument is not a
     * String.
     */
    public static void debug(String tag, Object... msgs) {
        if (sDebugEnabled) {
            Log.d(PREFIX + tag, join(msgs));
        }
    }

    public static void info(String tag, Object... msgs) {
        if (sDebugEnabled) {
            Log.i(PREFIX + tag, join(msgs));
        }
    }

    public static void warn(String tag, Object... msgs) {
        Log.w(PREFIX + tag, join(msgs));
    }

    public static void error(String tag, Object... msgs) {
        Log.e(PREFIX + tag, join(msgs));
    }

    /**
     * A line without a tag: its parts (an exception, or texts) under the library's own tag.
     */
    public static void debug(Object... msgs) {
        debug("Upgrade", msgs);
    }

    public static void error(Object... msgs) {
        error("Upgrade", msgs);
    }

    public static void i(String tag, Object... msgs) {
        info(tag, msgs);
    }

    public static void w(String tag, Object... msgs) {
        warn(tag, msgs);
    }

    public static void e(String tag, Object... msgs) {
        error(tag, msgs);
    }
}
