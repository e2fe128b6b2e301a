/*
 * Holds test and debug switches for the library, each cached in an AtomicBoolean on first query.
 * Property-backed switches read a persist.vcode system property once; only the exact value yes
 * turns them on, and the default no leaves them off. Debug mode reads no property and is turned
 * on, together with log-sensitive mode, only by setLogDebug. Intent action names and a Runnable
 * that always throws support exception testing.
 */
package com.vivo.vcode.tests;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Description: 测试相关配置</p>
 */
@Keep
public final class TestUtil {

    public static final String ACTION_CRASH_CORE_THREAD = "com.vivo.vcode.intent.action.CRASH_CORE_THREAD";
    public static final String ACTION_TEST_LOG_SENSITIVE = "com.vivo.vcode.intent.action.TEST_LOG_SENSITIVE";
    private static final String PROP_VCODE_TEST_LOG_SENSITIVE = "persist.vcode.test.logsensi";

    /**
     * Null until first queried; from then on later changes to the property are not seen.
     */
    private static AtomicBoolean isTestMode;

    public static final String ACTION_CRASH_NEW_THREAD = "com.vivo.vcode.intent.action.CRASH_NEW_THREAD";
    private static final String ACTION_PREFIX = "com.vivo.vcode.intent.action";
    private static final String PROP_VCODE_TEST = "persist.vcode.test";
    private static final String PROP_VCODE_TEST_EXCEPTION = "persist.vcode.test.excep";
    private static final String PROP_VCODE_INNER_TEST = "persist.vcode.inner.test";
    private static final String TAG = RuleUtil.genTag(TestUtil.class);

    private static AtomicBoolean isDebugMode;
    private static AtomicBoolean isExceptionTestMode;
    private static AtomicBoolean isInnerTestMode;
    private static AtomicBoolean isLogSensitiveTestMode;

    /**
     * False until setLogDebug runs.
     */
    public static boolean isDebugMode() {
        if (isDebugMode == null) {
            isDebugMode = new AtomicBoolean(false);
        }
        return isDebugMode.get();
    }

    public static boolean isExceptionTestMode() {
        if (isExceptionTestMode == null) {
            isExceptionTestMode = new AtomicBoolean();
            // 默认关闭
            String propValue = SystemUtil.getSystemProperties(PROP_VCODE_TEST_EXCEPTION, "no");
            // Comparing from the literal side means a null property value gives false instead of
            // throwing.
            isExceptionTestMode.set("yes".equals(propValue));
        }
        return isExceptionTestMode.get();
    }

    /**
     * A null context returns false without reading the property. Otherwise, when exception test
     * mode is off, logs and shows a long toast with the setprop command to enable it.
     */
    public static boolean isExceptionTestModeVerbose(Context context) {
        boolean isExceptionTestMode = false;
        if (context != null) {
            isExceptionTestMode = isExceptionTestMode();
            if (!isExceptionTestMode) {
                String log = "setprop persist.vcode.test.excep yes if need test exception event";
                LogUtil.i(TAG, log);
                Toast.makeText(context, "need to setprop yes:persist.vcode.test.excep", Toast.LENGTH_LONG)
                        .show();
            }
        }
        return isExceptionTestMode;
    }

    /**
     * Read from persist.vcode.inner.test in the same way.
     */
    public static boolean isInnerTestMode() {
        if (isInnerTestMode == null) {
            isInnerTestMode = new AtomicBoolean();
            // 默认关闭
            String propValue = SystemUtil.getSystemProperties(PROP_VCODE_INNER_TEST, "no");
            isInnerTestMode.set("yes".equals(propValue));
        }
        return isInnerTestMode.get();
    }

    /**
     * 是否处于日志敏感信息测试模式
     *
     * @return true表示处于日志敏感信息测试模式
     */
    public static boolean isLogSensitiveTestMode() {
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
            // 默认关闭
            String propValue = SystemUtil.getSystemProperties(PROP_VCODE_TEST_LOG_SENSITIVE, "no");
            isLogSensitiveTestMode.set("yes".equals(propValue));
        }
        return isLogSensitiveTestMode.get();
    }

    public static boolean isTestMode() {
        if (isTestMode == null) {
            isTestMode = new AtomicBoolean();
            // 默认关闭
            String propValue = SystemUtil.getSystemProperties(PROP_VCODE_TEST, "no");
            isTestMode.set("yes".equals(propValue));
        }
        return isTestMode.get();
    }

    /**
     * Creating the flags here means a later isLogSensitiveTestMode call finds one set and returns
     * true without reading persist.vcode.test.logsensi.
     */
    public static void setLogDebug() {
        if (isDebugMode == null) {
            isDebugMode = new AtomicBoolean();
        }
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
        }
        isLogSensitiveTestMode.set(true);
        isDebugMode.set(true);
    }

    /**
     * 异常测试类
     */
    @Keep
    public static class ExceptionRunnable implements Runnable {

        /**
         * The reason appears in both the log line and the exception message.
         */
        private String mReason;

        public ExceptionRunnable(String reason) {
            mReason = reason;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "ExceptionRunnable run: " + mReason);
            // Always throws, e.g. reason crash gives "Exception Test:crash"; the exception leaves
            // run, so whatever thread runs it gets an uncaught exception unless the runner catches
            // it.
            throw new RuntimeException("Exception Test:" + mReason);
        }
    }
}
