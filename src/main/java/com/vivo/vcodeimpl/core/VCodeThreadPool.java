/*
 * Shared background executor for SDK work, exposed as a lazily created singleton. submit hands
 * each task to one static ThreadPoolExecutor backed by an unbounded queue. It reports to
 * QualityEventReporter when the waiting backlog reaches MAX_THREAD_COUNT.
 */
package com.vivo.vcodeimpl.core;

import com.vivo.vcodeimpl.event.quality.QualityEventReporter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工作线程池
 */
public class VCodeThreadPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Caps the pool at 2 core threads: with 8 CPUs this is min(2, min(7, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.min(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2;
    private static final BlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<>();
    private static final int MAX_THREAD_COUNT = 100;
    private static final int KEEP_ALIVE_SECONDS = 2 * 60;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "VCodeThreadPool#" + threadNumber.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    private final static Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, QUEUE, THREAD_FACTORY);
        // Core threads also exit after 120 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, made thread-safe by
         * class initialization.
         */
        private static final VCodeThreadPool INSTANCE = new VCodeThreadPool();
    }

    public static VCodeThreadPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void submit(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
        // The check runs after queuing, so the task is still accepted. While 100 or more tasks are
        // waiting, each further submit reports a queue-full event for the current module.
        if (MAX_THREAD_COUNT <= QUEUE.size()) {
            QualityEventReporter.getInstance().reportQueueFull(ModuleRegistry.getCurrentModuleId());
        }
    }

    private VCodeThreadPool() {
    }
}
