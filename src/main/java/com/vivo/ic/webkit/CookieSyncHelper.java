/*
 * Wraps cookie syncing and uses the V5 CookieSyncManager or the platform one, chosen on each call
 * by V5LoaderHelper.isV5Enabled(). create has to run before sync2, because it sets up the chosen
 * manager's instance that sync2 fetches with getInstance. create returns the single, eagerly built
 * helper.
 */
package com.vivo.ic.webkit;

import android.content.Context;

import com.vivo.v5.webkit.CookieSyncManager;

import webview.V5LoaderHelper;

public class CookieSyncHelper
{
    private static CookieSyncHelper instance;
    
    static {
        CookieSyncHelper.instance = new CookieSyncHelper();
    }
    
    private CookieSyncHelper() {
    }
    
    public static CookieSyncHelper create(final Context context) {
        if (V5LoaderHelper.isV5Enabled()) {
            CookieSyncManager.createInstance(context);
        }
        else {
            android.webkit.CookieSyncManager.createInstance(context);
        }
        return getInstance();
    }
    
    public static CookieSyncHelper getInstance() {
        return CookieSyncHelper.instance;
    }
    
    public void sync2() {
        if (V5LoaderHelper.isV5Enabled()) {
            CookieSyncManager.getInstance().sync();
        }
        else {
            android.webkit.CookieSyncManager.getInstance().sync();
        }
    }
}
