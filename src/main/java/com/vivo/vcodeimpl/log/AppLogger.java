/*
 * Static wrappers over LogUtil that keep the caller's tag: debug, logDebug and logDetail go to
 * LogUtil.d, while log and logInfo go to LogUtil.i.
 */
package com.vivo.vcodeimpl.log;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * The SDK's short log calls: debug and detail lines at debug level, the rest at info level.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void logDetail(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        LogUtil.i(tag, msg);
    }
}
