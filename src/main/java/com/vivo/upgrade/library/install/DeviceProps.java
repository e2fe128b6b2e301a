/*
 * Static device and environment checks for the upgrade flow. They read system properties through a
 * SystemProperties class loaded by reflection, and they query the package manager, build fields
 * and external storage. They also build the downloaded apk's path and verify its content. The
 * SystemProperties class is resolved once, when the class loads. Every property read goes through
 * getSystemProperty, which falls back to the caller's default on any failure. App type and
 * download path come from SdkConfig, so SdkConfig must be set up before the checks that use them.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.AppType;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.log.Logger;

import java.io.File;

public final class DeviceProps {
    /**
     * Stays null when the class is missing; getSystemProperty then hits a NullPointerException,
     * catches it and returns the default.
     */
    private static Class systemPropertiesClass = null;
    private static boolean mInitialized = false;

    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            systemPropertiesClass = null;
        }
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    public static boolean isOverseas() {
        // Only the exact lowercase value "yes" counts; a missing property yields "" and so false.
        boolean overseas = "yes".equals(getSystemProperty("ro.vivo.product.overseas", ""));
        Logger.info("ExtendUtil", "isOverSea : " + overseas);
        return overseas;
    }

    public static String getRegion() {
        String systemProperty = getSystemProperty("ro.product.country.region", "");
        // The first property wins when non-empty; otherwise the second property is returned, and
        // it may itself be "".
        return (systemProperty == null || systemProperty.isEmpty()) ? getSystemProperty("ro.product.customize.bbk", "") : systemProperty;
    }

    public static boolean isRestrictedRegion() {
        return "IN".equals(getRegion());
    }

    public static boolean isOpenVersion() {
        return AppType.DOMESTIC_OPEN.equals(SdkConfig.getAppType()) || AppType.EX_OPEN.equals(SdkConfig.getAppType());
    }

    /**
     * Checks read and write access on the root of the primary external storage directory.
     */
    public static boolean isTarget29ExternalStorageOk() {
        File file = new File(Environment.getExternalStorageDirectory().getPath());
        return file.canRead() && file.canWrite();
    }

    public static String getSystemProperty(String key, String defValue) {
        try {
            // Looks up get(String, String) on every call. Any reflection or invocation failure
            // returns defValue unchanged, which is null when the caller passes null.
            return (String) systemPropertiesClass.getMethod("get", String.class, String.class).invoke(null, new Object[]{key, defValue});
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getApkPath(Context context, String pkgName) {
        // With no configured download path there is no apk location, so "" is returned.
        if (TextUtils.isEmpty(SdkConfig.getDownloadPath())) {
            return "";
        }
        // The path is joined by plain concatenation, so the download path must end with a
        // separator. Example: path "/dl/", own package "a.b", pkgName "c.d" gives
        // "/dl/a.b_c.d.apk"; when pkgName is "a.b", it gives "/dl/a.b.apk".
        StringBuilder apkName = new StringBuilder(SdkConfig.getDownloadPath());
        if (context.getPackageName().equals(pkgName)) {
            apkName.append(context.getPackageName());
        } else {
            apkName.append(context.getPackageName()).append("_").append(pkgName);
        }
        return apkName.append(".apk").toString();
    }

    public static boolean verifyMd5(String filePath, String checksum) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(checksum)) {
            return false;
        } else if (!new File(filePath).exists()) {
            Logger.error("ExtendUtil", filePath + " not exists.");
            return false;
        } else if (checksum.equals(Sha256Utils.getFileSha256(filePath))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPackageConsistent(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            if (context == null) {
                return false;
            }
            try {
                // Any failure while parsing the archive, including a null result reaching the
                // packageName read, lands in the catch and yields false.
                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
                if (context.getPackageName() == null) {
                    return false;
                }
                if (context.getPackageName().equals(packageArchiveInfo.packageName)) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger.error("ExtendUtil", "parse package name error: " + e.getMessage());
                return false;
            }
        }
        // Reached for a null, empty or missing path.
        Logger.error("ExtendUtil", filePath + " not exists.");
        return false;
    }

    public static boolean isStorageReady(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // 0 is PackageManager.PERMISSION_GRANTED; holding either of the two install
            // permissions is enough for true.
            if (packageManager.checkPermission("android.permission.INSTALL_PACKAGES", context.getPackageName()) == 0) {
                return true;
            }
            if (packageManager.checkPermission("android.permission.INSTALL_SELF_UPDATES", context.getPackageName()) == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTestEnvironment() {
        // Enabled only when the property is exactly "1"; a missing property defaults to "0".
        return "1".equals(getSystemProperty("debug.upgrade.test", "0"));
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The device identity (IMEI) is only read on the maker's own devices.
     */
    public static boolean isSpecialDevice() {
        return !isVivoDevice();
    }

    /**
     * Whether the app store, whose install service installs the apk for an app that may not
     * install packages itself, is on the device.
     */
    public static boolean isAppStoreInstallSupported() {
        Context context = VivoUpgradeManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // the false case.
            context.getPackageManager().getPackageInfo("com.vivo.appstore", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
