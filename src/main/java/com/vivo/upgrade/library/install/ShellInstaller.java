/*
 * Installs an APK by running the pm command-line tool through ProcessBuilder, waiting for it to
 * exit, and collecting its stdout and stderr into a ShellResult. On API 24 and above the command
 * names the caller's package as installer with -i. It also adds --user when the Context.getUserId
 * lookup by reflection yields a non-negative id. Older releases run plain pm install -r. Start or
 * wait failures are logged, leaving resultCode at -1 with whatever output was gathered.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.os.Build;

import com.vivo.upgrade.library.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ShellInstaller {
    /**
     * Blocks the calling thread until pm exits, so it must not run on the main thread if the
     * install takes long.
     */
    public static ShellResult installByShell(Context context, String filePath) {
        String[] shellCmd;
        ProcessBuilder processBuilder;
        if (Build.VERSION.SDK_INT >= 24) {
            int userId = getUserId(context);
            Logger.debug(new Object[]{"getUserId for context:", Integer.valueOf(userId)});
            // getUserId returns -1 when reflection fails, which selects the command without
            // --user.
            if (userId >= 0) {
                // For user 0 and package com.example this runs "pm install --user 0 -r -i
                // com.example <path>". Here -r allows replacing an installed package.
                shellCmd = new String[]{"pm", "install", "--user", String.valueOf(userId), "-r", "-i", context.getPackageName(), filePath};
                processBuilder = new ProcessBuilder(shellCmd);
                Logger.debug(Arrays.toString(shellCmd));
            } else {
                shellCmd = new String[]{"pm", "install", "-r", "-i", context.getPackageName(), filePath};
                processBuilder = new ProcessBuilder(shellCmd);
                Logger.debug(Arrays.toString(shellCmd));
            }
        } else {
            shellCmd = new String[]{"pm", "install", "-r", filePath};
            processBuilder = new ProcessBuilder(shellCmd);
            Logger.debug(Arrays.toString(shellCmd));
        }

        StringBuilder successResult = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        BufferedReader successResultReader = null;
        BufferedReader errorMsgReader = null;
        int result = -1;
        Process process = null;
        try {
            process = processBuilder.start();
            successResultReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorMsgReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // The exit code is taken before either stream is read. The output is then drained line
            // by line after the process has ended.
            result = process.waitFor();
            while (true) {
                String s = successResultReader.readLine();
                if (s == null) {
                    break;
                }
                // readLine strips line breaks and nothing is appended between lines, so multi-line
                // output becomes one unbroken string.
                successResult.append(s);
            }

            while (true) {
                String s = errorMsgReader.readLine();
                if (s == null) {
                    break;
                }
                errorMsg.append(s);
            }
        } catch (IOException e2) {
            Logger.error(e2);
        } catch (Exception e3) {
            // Catches InterruptedException from waitFor among others. If it is thrown before
            // waitFor returns, result stays -1.
            Logger.error(e3);
        } finally {
            if (successResultReader != null) {
                try {
                    successResultReader.close();
                } catch (IOException e4) {
                }
            }

            if (errorMsgReader != null) {
                try {
                    errorMsgReader.close();
                }catch (IOException e5) {
                }
            }

            // Runs for every started process, including after exceptions. After a normal exit it
            // has nothing left to stop.
            if (process != null) {
                process.destroy();
            }
        }
        return new ShellResult(result, successResult.toString(), errorMsg.toString());
    }

    /**
     * Context.getUserId is not public SDK API, so it is looked up by reflection. Any failure is
     * logged and mapped to -1: a missing method, an access error, or a null return that fails
     * unboxing.
     */
    private static int getUserId(Context context) {
        try {
            Method getUserIdMethod = Context.class.getDeclaredMethod("getUserId", new Class[0]);
            return (Integer) getUserIdMethod.invoke(context, new Object[0]);
        } catch (Exception e) {
            Logger.error("getUserId for context failed.");
            Logger.error(e);
            return -1;
        }
    }

    /**
     * Immutable in practice only by convention; the fields are public and mutable. successMsg and
     * errorMsg are empty strings, never null, when pm printed nothing.
     */
    public static final class ShellResult {
        public String errorMsg;//失败原因
        public String successMsg;//pm返回信息
        public int resultCode;//pm返回值

        public ShellResult(int state, String msg, String errorMsg) {
            this.resultCode = state;
            this.successMsg = msg;
            this.errorMsg = errorMsg;
        }

        @Override
        public final String toString() {
            return "result = " + this.resultCode + " successMsg = " + this.successMsg + " errorMsg = " + this.errorMsg;
        }
    }
}
