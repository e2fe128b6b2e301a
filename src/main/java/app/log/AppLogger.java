/*
 * Static logging gate around VLog: each call logs only when logLevel is at or below its level,
 * with tagPrefix added before the tag.
 */
package app.log;

import vivo.util.VLog;

/**
 * 统一日志管理类，方便控制
 */
public class AppLogger {
    /**
     * Defaults to 0, so every level logs; 5 would keep only errors.
     */
    public static int logLevel;
    public static String tagPrefix = "";
    public static void info(String tag, String msg) {
        // 4 对应 Log.INFO
        if (logLevel <= 4) {
            VLog.i(tagPrefix + tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        // 3 对应 Log.DEBUG
        if (logLevel <= 3) {
            VLog.d(tagPrefix + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // 6 对应 Log.ERROR
        if (logLevel <= 6) {
            VLog.e(tagPrefix + tag, msg);
        }
    }

}
