/*
 * Shares one lazily created pool of worker threads, sized to the processor count, for background
 * tasks such as the renames in FileUtils. Its queue has no bound, so tasks wait instead of being
 * rejected when every thread is busy. Core threads end after 60 seconds idle, so an idle pool
 * holds no threads.
 */
package app.util3;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a partly
     * built pool.
     */
    private static volatile ThreadPool instance = null;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private ThreadPoolExecutor executor;

    private ThreadPool() {
        executor = new ThreadPoolExecutor(
                cpuCount, cpuCount, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "tws-" + counter.getAndIncrement());
                        // Threads are named tws-1, tws-2 and so on, and are forced to normal
                        // priority whatever the creating thread's priority is.
                        if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
                        return t;
                    }
                });
        // Without this, the core threads would never time out, because core and maximum size are
        // equal.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPool getInstance() {
        if (null == instance) {
            synchronized (ThreadPool.class) {
                if (null == instance) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    /**
     * An exception thrown by the task is held in the returned Future and is not rethrown on the
     * pool thread.
     */
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
