/*
 * Holds the core's cookie sync manager, made once by reflection on the adapter and then reused.
 */
package com.vivo.v5.webkit;

import android.content.Context;

/**
 * Writes the V5 core's cookies to storage, through the core's CookieSyncManagerAdapter.
 * createInstance must run before getInstance.
 */
public final class CookieSyncManager {
    private static CookieSyncManager sInstance;
    private final Object core;

    private CookieSyncManager(Object core) {
        this.core = core;
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * own context.
     */
    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager(ChromiumAdapters.getCookieSyncManagerAdapter()
                    .method("createInstance", Context.class).invokeTarget(context));
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException instead of returning null when createInstance has not run.
     */
    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return sInstance;
    }

    /**
     * Looks up and invokes the core's sync method on every call.
     */
    public void sync() {
        app.reflect.Reflector.ReflectorWithError.forObject(core).method("sync").invoke(core);
    }
}
