package com.vivo.v5.interfaces;

import android.webkit.ValueCallback;
import java.util.Map;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the web storage of origins.
 */
public interface IWebStorage {
    interface QuotaUpdater {
        void updateQuota(long quota);
    }

    void deleteAllData();

    void deleteOrigin(String origin);

    void getOrigins(ValueCallback<Map> callback);

    void getQuotaForOrigin(String origin, ValueCallback<Long> callback);

    void getUsageForOrigin(String origin, ValueCallback<Long> callback);

    void setQuotaForOrigin(String origin, long quota);
}
