/*
 * Holds one HandlerThread for the whole process, started once, whose looper handlers can post work
 * to.
 */
package com.vivo.vcodeimpl.event;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The looper on which the SDK's own events (durations, crashes, job completion) are handled, one
 * at a time.
 */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final HandlerThread mThread;

    private EventDispatcher() {
        // Started in the constructor, so the thread runs from class initialization on and is never
        // quit here.
        mThread = new HandlerThread("vcode-event");
        mThread.start();
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public Looper getLooper() {
        // HandlerThread.getLooper waits until the thread has prepared its looper, so callers never
        // get a looper that is not ready.
        return mThread.getLooper();
    }
}
