package com.vivo.vipc.internal.livedata;

import android.content.Context;

/**
 * A consumer of one producer package's LiveData: LiveDataManager hands it what that package
 * produces (onNotify) and the answers to its fetches (onFetchResult).
 */
public abstract class BaseLiveDataManager {
    protected final String mTag;
    protected final Context mContext;
    private final String mPackageName;

    protected BaseLiveDataManager(String tag, Context context, String packageName) {
        mTag = tag;
        mContext = context;
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    protected abstract void onNotify(LiveDataImpl liveData);

    protected abstract void onFetchResult(LiveDataImpl liveData);
}
