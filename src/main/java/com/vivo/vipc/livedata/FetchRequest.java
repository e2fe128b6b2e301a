/*
 * Carries a consumer's fetch of one schema's command, with its params and timeout, all set once in
 * the constructor.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;

/**
 * A consumer's request for one command's LiveData of a producer's schema.
 */
public class FetchRequest {
    private final String mSchema;
    private final int mCmd;
    /**
     * The caller's ContentValues is kept as given, not copied, so later edits to it show through
     * getParmas.
     */
    private final ContentValues mParams;
    private final long mFetchTimeout;

    public FetchRequest(String schema, int cmd, ContentValues params, long fetchTimeout) {
        mSchema = schema;
        mCmd = cmd;
        mParams = params;
        mFetchTimeout = fetchTimeout;
    }

    public String getSchema() {
        return mSchema;
    }

    public int getCmd() {
        return mCmd;
    }

    public ContentValues getParmas() {
        return mParams;
    }

    public long getFetchTimeout() {
        return mFetchTimeout;
    }
}
