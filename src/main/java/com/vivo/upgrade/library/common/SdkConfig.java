/*
 * Holds process-wide upgrade settings in static fields: the app type, the download directory and
 * the flag that forces a path under shared external storage. initAppType picks one of the four
 * AppType values from the open flag and an overseas system property. getDownloadPath fills the
 * path lazily through initDownloadPath, which keeps any path already stored, so setDownloadPath or
 * setIsForceUseFileAuthority called before the first lookup decide the directory. isStorageOk only
 * reads the stored path and never fills it.
 */
package com.vivo.upgrade.library.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.FileUtils;

public class SdkConfig {
    private static final String TAG = "SdkConfig";
    private static AppType sAppType = AppType.DOMESTIC;
    private static String mDownloadPath = "";
    /**
     * 是否上报埋点
     */
    public static boolean sIsReportBuried = true;
    /**
     * 强制使用File文件协议
     */
    private static boolean sForceUseFileAuthority = false;

    public static AppType getAppType() {
        return sAppType;
    }

    public static String getDownloadPath() {
        initDownloadPath(VivoUpgradeManager.getInstance().getContext());
        // Turns a null left by setDownloadPath(null) into an empty string, so callers never
        // receive null.
        if (TextUtils.isEmpty(mDownloadPath)) {
            mDownloadPath = "";
        }
        return mDownloadPath;
    }

    public static void initAppType(boolean openType) {
        // Only the exact value "yes" counts as overseas; a missing property gives the empty
        // default and so a domestic type.
        boolean isEx = "yes".equals(DeviceProps.getSystemProperty("ro.vivo.product.overseas", ""));
        if (openType) {
            sAppType = isEx ? AppType.EX_OPEN : AppType.DOMESTIC_OPEN;
        } else {
            sAppType = isEx ? AppType.EX : AppType.DOMESTIC;
        }
    }

    public static void initDownloadPath(Context context) {
        try {
            if (!TextUtils.isEmpty(mDownloadPath)) {
                return;
            }
            // Up to API 23, or when forced, the path sits under the external storage root; later
            // versions use the app's private files directory, and a null context leaves the path
            // empty so the next call tries again.
            if (Build.VERSION.SDK_INT  <= Build.VERSION_CODES.M || sForceUseFileAuthority) {
                mDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Download/upgrade/";
            } else {
                if (context != null) {
                    mDownloadPath = context.getFilesDir() + "/Download/upgrade/";
                }
            }
        } catch (Exception e) {
            Logger.info("initDownloadPath", "initDownloadPath", e.getMessage());
        }
    }

    public static boolean isStorageOk() {
        if (FileUtils.isScopedStorage()) {
            return FileUtils.hasStorageAccess() && !TextUtils.isEmpty(mDownloadPath);
        } else {
            return !TextUtils.isEmpty(mDownloadPath);
        }
    }

    public static boolean issForceUseFileAuthority() {
        return sForceUseFileAuthority;
    }

    public static void setDownloadPath(String path) {
        mDownloadPath = path;
    }

    public static void setIsForceUseFileAuthority(boolean sIsForceUseFileAuthority) {
        Logger.info(TAG, "=============", "setIsForceUseFileAuthority :", sIsForceUseFileAuthority, "=============");
        SdkConfig.sForceUseFileAuthority = sIsForceUseFileAuthority;
        // Forcing overwrites any path already stored, while clearing the flag keeps the current
        // path.
        if (sForceUseFileAuthority) {
            try {
                mDownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Download/upgrade/";
            } catch (Exception e) {
                Logger.info(TAG, "setIsForceUseFileAuthority :", e.getMessage());
            }
        }
    }
}
