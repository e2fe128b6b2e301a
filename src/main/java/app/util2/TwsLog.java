/*
 * Wraps the platform logger VLog so every message carries the demoTWS- prefix on its tag. Each
 * level has a plain method and a throwable variant, and some levels add a format variant; shorter
 * aliases and context overloads forward to these. The format variants catch a bad format string
 * and log the raw pattern at error level instead of throwing. verboseLogEnabled is computed once,
 * when the class loads, from a system property read through SystemPropertiesUtils and from the
 * build type.
 */
package app.util2;

import android.os.Build;

import vivo.util.VLog;

/**
 * 日志工具类
 */
public class TwsLog {

    /**
     * 日志开关：persist.sys.log.ctrl 为 yes 或 eng 版本时开启
     */
    public static boolean verboseLogEnabled = "yes".equals(SystemPropertiesUtils.getProperty("persist.sys.log.ctrl", "no")) || "eng".equals(Build.TYPE);

    /**
     * Prefix put before every tag; for example tag BluetoothUtil is logged as
     * demoTWS-BluetoothUtil.
     */
    private static final String TAG = "demoTWS-";

    public static final void verbose(String tag, String message) {
        VLog.v(buildTag(tag), message);
    }

    public static final void debug(String tag, String message) {
        VLog.d(buildTag(tag), message);
    }

    public static final void debugFormat(String tag, String format, Object... args) {
        try {
            // String.format runs before VLog is called, so its cost is paid even when the platform
            // drops debug lines.
            VLog.d(TAG + tag, String.format(format, args));
        } catch (Exception e) {
            // An IllegalFormatException, such as %d given a String, lands here and logs the
            // unformatted pattern with the exception, so a bad pattern never reaches the caller.
            VLog.e(TAG + tag, "format: " + format, e);
        }
    }

    public static final void infoFormat(String tag, String format, Object... args) {
        try {
            VLog.i(TAG + tag, String.format(format, args));
        } catch (Exception e) {
            VLog.e(TAG + tag, "format: " + format, e);
        }
    }

    public static final void error(String tag, String message) {
        VLog.e(buildTag(tag), message);
    }

    public static final void errorFormat(String tag, String format, Object... args) {
        try {
            VLog.e(TAG + tag, String.format(format, args));
        } catch (Exception e) {
            VLog.e(TAG + tag, "format: " + format, e);
        }
    }

    public static final void debugWithThrowable(String tag, String message, Throwable throwable) {
        VLog.d(buildTag(tag), message, throwable);
    }

    public static final void errorWithThrowable(String tag, String message, Throwable throwable) {
        // Throwable variants pass the exception to VLog, so its stack trace is logged along with
        // the message.
        VLog.e(buildTag(tag), message, throwable);
    }


    public static final void info(String tag, String message) {
        VLog.i(buildTag(tag), message);
    }

    public static final void infoWithThrowable(String tag, String message, Throwable throwable) {
        VLog.i(buildTag(tag), message, throwable);
    }



    public static final void warn(String tag, String message) {
        VLog.w(buildTag(tag), message);
    }


    public static final void warnWithThrowable(String tag, String message, Throwable throwable) {
        VLog.w(buildTag(tag), message, throwable);
    }


    /**
     * Short and alternate names that callers use; each hands on to the method above of the same
     * level. The ones taking a context object (the security-key SDK passes its cipher state) put
     * the context in front of the message.
     */
    public static final void v(String tag, String message) {
        verbose(tag, message);
    }

    public static final void d(String tag, String message) {
        debug(tag, message);
    }

    public static final void w(String tag, String message) {
        warn(tag, message);
    }

    public static final void error(String tag, String message, Throwable throwable) {
        errorWithThrowable(tag, message, throwable);
    }

    public static final void logThrowable(String tag, String message, Throwable throwable) {
        errorWithThrowable(tag, message, throwable);
    }

    public static final void verbose(String tag, Object context, String message) {
        // String concatenation turns a null context into the text null; for example context null
        // and message x are logged as "null x".
        verbose(tag, context + " " + message);
    }

    public static final void debug(String tag, Object context, String message) {
        debug(tag, context + " " + message);
    }

    public static final void info(String tag, Object context, String message) {
        info(tag, context + " " + message);
    }

    public static final void warn(String tag, Object context, String message) {
        warn(tag, context + " " + message);
    }

    public static final void error(String tag, Object context, String message) {
        error(tag, context + " " + message);
    }

    public static final void errorWithThrowable(String tag, Object context, String message, Throwable throwable) {
        errorWithThrowable(tag, context + " " + message, throwable);
    }

    /**
     * The non-format methods build their tags here, and the format methods use TAG directly, so
     * changing TAG changes every log line.
     */
    private static String buildTag(String tag) {
        return TAG + tag;
    }

}
