/*
 * Opens and closes system trace sections; end closes this thread's most recent section, so calls
 * must pair on one thread.
 */
package com.vivo.vcodecommon;

import android.os.Trace;

/**
 * Marks sections in the system trace.
 */
public final class TraceUtil {
    private TraceUtil() {
    }

    public static void begin(String tag, String section) {
        Trace.beginSection(tag + "#" + section);
    }

    public static void end(String tag, String section) {
        Trace.endSection();
    }
}
