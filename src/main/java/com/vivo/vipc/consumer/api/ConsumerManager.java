package com.vivo.vipc.consumer.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The consumer side of this process: the thread its channels handle producer changes on.
 */
public final class ConsumerManager {
    private static volatile ConsumerManager sInstance;
    private final Handler mWorkHandler;

    private ConsumerManager() {
        HandlerThread thread = new HandlerThread("vipc-consumer");
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
    }

    /**
     * Null until a context has been given.
     */
    public static ConsumerManager getInstance(Context context) {
        if (sInstance == null && context != null) {
            synchronized (ConsumerManager.class) {
                if (sInstance == null) {
                    sInstance = new ConsumerManager();
                }
            }
        }
        return sInstance;
    }

    public Handler getWorkHandler() {
        return mWorkHandler;
    }
}
