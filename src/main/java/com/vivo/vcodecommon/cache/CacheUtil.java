/*
 * Builds cache file paths under a fixed subfolder of the files folder, creating that folder on
 * demand; the file itself is not created.
 */
package com.vivo.vcodecommon.cache;

import android.content.Context;

import java.io.File;

/**
 * Files of the SDK's caches, under the app's files folder (or its device-protected storage when
 * asked).
 */
public final class CacheUtil {
    private static final String DIR = "vcode_cache";

    private CacheUtil() {
    }

    public static File getFile(Context context, String name, boolean deviceProtected) {
        // Device-protected storage needs API 24; e.g. name a.json gives
        // <filesDir>/vcode_cache/a.json inside that storage.
        Context base = deviceProtected ? context.createDeviceProtectedStorageContext() : context;
        File dir = new File(base.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
