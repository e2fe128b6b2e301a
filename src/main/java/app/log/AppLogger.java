package app.log;

import vivo.util.VLog;

/**
 * 统一日志管理类，方便控制
 */
public class AppLogger {
    public static int logLevel;
    public static String tagPrefix = "";
    public static void info(String tag, String msg) {
        // 4 对应 Log.INFO
        if (logLevel <= 4) {
            VLog.i(tagPrefix + tag, msg);
        }
    }

}
