/*
 * Stand-in for the ROM's process-protection SDK (com.sp.sdk), which cannot be had: it keeps the
 * protect records that an app hands in, in this process, once init has run.
 */
package com.sp.sdk;

import android.content.Context;

import com.sp.sdk.protect.SpProtectManager;

public final class SuperSdk {
    private static final SuperSdk sInstance = new SuperSdk();
    private final SpProtectManager mProtectManager = new SpProtectManager();

    private SuperSdk() {
    }

    public static SuperSdk getInstance() {
        return sInstance;
    }

    /**
     * Returns false for a null context; the protect manager then refuses records.
     */
    public boolean init(Context context) {
        mProtectManager.setReady(context != null);
        return context != null;
    }

    public SpProtectManager getProtectManager() {
        return mProtectManager;
    }
}
