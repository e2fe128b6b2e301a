/*
 * Runs download tasks on one shared looper thread, started in the static initializer so the
 * handler is ready before the first post.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 下载线程的业务分发规则
 */
public class DownloadWorker {
    private static HandlerThread workerThread = new BackgroundHandlerThread("download_worker_thread");
    private static Handler workerHandler;

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static void post(Runnable task) {
        postWithPriority(task,0, Thread.NORM_PRIORITY);
    }

    /**
     *  添加优先级下载队列
     * @param task 任务
     * @param delayMillis 延迟
     * @param priority 优先级
     */
    public static void postWithPriority(Runnable task, long delayMillis, int priority) {
        // The Java priority is reset on every post and applies to the whole thread, not just this
        // task.
        workerThread.setPriority(priority);
        int tid = Process.myTid();
        // A call made from the worker thread itself runs the task inline at once, without the
        // delay.
        if(workerThread.getThreadId() == tid) {
            task.run();
        } else {
            workerHandler.postDelayed(task, delayMillis);
        }
    }

}
