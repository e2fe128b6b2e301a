/*
 * Runs every task on one shared worker thread, one at a time in the order given, so tasks never
 * overlap.
 */
package com.vivo.vcode.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background thread that runs the public API's work in the order it was given.
 */
public final class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();
    /**
     * A daemon thread, so it never keeps the JVM from exiting; the name marks it in thread dumps.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "vcode-dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    /**
     * Same as execute; a task that throws here ends the worker and the executor starts a new
     * thread for the next one, while submit keeps the failure in its Future.
     */
    public void post(Runnable task) {
        mExecutor.execute(task);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return mExecutor.submit(task);
    }
}
