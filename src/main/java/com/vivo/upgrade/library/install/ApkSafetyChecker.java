/*
 * Decides whether a downloaded apk may be installed by comparing it with the running app through
 * PackageManager.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.log.Logger;

import java.io.File;
import java.util.Arrays;

/**
 * An apk is safe to install when it is this app's own package, signed with this app's signatures.
 */
public final class ApkSafetyChecker {
    private ApkSafetyChecker() {
    }

    public static boolean isApkSafe(Context context, String apkPath) {
        // Cheap checks come first: a missing context, an empty path, or a path that is not a
        // regular file fails without touching PackageManager.
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // An unparsable archive yields null. A different package name fails at once, so
            // signatures are compared only for this app's own package.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            Signature[] apk = archive.signatures;
            // Arrays.equals matches element by element in order, so both sets must have the same
            // length and order; an empty own set never passes.
            return own != null && apk != null && own.length > 0 && Arrays.equals(own, apk);
        } catch (Exception e) {
            Logger.error("ApkSafetyChecker", "isApkSafe: " + e.getMessage());
            return false;
        }
    }
}
