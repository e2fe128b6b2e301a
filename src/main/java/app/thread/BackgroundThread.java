/*
 * Thread that, if the shared backgroundPriorityEnabled flag is set when run starts, drops itself
 * to background priority before running its Runnable; a failed priority change is logged and the
 * task runs anyway.
 */
package app.thread;

import android.os.Process;

import app.log.AppLogger;

/**
 * 可按后台优先级运行的线程
 */
public class BackgroundThread extends Thread {
    public static boolean backgroundPriorityEnabled = false;


    public BackgroundThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    @Override
    public void run() {
        if (backgroundPriorityEnabled) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            } catch (Exception e) {
                AppLogger.error("BackgroundThread", "setThreadPriority Fail " + e.getMessage());
            }
        }
        super.run();
    }

}
