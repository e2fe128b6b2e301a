/*
 * Provides the bus's default executors through one lazily created, process-wide instance. io() is
 * a single worker thread that runs tasks one at a time in submission order. calculate() is a
 * cached pool that adds threads for concurrent tasks and reuses idle ones.
 */
package com.vivo.vipc.databus.utils;

import com.vivo.vipc.databus.interfaces.Scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The default scheduler: one thread for io work, so a subscriber's notifications reach it in the
 * order they were sent; a cached pool for timeout watches.
 */
public class Schedulers implements Scheduler {
    private static volatile Schedulers sInstance;
    private final ExecutorService mIo = Executors.newSingleThreadExecutor();
    private final ExecutorService mCalculate = Executors.newCachedThreadPool();

    private Schedulers() {
    }

    /**
     * Double-checked locking on the volatile field, so only one pair of executors is ever created.
     */
    public static Schedulers getInstance() {
        if (sInstance == null) {
            synchronized (Schedulers.class) {
                if (sInstance == null) {
                    sInstance = new Schedulers();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Executor io() {
        return mIo;
    }

    @Override
    public Executor calculate() {
        return mCalculate;
    }
}
