/*
 * Keeps one process-wide consumer manager that owns a background "vipc-consumer" HandlerThread.
 * Other consumer code posts work to its Handler, for example BaseLiveDataManager's fetch timeouts.
 * getInstance creates the manager from the first non-null context it is given, and
 * createAndBindCard hands card creation to vipc.consumer.ConsumerManager using the stored context.
 */
package com.vivo.vipc.consumer.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;

import com.vivo.vipc.livedata.LiveData;

/**
 * The consumer side of this process: the thread its channels handle producer changes on, and the
 * card views LiveData is shown in.
 */
public final class ConsumerManager {
    private static volatile ConsumerManager sInstance;
    private final Handler mWorkHandler;

    private final Context mContext;

    private ConsumerManager(Context context) {
        // Keeps the application context when there is one, so the process-wide instance never
        // holds on to an Activity passed as the first context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HandlerThread thread = new HandlerThread("vipc-consumer");
        // Started before getLooper is called, because getLooper returns null for a thread that has
        // not been started.
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
    }

    /**
     * Null until a context has been given.
     */
    public static ConsumerManager getInstance(Context context) {
        // Double-checked locking on the volatile field: the first call with a non-null context
        // creates the instance. A null context before then returns null; after then, the context
        // argument is ignored.
        if (sInstance == null && context != null) {
            synchronized (ConsumerManager.class) {
                if (sInstance == null) {
                    sInstance = new ConsumerManager(context);
                }
            }
        }
        return sInstance;
    }

    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    /**
     * Shows the LiveData in a card of the process's card API.
     */
    public NuwaView createAndBindCard(Context context, ViewGroup container, LiveData data) {
        return vipc.consumer.ConsumerManager.getInstance(mContext).getConsumer().createLiveDataCard(context, container, data);
    }
}
