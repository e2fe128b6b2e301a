/*
 * Runs every submitted task on one shared pool of two daemon threads named "vcode-http", so a
 * third concurrent request waits in the pool's unbounded queue, and pending work never keeps the
 * process alive.
 */
package com.vivo.vcodeimpl.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads on which the SDK's HTTP requests run.
 */
public final class RequestExecutor {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "vcode-http");
        thread.setDaemon(true);
        return thread;
    });

    private RequestExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
