package com.vivo.vcodecommon.logcat;

import android.os.Environment;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.io.IoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import vivo.util.VLog;

/**
 * Vcode log util.
 *
 */
@SuppressWarnings({"unused"})
public final class LogUtil {

    /**
     * Longest message chunk passed to a single log call.
     */
    private static final int LIMIT_LENGTH = 4000;

    /**
     * Send a d.
     *
     * @param tag TAG
     * @param msg message
     * @return logcat buffer size
     */
    public static int d(String tag, String msg) {
        // Debug mode ignores the log switch and logs at info level without splitting into chunks.
        if (TestUtil.isDebugMode()) {
            return VLog.i(tag, msg);
        } else if (LogCtrl.isLogEnabled()) {
            if (!TextUtils.isEmpty(msg)) {
                int length = msg.length();
                // Splits long messages so no single call exceeds LIMIT_LENGTH. For example, 9000
                // chars log as 4000 and 4000 here, then the final 1000 in the return call. Only
                // the last call's result is returned.
                while (length > LIMIT_LENGTH) {
                    String subStr = msg.substring(0, LIMIT_LENGTH);
                    VLog.d(tag, subStr);
                    msg = msg.substring(LIMIT_LENGTH);
                    length = msg.length();
                }
            }
            // Also runs for an empty or null msg, which goes to VLog unchanged.
            return VLog.d(tag, msg);
        } else {
            // Returns 0 when suppressed, so callers cannot tell it apart from an empty write.
            return 0;
        }
    }

    /**
     * Send a e.
     *
     * @param tag TAG
     * @param msg message
     * @return logcat buffer size
     */
    public static int e(String tag, String msg) {
        // Error output is never gated by the log switch.
        return VLog.e(tag, msg);
    }

    /**
     * Get uid, pid and tid.
     *
     * @return uid: xxx, pid: xxx, tid: xxx
     */
    public static String getUidPidTid() {
        StringBuilder builder = new StringBuilder();
        builder.append("uid: ").append(android.os.Process.myUid())
                .append(", pid: ").append(android.os.Process.myPid())
                .append(", tid: ").append(android.os.Process.myTid())
                .append("(").append(Thread.currentThread().getId()).append(")");
        return builder.toString();
    }

    /**
     * Send a i.
     *
     * @param tag TAG
     * @param msg message
     * @return logcat buffer size
     */
    public static int i(String tag, String msg) {
        // Info output is not gated by the log switch, only split into chunks as in d().
        if (!TextUtils.isEmpty(msg)) {
            int length = msg.length();
            while (length > LIMIT_LENGTH) {
                String subStr = msg.substring(0, LIMIT_LENGTH);
                VLog.i(tag, subStr);
                msg = msg.substring(LIMIT_LENGTH);
                length = msg.length();
            }
        }
        return VLog.i(tag, msg);
    }

