/*
 * Holds one consumer fetch as the provider received it. The identity fields are fixed at create,
 * cancel and release drop the params, and start, cancel and release each overwrite the state in
 * whatever order they are called.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;

/**
 * A consumer's fetch of a producer's LiveData, as the provider received it.
 */
public class LiveDataRequest {
    public final long fetchId;
    public final String schema;
    public final int cmd;
    public final String fetchFromPkgName;
    public ContentValues params;
    /**
     * Volatile so that toString on another thread prints the last state written; it stays 0 until
     * start is called.
     */
    private volatile int mState;

    private LiveDataRequest(long fetchId, String schema, int cmd, String fetchFromPkgName, ContentValues params) {
        this.fetchId = fetchId;
        this.schema = schema;
        this.cmd = cmd;
        this.fetchFromPkgName = fetchFromPkgName;
        this.params = params;
    }

    public static LiveDataRequest create(long fetchId, String schema, int cmd, String fetchFromPkgName, ContentValues params) {
        return new LiveDataRequest(fetchId, schema, cmd, fetchFromPkgName, params);
    }

    /**
     * 1 started, 2 cancelled, 3 released once its answer is stored.
     */
    public void start() {
        mState = 1;
    }

    public void cancel() {
        mState = 2;
        // Clearing params leaves only the identity fields, so code that reads params after a
        // cancel gets null.
        params = null;
    }

    public void release() {
        mState = 3;
        params = null;
    }

    @Override
    public String toString() {
        return "LiveDataRequest{fetchId=" + fetchId + ", schema=" + schema + ", cmd=" + cmd + ", from=" + fetchFromPkgName
                + ", state=" + mState + "}";
    }
}
