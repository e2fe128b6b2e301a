/*
 * HandlerThread whose OS priority is fixed when it is built: background priority if
 * BackgroundThread.backgroundPriorityEnabled is set at that moment, default otherwise. Later flag
 * changes leave existing threads as they are.
 */
package app.thread;

import android.os.HandlerThread;
import android.os.Process;

import app.log.AppLogger;

public class BackgroundHandlerThread extends HandlerThread {

    public BackgroundHandlerThread(String name) {
        super(name, shouldUseBackgroundPriority(name) ? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT);
    }

    private static boolean shouldUseBackgroundPriority(String name) {
        boolean useBackgroundPriority = BackgroundThread.backgroundPriorityEnabled;
        AppLogger.debug("BackgroundHandlerThread", "useBackgroundPriority:" + useBackgroundPriority + ",name=" + name);
        return useBackgroundPriority;
    }
}
