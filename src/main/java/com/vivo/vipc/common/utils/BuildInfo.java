/*
 * Static helpers that read device build fields from android.os.Build, and read the calling app's
 * package name, version code and version name from the Context and PackageManager. Only
 * getPackageName consults the static sOverridePkgName. setOverridePkgName stores nothing, so that
 * field keeps its initial null here.
 */
package com.vivo.vipc.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.pririrex.sdk.VipcLog;

/**
 * 系统配置信息相关方法
 */
public class BuildInfo {

    private static final String TAG = "BuildInfo";
    private static final int MAX_FINGERPRINT_LENGTH = 128;

    private static String sOverridePkgName = null;

    private BuildInfo() {

    }

    public static String getAndroidBuildFingerprint() {
        final String buildFingerprint = Build.FINGERPRINT;
        // Truncates to at most 128 characters: a 200-character fingerprint yields its first 128,
        // while a shorter one is returned whole.
        return buildFingerprint.substring(0, Math.min(buildFingerprint.length(),
                MAX_FINGERPRINT_LENGTH));
    }

    //获取 build id
    public static String getAndroidBuildId() {
        return Build.ID;
    }

    //获取 brand
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getBuildType() {
        return Build.TYPE;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getPackageName(Context ctx) {
        // The override is used only when it is non-empty; otherwise the name comes from the
        // context.
        if (!TextUtils.isEmpty(sOverridePkgName)) {
            VipcLog.logDebug(TAG, "getPackageName: use overridePkgName=" + sOverridePkgName);
            return sOverridePkgName;
        }
        String packageName = null;
        try {
            if (ctx != null) {
                packageName = ctx.getPackageName();
            }
        } catch (Exception e) {
            VipcLog.logWarningWithThrowable(TAG, "getPackageName() fail!", e);
        }
        // A null context or a failed lookup ends here, so the method returns "" instead of null.
        if (packageName == null) {
            packageName = "";
        }
        VipcLog.logDebug(TAG, "getPackageName: result=" + packageName + " ,isDebug : false");
        return packageName;
    }

    public static int getPackageVersionCode(Context ctx) {
        // -1 is returned when the package is not found; a null ctx throws NullPointerException,
        // since only NameNotFoundException is caught.
        int packageVersionCode = -1;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            packageVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VipcLog.logDebugWithThrowable(TAG, "fail to fetch pkg version code",e);
        }
        VipcLog.logDebug(TAG, "getPackageVersionCode: result=" + packageVersionCode);
        return packageVersionCode;
    }

    public static String getPackageVersionName(Context ctx) {
        // Returns null both when the lookup fails and when the package declares no version name.
        String packageVersionName = null;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            packageVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VipcLog.logDebugWithThrowable(TAG, "fail to fetch pkg version name",e);
        }
        VipcLog.logDebug(TAG, "getPackageVersionName: result=" + packageVersionName);
        return packageVersionName;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAtLeastO() {
        // True from API 26 (O) upward.
        return getSdkInt() >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastOMR1() {
        return getSdkInt() >= Build.VERSION_CODES.O_MR1;
    }

    public static boolean isDebugAndroid() {
        final String buildType = Build.TYPE;
        // This returns true on eng and userdebug builds.
        return "eng".equals(buildType) || "userdebug".equals(buildType);
    }

    public static boolean isGreaterThanN() {
        // Strictly greater: API 24 (N) gives false, while 25 (N_MR1) and later give true.
        return getSdkInt() > Build.VERSION_CODES.N;
    }

    public static void setOverridePkgName(String aPkgName) {
        // Only logs the argument; sOverridePkgName is left unchanged.
        VipcLog.logDebug(TAG, "setOverridePkgName ignore "+"overridePkgName=" + aPkgName);
    }
}
