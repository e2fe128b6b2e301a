/*
 * Answers direct boot questions straight from platform calls, with every method static and no
 * state kept. The user-unlock query and the device-protected storage context exist only from API
 * 24 on, so callers check isDirectBootSupported before using the others.
 */
package com.vivo.vcode.fbe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.UserManager;

/**
 * Direct boot (file-based encryption) facts for DirectBootCompat: whether the system has it,
 * whether the user has unlocked, whether the app runs before unlock (a directBootAware
 * service), and the device-protected storage context.
 */
final class ConsoleMessageAdapter {
    private ConsoleMessageAdapter() {
    }

    static boolean isDirectBootSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    static boolean isUserUnlocked(Context context) {
        UserManager um = context.getSystemService(UserManager.class);
        // A missing UserManager counts as unlocked, which sends the caller to normal storage.
        return um == null || um.isUserUnlocked();
    }

    static boolean shouldUseDirectBoot(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            // True as soon as one declared service is directBootAware; no services at all, or the
            // own package not being found, gives false.
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (service.directBootAware) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    static Context getDirectBootContext(Context context) {
        return context.createDeviceProtectedStorageContext();
    }
}
