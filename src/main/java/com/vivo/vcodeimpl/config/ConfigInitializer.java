/*
 * Caches the application meta-data once and answers host lookups from it; initConfig must run
 * first, or every lookup returns its default.
 */
package com.vivo.vcodeimpl.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's report host settings: application meta-data whose key names a host replaces
 * that host's default.
 */
public final class ConfigInitializer {
    private static final ConfigInitializer INSTANCE = new ConfigInitializer();
    private volatile Bundle mMetaData;

    private ConfigInitializer() {
    }

    public static ConfigInitializer getInstance() {
        return INSTANCE;
    }

    public void initConfig(Context context, boolean force) {
        if (mMetaData != null && !force) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data becomes an empty bundle, so the cache counts as loaded and later
            // non-forced calls return early.
            mMetaData = info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            mMetaData = new Bundle();
        }
    }

    /** The host set under the key, else the default one. */
    public String getUrlConfig(String key, String defaultHost, String owner) {
        // The volatile field is read once into a local so one lookup sees one bundle.
        Bundle metaData = mMetaData;
        String host = metaData == null ? null : metaData.getString(key);
        // getString gives null for a value that is not text, so such a value, like an absent or
        // empty one, falls back to the default.
        return host == null || host.isEmpty() ? defaultHost : host;
    }
}
