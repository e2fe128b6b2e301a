/*
 * One shared instance that, once registered with the application, keeps the class name of the last
 * resumed activity; only the resume callback does any work.
 */
package com.vivo.vcode.impl.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows which screen of the app is in front, for the "page" param of public events.
 */
public final class PageTracker implements Application.ActivityLifecycleCallbacks {
    private static final PageTracker INSTANCE = new PageTracker();
    /**
     * Starts empty and is never cleared, so after a pause or a move to the background it still
     * names the last resumed activity.
     */
    private volatile String mCurrentPage = "";
    private String mModuleId;
    private boolean mRegistered;

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Each call replaces the module id, but the callbacks are registered once only, so a later
     * call with another application does not register on it.
     */
    public synchronized void init(Application application, String moduleId) {
        mModuleId = moduleId;
        if (!mRegistered) {
            application.registerActivityLifecycleCallbacks(this);
            mRegistered = true;
        }
    }

    public String getCurrentPage() {
        return mCurrentPage;
    }

    public String getModuleId() {
        return mModuleId;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The full class name with its package, e.g. com.example.MainActivity, is stored.
        mCurrentPage = activity.getClass().getName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
