/*
 * Runs tasks at once on its own pool of two threads, separate from the ScheduledExecutor pool;
 * idle threads, core ones included, end after 60 seconds.
 */
package com.vivo.upgrade.library.common;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public final class SimpleExecutor {
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

    static {
        executor.setMaximumPoolSize(2);
        executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    public static Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
