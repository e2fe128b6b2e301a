/*
 * Logging wrapper that puts a fixed SDK tag before each caller tag. Error, warning and info
 * messages are written on every call. Debug and verbose messages depend on flags computed once at
 * class load from the build type and two system properties read through reflection.
 */
package app.pririrex.sdk;

import android.os.Build;

import java.lang.reflect.Method;

import vivo.util.VLog;

public final class VipcLog {
    public static boolean verboseEnabled = false;
    private static boolean logCtrlEnabled = false;
    private static boolean privLogEnabled = false;
    private static boolean debugEnabled = false;
    private static String tagPrefix = "";
    private static final boolean DEBUG_BUILD = Build.TYPE.equals("eng");

    static {
        VipcLog.logCtrlEnabled = false;
        VipcLog.privLogEnabled = false;
        VipcLog.debugEnabled = false;
        VipcLog.tagPrefix = "";
        VipcLog.verboseEnabled = false;
        // SystemProperties is reached by reflection. If any step throws, every flag stays false,
        // so even an eng build then writes no debug output.
        try {
            final Class<?> sysPropClass = Class.forName("android.os.SystemProperties");
            final Method sysPropGetMethod = sysPropClass.getDeclaredMethod("get", String.class, String.class);
            VipcLog.logCtrlEnabled = ((String)sysPropGetMethod.invoke(null, "persist.sys.log.ctrl", "no")).equals("yes");
            VipcLog.privLogEnabled = ((String)sysPropGetMethod.invoke(null, "persist.priv.log.vipc", "no")).equals("yes");
            // Debug output needs an eng build or persist.sys.log.ctrl set to "yes". Verbose output
            // needs an eng build, or both that property and persist.priv.log.vipc set to "yes".
            VipcLog.debugEnabled = (VipcLog.DEBUG_BUILD || VipcLog.logCtrlEnabled);
            VipcLog.verboseEnabled = (VipcLog.DEBUG_BUILD || (VipcLog.logCtrlEnabled && VipcLog.privLogEnabled));

        }catch (Exception ignored){

        }
    }

    public static void logDebug(final String tag, final String msg) {
        if (VipcLog.debugEnabled) {
            VLog.d(VipcLog.tagPrefix + "VipcSDK_3004-" + tag, msg);
        }
    }

    public static void logDebugWithThrowable(final String tag, final String msg, final Throwable tr) {
        if (VipcLog.debugEnabled) {
            VLog.d(VipcLog.tagPrefix + "VipcSDK_3004-" + tag, msg, tr);
        }
    }

    public static void logError(final String tag, final String msg) {
        VLog.e(VipcLog.tagPrefix + "VipcSDK_3004-" + tag, msg);
    }

    public static void logErrorWithThrowable(final String tag, final String msg, final Throwable tr) {
        VLog.e(VipcLog.tagPrefix + "VipcSDK_3004-" + tag, msg, tr);
    }

    public static boolean isDebugLoggable() {
        return VipcLog.debugEnabled;
    }

    public static void logInfo(final String tag, final String msg) {
        VLog.i(VipcLog.tagPrefix + "VipcSDK_3004-" + tag, msg);
    }

    public static void setTagPrefix(final String tagPrefix) {
        // A prefix "app" yields tags like "app-VipcSDK_3004-Tag". An empty string gives a leading
        // "-", unlike the empty default.
        VipcLog.tagPrefix = tagPrefix + '-';
    }

    public static void logVerbose(final String tag, final String msg) {
        // Verbose tags leave out tagPrefix.
        if (VipcLog.verboseEnabled) {
            VLog.d("VipcSDK_3004" + "-" + tag, msg);
        }
    }

    public static void logWarning(final String tag, final String msg) {
        VLog.w(VipcLog.tagPrefix + "VipcSDK_3004-" + tag, msg);
    }

    public static void logWarningWithThrowable(final String tag, final String msg, final Throwable tr) {
        VLog.w(VipcLog.tagPrefix + "VipcSDK_3004-" + tag, msg, tr);
    }
}
