/*
 * Builds a log line from a message and key-value pairs and writes it at debug level through TwsLog
 * only when enabled is true. For example, pairs ("id", 3) and ("state", null) give "message: id=3,
 * state=null".
 */
package logging;

import android.util.Pair;

import app.util2.TwsLog;

public final class PairLog {
    private static void appendPair(StringBuilder builder, Pair<String, Object> pair) {
        // A null key prints as "key", a null value as "null"; byte arrays go through BytesUtils.toHexString
        // instead of toString.
        builder.append(pair.first == null ? "key" : pair.first);
        builder.append("=");
        builder.append(pair.second == null ? "null" : (pair.second instanceof byte[] ? app.util3.BytesUtils.toHexString((byte[]) pair.second) : pair.second.toString()));
    }

    private static String formatPairs(Pair<String, Object>[] pairs) {
        StringBuilder builder = new StringBuilder();
        // Pairs are joined with ", " and no trailing separator; null or empty pairs yield an empty
        // string, so the line ends in ": ".
        if (pairs != null && pairs.length != 0) {
            appendPair(builder, pairs[0]);

            for (int i = 1; i < pairs.length; ++i) {
                Pair<String, Object> pair = pairs[i];
                builder.append(", ");
                appendPair(builder, pair);
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    @SafeVarargs
    public static void log(boolean enabled, String tag, String message, Pair<String, Object>... pairs) {
        // Formatting runs only when enabled, so disabled calls build no strings beyond the varargs
        // array.
        if (enabled) {
            writeLog(tag, message, formatPairs(pairs));
        }
    }

    private static void writeLog(String tag, String message, String details) {
        String line = message + ": " + details;
        TwsLog.debug(tag, line);
    }
}
