/*
 * Two static string helpers with no shared state.
 */
package com.vivo.vcodecommon;

/**
 * String helpers.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // append turns a null part into the text null, so concat("a", null) gives anull.
            sb.append(part);
        }
        return sb.toString();
    }

    public static long parse2Long(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Spaces are trimmed first, so " 42 " gives 42; 4.2 or a number beyond the long range
            // gives the default.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
