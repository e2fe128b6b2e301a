/*
 * Lets a consumer fetch and follow one schema of one producer package's LiveData. fetchData stores
 * the listener under a new fetch id and sends the request as an update on the producer's provider.
 * If no producer accepts it, the fetch fails at once; otherwise a timeout is armed on
 * ConsumerManager's work thread. The answer, the timeout and the immediate failure each remove the
 * pending entry, and only the first of them reaches the listener. Change notices from onNotify go
 * to every ChangedListener whose schema matches. destroy unregisters the consumer and drops its
 * listeners and pending fetches.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.livedata.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.pririrex.sdk.VipcLog;

/**
 * A consumer of one schema of one producer package. It fetches that schema's LiveData from the
 * producer's provider ("fetchlive_data"); LiveDataManager hands it the answers (onFetchResult)
 * and the producer's later changes (onNotify).
 */
public abstract class BaseLiveDataManager {
    /**
     * Shared by all managers and seeded with the current time in milliseconds; incrementAndGet
     * gives each fetch in the process a distinct id, and onFetchResult matches answers by the
     * fetchId the LiveDataImpl carries.
     */
    private static final AtomicLong sFetchIds = new AtomicLong(System.currentTimeMillis());
    protected final String mTag;
    protected final Context mContext;
    private final String mPackageName;
    private final List<LiveData.ChangedListener> mChangedListeners = new ArrayList<>();
    /**
     * A concurrent map because entries are added on the fetching thread and removed, among others,
     * by the timeout running on the work thread.
     */
    private final Map<Long, LiveData.GetListener> mPendingFetches = new ConcurrentHashMap<>();

    /**
     * tag is the schema this consumer reads.
     */
    protected BaseLiveDataManager(String tag, Context context, String packageName) {
        mTag = tag;
        mContext = context;
        mPackageName = packageName;
        LiveDataManager.getInstance().registerConsumer(context, this);
    }

    public String getPackageName() {
        return mPackageName;
    }

    protected void addListener(LiveData.ChangedListener listener) {
        synchronized (mChangedListeners) {
            // Null and duplicate listeners are ignored, so each listener hears a change once.
            if (listener != null && !mChangedListeners.contains(listener)) {
                mChangedListeners.add(listener);
            }
        }
    }

    protected void removeListener(LiveData.ChangedListener listener) {
        synchronized (mChangedListeners) {
            mChangedListeners.remove(listener);
        }
    }

    /**
     * Asks the producer for the LiveData of cmd; the listener gets it, or a failure after timeout ms.
     */
    public void fetchData(int cmd, ContentValues params, long timeout, final LiveData.GetListener listener) {
        final long fetchId = sFetchIds.incrementAndGet();
        if (listener != null) {
            // Without a listener nothing is tracked, but the request is still sent and any answer
            // or failure is dropped.
            mPendingFetches.put(fetchId, listener);
        }
        Uri uri = Uri.parse("content://" + mPackageName + ".vipc/fetchlive_data").buildUpon()
                .appendQueryParameter("bizId", mTag)
                .appendQueryParameter("cmd", String.valueOf(cmd))
                .appendQueryParameter("fromPkgName", LiveDataManager.getInstance().getPackageName(mContext))
                .appendQueryParameter("fetchId", String.valueOf(fetchId))
                .build();
        int result = 0;
        ContentProviderClient client = null;
        try {
            // An unstable client means a crash of the producer's process does not take this
            // process down; the client is released in finally on every path.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                // Sends params, or an empty set if null, with no selection; a positive row count
                // is taken as the producer accepting the fetch.
                result = client.update(uri, params != null ? params : new ContentValues(), null, null);
            }
        } catch (Exception e) {
            VipcLog.logWarning(mTag, "fetchData: " + e);
        } finally {
            if (client != null) {
                client.release();
            }
        }
        // A missing client, an exception, or a count of 0 or less all fail the fetch at once with
        // ERROR_FIND_PROCUDER_FAIL, and no timeout is armed.
        if (result <= 0) {
            failFetch(fetchId, LiveData.ErrorCode.ERROR_FIND_PROCUDER_FAIL, "no producer for " + mTag);
            return;
        }
        Handler handler = ConsumerManager.getInstance(mContext).getWorkHandler();
        // The timeout fires even after an answer; by then onFetchResult has removed the entry, so
        // failFetch finds no listener and does nothing. Handler treats a negative delay as 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                failFetch(fetchId, LiveData.ErrorCode.ERROR_C_TIME_OUT, "fetch timeout");
            }
        }, timeout);
    }

    public void requestLiveData(int cmd, ContentValues params, long timeout, LiveData.GetListener listener) {
        fetchData(cmd, params, timeout, listener);
    }

    private void failFetch(long fetchId, int code, String msg) {
        // Removing the entry makes the failure one-shot; a later answer for the same id finds
        // nothing.
        LiveData.GetListener listener = mPendingFetches.remove(fetchId);
        if (listener != null) {
            listener.onGet(false, LiveData.obtain(code, msg));
        }
    }

    protected void onFetchResult(LiveDataImpl liveData) {
        LiveData.GetListener listener = mPendingFetches.remove(liveData.fetchId);
        if (listener != null) {
            // success is true only for ErrorCode.SUCCESS; the LiveDataImpl is passed either way,
            // carrying its own error code.
            listener.onGet(liveData.getErrorCode() == LiveData.ErrorCode.SUCCESS, liveData);
        }
    }

    protected void onNotify(LiveDataImpl liveData) {
        // A null tag accepts every schema; otherwise notices for other schemas are dropped.
        if (mTag != null && !mTag.equals(liveData.getSchema())) {
            return;
        }
        LiveData.ChangedListener[] listeners;
        synchronized (mChangedListeners) {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners during the callback without a ConcurrentModificationException.
            listeners = mChangedListeners.toArray(new LiveData.ChangedListener[0]);
        }
        for (LiveData.ChangedListener listener : listeners) {
            listener.onChanged(liveData.getCmd(), liveData);
        }
    }

    public void destroy() {
        LiveDataManager.getInstance().unregisterConsumer(this);
        synchronized (mChangedListeners) {
            mChangedListeners.clear();
        }
        // Pending fetches are dropped without a callback; their armed timeouts later find no
        // entry.
        mPendingFetches.clear();
    }

    public void dispose() {
        destroy();
    }
}
