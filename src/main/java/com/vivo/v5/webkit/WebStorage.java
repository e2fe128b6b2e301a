/*
 * Provides a lazily created, process-wide WebStorage whose methods delegate to an engine storage
 * object reached through the shared adapter handle in ChromiumAdapters. The first getInstance call
 * builds the instance. The constructor loads the adapter if needed, calls its static getInstance
 * and keeps the result, wrapped by ProxyFactory when it is not already an IWebStorage. The public
 * operations forward to that object and do nothing while it is null.
 */
package com.vivo.v5.webkit;

import android.webkit.ValueCallback;

import androidx.annotation.Keep;

import com.vivo.v5.interfaces.IWebStorage;

import proxy.ProxyFactory;

import java.util.Map;

@Keep
public class WebStorage {
    @Keep
    public static interface QuotaUpdater {
        public void updateQuota(long quota);
    }
    
    private static WebStorage sWebStorage;
    /**
     * Static and set in the constructor, without checking V5Loader.useV5(); every instance method
     * delegates through it.
     */
    private static IWebStorage sVivoWebStorage;
    
    private WebStorage() {
        if(ChromiumAdapters.webStorageAdapter == null) {
            ChromiumAdapters.webStorageAdapter = ChromiumAdapters.loadAdapter("WebStorageAdapter");
        }
        
        Object obj = ChromiumAdapters.webStorageAdapter.method("getInstance").invokeTarget();
        if(obj != null && (obj instanceof IWebStorage)) {
            sVivoWebStorage = (IWebStorage)obj;
        } else {
            sVivoWebStorage = ProxyFactory.createProxy(IWebStorage.class, obj);
        }
    }

    /**
     * Builds the instance on the first call only; later calls return that same object.
     */
    public static WebStorage getInstance() {
        if(sWebStorage == null) {
            sWebStorage = new WebStorage();
        }
        
        return sWebStorage;
    }

    @Keep
    public static class Origin {
        private String mOrigin = null;
        private long mQuota = 0;
        private long mUsage = 0;
        
        protected Origin(String origin, long quota, long usage) {
            mOrigin = origin;
            mQuota = quota;
            mUsage = usage;
        }
        
        protected Origin(String origin, long quota) {
            mOrigin = origin;
            mQuota = quota;
        }
        
        protected Origin(String origin) {
            mOrigin = origin;
        }
        
        public String getOrigin() {
            return mOrigin;
        }
        
        public long getQuota() {
            return mQuota;
        }
        
        public long getUsage() {
            return mUsage;
        }
    }
    
    public void deleteAllData() {
        if(sVivoWebStorage != null) {
            sVivoWebStorage.deleteAllData();
        }
    }

    public void deleteOrigin(String origin) {
        if(sVivoWebStorage != null) {
            sVivoWebStorage.deleteOrigin(origin);
        }
    }

    /**
     * With no engine storage object the callback is never invoked, so callers waiting on it get no
     * result.
     */
    public void getOrigins(ValueCallback<Map> callback) {
        if(sVivoWebStorage != null) {
            sVivoWebStorage.getOrigins(callback);
        }
    }

    public void getQuotaForOrigin(String origin, ValueCallback<Long> callback) {
        if(sVivoWebStorage != null) {
            sVivoWebStorage.getQuotaForOrigin(origin, callback);
        }
    }

    public void getUsageForOrigin(String origin, ValueCallback<Long> callback) {
        if(sVivoWebStorage != null) {
            sVivoWebStorage.getUsageForOrigin(origin, callback);
        }
    }

    public void setQuotaForOrigin(String origin, long quota) {
        if(sVivoWebStorage != null) {
            sVivoWebStorage.setQuotaForOrigin(origin, quota);
        }
    }
}