    /**
     * Print input stream ...
     *
     * @param tag          TAG
     * @param inputStream  input stream
     */
    public static void printInputStreamContent(String tag, InputStream inputStream) {
        // Reads with the platform default charset. The caller keeps ownership of the stream, but
        // closing the readers here also closes it.
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                VLog.i(tag, line);
            }

        } catch (Throwable t) {
            printStackTrace(tag, t);

        } finally {
            // Closes the outer reader first; the second close is then a no-op on an already closed
            // reader.
            IoUtil.closeQuietly(bufReader);
            IoUtil.closeQuietly(inputReader);
        }
    }

    /**
     * Print map.
     *
     * @param tag TAG
     * @param map map info
     */
    public static void printMap(String tag, Map<String, String> map) {
        // Skips building the string entirely when logging is off.
        if (!LogCtrl.isLogEnabled()) {
            return;
        }

        if ((tag != null) && (map != null)) {
            char lineBreak = '\n';
            StringBuilder builder = new StringBuilder(map.size());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                char sqB = '[', eqB = ']';
                String key = entry.getKey();
                String value = entry.getValue();
                // Each entry becomes "[key:value]" on its own line. Null keys or values print as
                // "null".
                builder.append(sqB).append(key).append(":").append(value).append(eqB).append("\n");
            }
            builder.append(lineBreak);
            // Goes through d(), so output over LIMIT_LENGTH is split into chunks.
            d(tag, builder.toString());
        }
    }

    /**
     * Print my process maps.
     *
     * @param tag     TAG
     * @param keyword keyword (eg. .so; .dex)
     */
    public static void printMyProcessMaps(String tag, String keyword) {
        // A null tag or keyword prints nothing; it is not an error.
        if (LogCtrl.isLogEnabled() && (tag != null) && (keyword != null)) {
            ArrayList<String> lines = FileUtil.getMatchedLines(new File(
                    ProcessUtil.myProcessMaps()), keyword);
            if (lines != null) {
                for (String line : lines) {
                    if (line != null) {
                        VLog.d(tag, line);
                    }
                }
            }
        }
    }

    /**
     * Print full stack trace of a throwable.
     *
     * @param tag TAG
     * @param t   t
     */
    public static void printStackTrace(String tag, Throwable t) {
        // Unlike the other helpers, null arguments throw instead of being ignored.
        if ((tag == null) || (t == null)) {
            throw new NullPointerException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(t).append("\n");
        for (StackTraceElement element : t.getStackTrace()) {
            sb.append("\tat ").append(element).append("\n");
        }
        sb.append("\n");
        sb.append("Suppressed: ").append("\n");
        // Suppressed entries are appended with no separator between them.
        for (Throwable suppress : t.getSuppressed()) {
            sb.append("\t").append(suppress);
        }
        sb.append("\n");
        Throwable ourCause = t.getCause();
        // Only the direct cause is printed, not the rest of the cause chain or its stack.
        if (ourCause != null) {
            sb.append("Caused by: ").append("\n");
            sb.append("\t").append(ourCause).append("\n");
        }
        VLog.i(tag, sb.toString());
    }

    /**
     * Save log.
     *
     * @param tag     TAG
     * @param logPath logPath
     * @param content content
     */
    public static void saveLog(String tag, String logPath, String content) {
        // Any null argument silently skips the write.
        if ((tag == null) || (logPath == null) || (content == null)) {
            return;
        }

        long startTime = System.currentTimeMillis();
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            char newLine = '\n';
            File file = new File(logPath);
            // if file doesn't exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }

            // The FileWriter is opened without append, so each call replaces the whole file with
            // one entry.
            fileWriter = new FileWriter(file.getAbsoluteFile());
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(">>> start: " + startTime + newLine + content + newLine);

        } catch (Exception e) {
            // Failures are logged under the caller's tag and swallowed.
            LogUtil.e(tag, "saveLog", e);
        } finally {
            IoUtil.closeQuietly(bufferedWriter);
            IoUtil.closeQuietly(fileWriter);
        }
    }

    /**
     * Save current thread stack trace to file.
     */
    public static void saveStackTrace() {
        // Writes to the external storage root, which needs storage access. Without it the write
        // fails and is only logged.
        File file = Environment.getExternalStorageDirectory();
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement stackTraceElement : Thread.currentThread()
                .getStackTrace()) {
            builder.append(stackTraceElement.toString());
            builder.append("\n");
        }

        saveLog("saveStackTrace", StringUtil.concat(file.getAbsolutePath(),
                File.separator, "my_stack_trace.txt"), builder.toString());
    }

    /**
     * Send a v.
     *
     * @param tag TAG
     * @param msg message
     * @return logcat buffer size
     */
    public static int v(String tag, String msg) {
        // Verbose output is gated by the switch but never split into chunks.
        if (LogCtrl.isLogEnabled()) {
            return VLog.v(tag, msg);
        } else {
            return 0;
        }
    }

    /**
     * Send a w.
     *
     * @param tag TAG
     * @param msg message
     * @return logcat buffer size
     */
    public static int w(String tag, String msg) {
        return VLog.w(tag, msg);
    }

    /**
     * Send a e.
     *
     * @param tag    TAG
     * @param msg    message
     * @param nThrow nThrow
     * @return logcat buffer size
     */
    public static int e(String tag, String msg, Throwable nThrow) {
        return VLog.e(tag, msg, nThrow);
    }

    /**
     * Send a w.
     *
     * @param tag    TAG
     * @param msg    message
     * @param nThrow nThrow
     * @return logcat buffer size
     */
    public static int w(String tag, String msg, Throwable nThrow) {
        return VLog.w(tag, msg, nThrow);
    }

    /**
     * Send a v.
     *
     * @param tag    TAG
     * @param msg    message
     * @param nThrow nThrow
     * @return logcat buffer size
     */
    public static int v(String tag, String msg, Throwable nThrow) {
        if (LogCtrl.isLogEnabled()) {
            return VLog.v(tag, msg, nThrow);
        } else {
            return 0;
        }
    }

    /**
     * Send a w.
     *
     * @param tag    TAG
     * @param nThrow nThrow
     * @return logcat buffer size
     */
    public static int w(String tag, Throwable nThrow) {
        return VLog.w(tag, nThrow);
    }

    /**
     * Send a i.
     *
     * @param tag    TAG
     * @param msg    message
     * @param nThrow nThrow
     * @return logcat buffer size
     */
    public static int i(String tag, String msg, Throwable nThrow) {
        // The throwable goes only with the final chunk, after the earlier chunks are logged
        // without it.
        if (!TextUtils.isEmpty(msg)) {
            int length = msg.length();
            while (length > LIMIT_LENGTH) {
                String subStr = msg.substring(0, LIMIT_LENGTH);
                VLog.i(tag, subStr);
                msg = msg.substring(LIMIT_LENGTH);
                length = msg.length();
            }
        }
        return VLog.i(tag, msg, nThrow);
    }

    /**
     * Send a d.
     *
     * @param tag    TAG
     * @param msg    message
     * @param nThrow nThrow
     * @return logcat buffer size
     */
    public static int d(String tag, String msg, Throwable nThrow) {
        // Unlike d(tag, msg), this overload has no debug-mode bypass.
        if (LogCtrl.isLogEnabled()) {
            if (!TextUtils.isEmpty(msg)) {
                int length = msg.length();
                while (length > LIMIT_LENGTH) {
                    String subStr = msg.substring(0, LIMIT_LENGTH);
                    VLog.d(tag, subStr);
                    msg = msg.substring(LIMIT_LENGTH);
                    length = msg.length();
                }
            }
            return VLog.d(tag, msg, nThrow);
        } else {
            return 0;
        }
    }
}
