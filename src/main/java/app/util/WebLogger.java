/*
 * Sends debug, warning and error messages to VLog under the fixed tag "WebV5", and drops every
 * message when DebugFlags.isDebug() is false.
 */
package app.util;

import com.vivo.v5.webkit.DebugFlags;

import vivo.util.VLog;

public final class WebLogger {
    
    public static void debug(String tag, String msg) {
        if (DebugFlags.isDebug()) {
            // The caller's tag becomes a prefix: tag "FileUtils" with message "x" logs "FileUtils
            // >>> x".
            String value = tag + " >>> " + msg;
            if (DebugFlags.isDebug()) {
                VLog.d("WebV5", value);
            }
        }
    }
    
    public static void warn(String tag, String msg) {
        if (DebugFlags.isDebug()) {
            String value = tag + " >>> " + msg;
            if (DebugFlags.isDebug()) {
                VLog.w("WebV5", value);
            }
        }
    }
    
    public static void error(String tag, String msg) {
        if (DebugFlags.isDebug()) {
            String value = tag + " >>> " + msg;
            if (DebugFlags.isDebug()) {
                VLog.e("WebV5", value);
            }
        }
    }
}
