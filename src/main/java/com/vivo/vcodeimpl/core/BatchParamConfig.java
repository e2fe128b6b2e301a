/*
 * Groups events by a numeric batch key read from their params and releases a group once it reaches
 * the size set for that key. The sizes and the pending lists are guarded by the instance lock,
 * while sending happens after the lock is released, through ModuleUninstallHandler's dispatch
 * methods.
 */
package com.vivo.vcodeimpl.core;

import android.util.SparseIntArray;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Batched events: an event whose params carry {@link #BATCH_KEY} = k, for a key k that the app
 * set with setBatchParam(k, size), is held back until size events of that key have come, and
 * then they are all sent together.
 */
public final class BatchParamConfig {
    public static final String BATCH_KEY = "_vcode_batch";
    private static final BatchParamConfig INSTANCE = new BatchParamConfig();
    /**
     * Batch size per key; a key with no entry reads 0 and is not batched.
     */
    private final SparseIntArray mSizes = new SparseIntArray();
    /**
     * Events held back per key, in arrival order, until the key's size is reached.
     */
    private final Map<Integer, List<Object>> mPending = new java.util.HashMap<>();

    private BatchParamConfig() {
    }

    public static BatchParamConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setBatchParam(int key, int size) {
        mSizes.put(key, size);
    }

    public synchronized boolean isBatch(Map<String, String> params) {
        return keyOf(params) != null;
    }

    /**
     * Callers must hold the instance lock. A missing, non-numeric or unsized key gives null; e.g.
     * after setBatchParam(7, 3) the value "7" gives 7, and "x" gives null.
     */
    private Integer keyOf(Map<String, String> params) {
        if (params == null || !params.containsKey(BATCH_KEY)) {
            return null;
        }
        try {
            int key = Integer.parseInt(params.get(BATCH_KEY));
            return mSizes.get(key, 0) > 0 ? key : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void addBatchEvent(SingleEvent event) {
        add(event.getParams(), event);
    }

    public void addBatchEvent(DataEvent event) {
        add(event.getParams(), event);
    }

    public void addBatchEvent(TraceEvent event) {
        add(event.getParams(), event);
    }

    private void add(Map<String, String> params, Object event) {
        List<Object> full = null;
        synchronized (this) {
            Integer key = keyOf(params);
            // An event that is not batched is neither held nor sent here.
            if (key == null) {
                return;
            }
            List<Object> list = mPending.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mPending.put(key, list);
            }
            list.add(event);
            // With size 3 for key 7, the third event fills the list; it is removed from the map so
            // the next event starts a new list.
            if (list.size() >= mSizes.get(key)) {
                full = list;
                mPending.remove(key);
            }
        }
        // Sending outside the lock keeps a slow reporter from blocking other threads that add
        // events.
        if (full != null) {
            for (Object pending : full) {
                send(pending);
            }
        }
    }

    private void send(Object event) {
        ModuleUninstallHandler handler = ModuleUninstallHandler.getInstance();
        if (event instanceof SingleEvent) {
            handler.dispatch((SingleEvent) event);
        } else if (event instanceof DataEvent) {
            handler.dispatch((DataEvent) event);
        } else if (event instanceof TraceEvent) {
            // A trace is dispatched as a database entity built from the event; any other type is
            // ignored.
            handler.dispatch(EventReportManager.buildTraceEntity((TraceEvent) event));
        }
    }
}
