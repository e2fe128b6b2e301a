/*
 * Reports whether debug logging is on for the WebV5 tag.
 */
package com.vivo.v5.webkit;

import android.util.Log;

/**
 * Whether the web layer's debug output is on: WebLogger and the reflectors' stack traces read it.
 * It follows the log level of WebLogger's tag, so {@code setprop log.tag.WebV5 DEBUG} turns it on.
 */
public final class DebugFlags {
    private DebugFlags() {
    }

    public static boolean isDebug() {
        // Asked on every call rather than cached, so a change to the property applies to later
        // checks.
        return Log.isLoggable("WebV5", Log.DEBUG);
    }
}
