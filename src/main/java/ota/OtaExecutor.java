/*
 * Lazily creates one shared single-thread executor, so tasks handed out through getExecutor run
 * one at a time in the order they are submitted.
 */
package ota;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OtaExecutor {
    private static volatile OtaExecutor instance;
    private ExecutorService executor;

    private OtaExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static OtaExecutor getInstance() {
        if (instance == null) {
            synchronized (OtaExecutor.class) {
                // The second check under the lock stops two racing threads from each building an
                // instance, and volatile makes the finished instance visible to other threads.
                if (instance == null) {
                    instance = new OtaExecutor();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
