/*
 * Queries the package manager about the kernel app under a fixed package name: its package info,
 * metadata, core version and native library directory, plus launching its main activity. Package
 * info and metadata are kept in static fields after the first successful lookup. Every method
 * returns null, -1 or an empty string while CoreSdk has no context.
 */
package core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import app.util.WebLogger;

/**
 * 摇光内核应用帮助类。
 */
public final class SingularityAppHelper {

    /**
     * 缓存的PackageInfo，避免重复查询。
     */
    static PackageInfo packageInfo;

    /**
     * 缓存的 meta data.
     */
    static Bundle metaData;

    /**
     * 获取摇光内核应用的 meta data.
     *
     * @return 摇光内核应用元数据Bundle，获取失败返回null
     */
    public static Bundle getMetaData() {
        if (CoreSdk.getAppContext() == null) {
            return null;
        }
        // A failed lookup leaves the field null, so the next call queries again; once found, the
        // Bundle is kept for the life of the process.
        if (metaData == null) {
            try {
                metaData = CoreSdk.getAppContext().getPackageManager().getApplicationInfo(
                        "com.vivo.singularity", PackageManager.GET_META_DATA).metaData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    /**
     * 获取摇光内核版本号。
     *
     * @return 内核版本号，获取失败返回-1
     */
    public static long getCoreVersion() {
        if (CoreSdk.getAppContext() == null) {
            return -1;
        }
        Bundle metaData = getMetaData();
        if (metaData != null) {
            // Bundle.getInt returns the default when the value was stored as a long, so a -1 here
            // falls through to getLong; a long 1000, for example, is read on the second try.
            int coreVerInt = metaData.getInt("coreVer", -1);
            if (coreVerInt == -1) {
                return metaData.getLong("coreVer", -1);
            } else {
                return coreVerInt;
            }
        } else {
            return -1;
        }
    }

    /**
     * 获取摇光内核应用的native库目录。
     *
     * @return native库目录路径，获取失败返回空字符串
     */
    public static String getNativeLibraryDir() {
        if (CoreSdk.getAppContext() == null) {
            return "";
        }
        try {
            // Flags 0 give a context with the other package's application info without loading its
            // code.
            Context context = CoreSdk.getAppContext().createPackageContext(
                    "com.vivo.singularity", 0);
            return context.getApplicationInfo().nativeLibraryDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 启动摇光内核应用的主Activity。
     */
    public static void launchSingularityActivity() {
        if (CoreSdk.getAppContext() == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.singularity",
                    "com.vivo.singularity.MainActivity"));
            // NEW_TASK is needed because the start comes from the application context rather than
            // an activity; NO_HISTORY keeps the activity off the back stack once the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo resolveInfo =
                    CoreSdk.getAppContext().getPackageManager().resolveActivity(intent, 0);
            // Resolving first skips the start when the activity is absent, rather than relying on
            // the catch below.
            if (resolveInfo != null) {
                CoreSdk.getAppContext().startActivity(intent);
                WebLogger.debug("V5Apk", "start app local version code:"
                        + (getSingularityPackageInfo() != null ? getSingularityPackageInfo().versionName : "")
                        + ":" + (getSingularityPackageInfo() != null
                        ? getSingularityPackageInfo().versionCode : 0));
            } else {
                WebLogger.debug("V5Apk", " v5apk not exists!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取摇光内核应用的PackageInfo，优先使用缓存。
     *
     * @return PackageInfo，获取失败返回null
     */
    static PackageInfo getSingularityPackageInfo() {
        Context context = CoreSdk.getAppContext();
        if (context == null) {
            WebLogger.warn("V5Apk", "sdk global context is null!");
            return null;
        }

        // Once found, the cached info is returned for the rest of the process, even if the package
        // changes later.
        if (packageInfo != null) {
            return packageInfo;
        }

        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    "com.vivo.singularity", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }
}
