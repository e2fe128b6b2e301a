/*
 * Hands out a single Handler that is created lazily on a thread named "background_handler".
 * Because every caller shares one handler and its queue, posted tasks run one at a time in the
 * order they were posted.
 */
package worker;

import android.os.Handler;

import app.thread.BackgroundHandlerThread;

/**
 * One handler on a shared background thread, started on first use.
 */
public final class BackgroundHandler {
    private static Handler handler;

    private BackgroundHandler() {
    }

    /**
     * Synchronized, so concurrent first calls start exactly one thread. That thread is never quit.
     */
    public static synchronized Handler get() {
        if (handler == null) {
            BackgroundHandlerThread thread = new BackgroundHandlerThread("background_handler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
