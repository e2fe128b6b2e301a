/*
 * Reads version facts from the package manager and foreground state from the activity manager; a
 * failed lookup gives a neutral value rather than an exception.
 */
package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Facts about the app's own package.
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0, since only the basic package fields are needed; null when the own package
            // cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string when the info or its version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the info is missing; the long code also carries the major version in its high 32
        // bits.
        return info == null ? 0L : info.getLongVersionCode();
    }

    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                // The first entry with this process's pid decides; only IMPORTANCE_FOREGROUND
                // counts, so a visible or service importance gives false, as does having no
                // matching entry.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
