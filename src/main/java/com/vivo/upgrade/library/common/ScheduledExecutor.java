/*
 * Runs background tasks on one shared pool of two threads, either at once or after a fixed
 * 30-second delay; core threads also time out after 60 idle seconds, so an unused pool holds no
 * threads.
 */
package com.vivo.upgrade.library.common;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ScheduledExecutor {
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

    static {
        executor.setMaximumPoolSize(2);
        executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    public static Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    public static Future<?> submitDelayed(Runnable runnable) {
        return executor.schedule(runnable, 30, TimeUnit.SECONDS);
    }
}
