/*
 * Sends tagged messages to VLog under the single tag "CommonWebView", so logDebug("Page", "ok")
 * logs "Page >>> ok". Whether logging is on is decided once and cached. It is off unless
 * SdkVersion.isSupported, which returns false as shown; otherwise it is on only if reflection
 * finds VLog's v, i, d, w and e methods taking two Strings.
 */
package webview.common;

import vivo.util.VLog;

public class WebLog {
    private static final String TAG = "CommonWebView";
    /**
     * Null means not yet decided; the first call to isLogEnabled fills it and later calls reuse
     * it.
     */
    private static Boolean debugEnabled;

    private static boolean isLogEnabled() {
        if (debugEnabled == null) {
            if (!SdkVersion.isSupported()) {
                debugEnabled = false;
            } else {
                try {
                    // A missing method throws NoSuchMethodException, caught below, which turns
                    // logging off for good.
                    VLog.class.getMethod("v", String.class, String.class);
                    VLog.class.getMethod("i", String.class, String.class);
                    VLog.class.getMethod("d", String.class, String.class);
                    VLog.class.getMethod("w", String.class, String.class);
                    VLog.class.getMethod("e", String.class, String.class);
                    debugEnabled = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    debugEnabled = false;
                }
            }
        }

        return debugEnabled;
    }

    public static void logDebug(String tag, String msg) {
        if (isLogEnabled()) {
            VLog.d(TAG, tag + " >>> " + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isLogEnabled()) {
            VLog.i(TAG, tag + " >>> " + msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (isLogEnabled()) {
            VLog.w(TAG, tag + " >>> " + msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (isLogEnabled()) {
            VLog.e(TAG, tag + " >>> " + msg);
        }
    }
}
