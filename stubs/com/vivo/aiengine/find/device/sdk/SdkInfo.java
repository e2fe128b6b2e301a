/*
 * Stand-in for the find-device SDK of the system's AI engine (com.vivo.aiengine), which cannot be
 * had: which system package offers the scan service, and its version.
 */
package com.vivo.aiengine.find.device.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SdkInfo {
    private static final String CONNBASE = "com.vivo.connbase";
    private static final String AIENGINE = "com.vivo.aiengine";

    private SdkInfo() {
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean existConnbase(Context context) {
        return packageInfo(context, CONNBASE) != null;
    }

    /**
     * The version code of the package that offers the scan service, or -1 when neither is there.
     */
    public static int getScanServiceVersion(Context context) {
        PackageInfo info = packageInfo(context, existConnbase(context) ? CONNBASE : AIENGINE);
        return info != null ? info.versionCode : -1;
    }
}
