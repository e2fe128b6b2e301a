/*
 * Debug-logging helpers over TwsLog, each of which writes only when its condition argument is
 * true. Callers still build their message strings before the call. Four core methods format text
 * as "[prefix]body": a bare message, a message with a prefix, key=value pairs, and a message with
 * an exception. The many short methods below delegate to those four.
 */
package earphone;

import app.util2.TwsLog;
import app.util3.BytesUtils;
import androidx.core.util.Pair;

public final class Logger {

    /**
     * A null key prints as "key" and a null value as "null". A byte array is printed as hex via
     * BytesUtils, and anything else via toString(). For example, ("mac", bytes) gives "mac="
     * followed by the hex.
     */
    private static void appendPair(StringBuilder sb, Pair<String, ?> pair) {
        String key = pair.first;
        if (key == null) {
            key = "key";
        }

        sb.append(key).append("=");

        Object value = pair.second;
        if (value == null) {
            sb.append("null");
        } else if (value instanceof byte[]) {
            String hex = BytesUtils.toHexString((byte[]) value);
            sb.append(hex);
        } else {
            sb.append(value.toString());
        }
    }

    /**
     * Joins pairs with ", " and no trailing separator; a null or empty array gives "". For
     * example, ("a",1) and ("b",null) give "a=1, b=null".
     */
    private static String formatPairs(Pair<String, ?>[] pairs) {
        StringBuilder sb = new StringBuilder();
        if (pairs != null && pairs.length != 0) {
            appendPair(sb, pairs[0]);
            for (int i = 1; i < pairs.length; i++) {
                Pair<String, ?> pair = pairs[i];
                sb.append(", ");
                appendPair(sb, pair);
            }
        }
        return sb.toString();
    }

    /**
     * writeLog takes the message as its prefix and "" as its body, so "start" is logged as
     * "[start]".
     */
    public static void logMessage(boolean condition, String tag, String msg) {
        if (condition) {
            writeLog(tag, msg, "");
        }
    }

    /**
     * No space follows the bracket: prefix "connect" and msg "ok" give "[connect]ok".
     */
    public static void logFormatted(boolean condition, String tag, String prefix, String msg) {
        if (condition) {
            String text = "[" + prefix + "]" + msg;
            TwsLog.debug(tag, text);
        }
    }

    /**
     * The exception goes to debugWithThrowable, so it is logged at debug level, not error.
     */
    public static void logException(boolean condition, String tag, String prefix, String msg, Exception exception) {
        if (condition) {
            String text = "[" + prefix + "]" + msg;
            TwsLog.debugWithThrowable(tag, text, exception);
        }
    }

    @SafeVarargs
    public static void logWithFields(boolean condition, String tag, String prefix, String msg, Pair<String, ?>... fields) {
        if (condition) {
            String text = msg + ": " + formatPairs(fields);
            writeLog(tag, prefix, text);
        }
    }

    @SafeVarargs
    public static void logFields(boolean condition, String tag, String prefix, Pair<String, ?>... fields) {
        if (condition) {
            String text = formatPairs(fields);
            writeLog(tag, prefix, text);
        }
    }

    /*
     * The names below are the ones the callers use; each hands on to the method above that logs
     * the same parts: a message, a [method] with a message, a [method] with key=value pairs, or a
     * [method] with a message and an exception.
     */
    public static void log(boolean condition, String tag, String msg) {
        logMessage(condition, tag, msg);
    }

    public static void debug(boolean condition, String tag, String msg) {
        logMessage(condition, tag, msg);
    }

    public static void info(boolean condition, String tag, String msg) {
        logMessage(condition, tag, msg);
    }

    public static void logMethod(boolean condition, String tag, String msg) {
        logMessage(condition, tag, msg);
    }

    /**
     * The only two-string method here that logs at error level; the message is wrapped as "[msg]".
     */
    public static void logError(boolean condition, String tag, String msg) {
        if (condition) {
            TwsLog.error(tag, "[" + msg + "]");
        }
    }

    public static void log(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void logMessage(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void d(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void debug(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void detail(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void logDetail(boolean condition, String tag, String prefix, Object detail) {
        // String.valueOf lets a null detail print as "null" instead of throwing.
        logFormatted(condition, tag, prefix, String.valueOf(detail));
    }

    public static void logWithDetail(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void logDebug(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void logMethod(boolean condition, String tag, String prefix, String msg) {
        logFormatted(condition, tag, prefix, msg);
    }

    public static void e(boolean condition, String tag, String prefix, String msg, Exception exception) {
        logException(condition, tag, prefix, msg, exception);
    }

    public static void error(boolean condition, String tag, String prefix, String msg, Exception exception) {
        logException(condition, tag, prefix, msg, exception);
    }

    public static void logError(boolean condition, String tag, String prefix, String msg, Exception exception) {
        logException(condition, tag, prefix, msg, exception);
    }

    public static void logErrorWithThrowable(boolean condition, String tag, String prefix, String msg, Exception exception) {
        logException(condition, tag, prefix, msg, exception);
    }

    @SafeVarargs
    public static void log(boolean condition, String tag, String prefix, Pair<String, ?>... fields) {
        logFields(condition, tag, prefix, fields);
    }

    @SafeVarargs
    public static void logParams(boolean condition, String tag, String prefix, Pair<String, ?>... fields) {
        logFields(condition, tag, prefix, fields);
    }

    @SafeVarargs
    public static void logWithParams(boolean condition, String tag, String prefix, Pair<String, ?>... fields) {
        logFields(condition, tag, prefix, fields);
    }

    @SafeVarargs
    public static void debugPair(boolean condition, String tag, String prefix, Pair<String, ?>... fields) {
        logFields(condition, tag, prefix, fields);
    }

    @SafeVarargs
    public static void debugWithPairs(boolean condition, String tag, String prefix, Pair<String, ?>... fields) {
        logFields(condition, tag, prefix, fields);
    }

    @SafeVarargs
    public static void debugWithMessageAndPairs(boolean condition, String tag, String prefix, String msg,
            Pair<String, ?>... fields) {
        logWithFields(condition, tag, prefix, msg, fields);
    }

    /**
     * Shared by the message and field forms, always at debug level under the given category tag.
     */
    private static void writeLog(String category, String prefix, String body) {
        String text = "[" + prefix + "]" + body;
        TwsLog.debug(category, text);
    }
}
