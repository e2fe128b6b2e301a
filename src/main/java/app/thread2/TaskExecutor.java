/*
 * Process-wide thread pool for background work, created lazily on the first getInstance call.
 * Tasks go in through submit and run on threads named tws-1, tws-2 and so on.
 */
package app.thread2;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private static volatile TaskExecutor instance = null;
    private ThreadPoolExecutor executor;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private TaskExecutor() {
        // Core and maximum sizes both equal the CPU count, and the queue is unbounded, so the pool
        // never grows past that count; extra tasks wait in the queue.
        executor = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new ThreadFactory() {

            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "tws-" + threadCounter.getAndIncrement());
                if (thread.getPriority() != Thread.NORM_PRIORITY) {
                    thread.setPriority(Thread.NORM_PRIORITY);
                }
                return thread;
            }
        });
        // Lets even core threads exit after 60 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        // Double-checked locking. Because instance is volatile, other threads see the executor
        // only after it is fully built.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
