/*
 * Owns one HandlerThread, started lazily by getLooper and started again once it is no longer
 * alive. Callers keep their own Handler and use isHandlerStale and recreateHandler to move it onto
 * the current looper.
 */
package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The background looper on which the reporters and the config manager post their delayed work;
 * a handler whose thread has died is made again on a fresh thread.
 */
public final class HandlerManager {
    private static final HandlerManager INSTANCE = new HandlerManager();
    private HandlerThread mThread;

    private HandlerManager() {
    }

    public static HandlerManager getInstance() {
        return INSTANCE;
    }

    public synchronized Looper getLooper() {
        // The method is synchronized so two callers never start two threads.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread("vcode-handler");
            mThread.start();
        }
        return mThread.getLooper();
    }

    /** True when the handler is missing or runs on a looper that is no longer the live one. */
    public boolean isHandlerStale(Handler handler) {
        // The getLooper call here can itself start a new thread, after which any older handler
        // reads as stale.
        return handler == null || handler.getLooper() != getLooper();
    }

    public Handler recreateHandler(Handler old) {
        if (old != null) {
            // Drops every pending message of the old handler, so work posted to it never runs.
            old.removeCallbacksAndMessages(null);
        }
        return new Handler(getLooper());
    }
}
