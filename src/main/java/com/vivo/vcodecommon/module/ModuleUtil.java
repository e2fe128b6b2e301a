/*
 * Reads the module id from the app manifest's application meta-data; a null context, a missing
 * package, no meta-data or no such key each give null.
 */
package com.vivo.vcodecommon.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's own module id, declared in its manifest as application meta-data
 * {@link #META_MODULE_ID}.
 */
public final class ModuleUtil {
    public static final String META_MODULE_ID = "vcode_module_id";

    private ModuleUtil() {
    }

    public static String getMyModuleId(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // get rather than getString, so a value the manifest stores as a number, e.g. 123,
            // still comes back as the text 123.
            Object value = meta == null ? null : meta.get(META_MODULE_ID);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
