/*
 * Launches the system package installer for a downloaded apk. The file must exist, be non-empty
 * and pass ApkSafetyChecker first. The method then reports an upgrade event, picks a file or
 * content URI by API level and SdkConfig, and starts an ACTION_VIEW intent.
 * disableFileUriExposureCheck supports the forced file-URI path.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.provider.FileProvider;

import java.io.File;

public final class PackageUtils {
    /**
     * Returns true once the installer activity is started, not when installation finishes. Returns
     * false for a missing, empty or unsafe file.
     */
    public static boolean installApk(Context context, String filePath, DownloadInfo downloadInfo) {
        Intent intent = new Intent("android.intent.action.VIEW");
        File file = new File(filePath);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }
        if (ApkSafetyChecker.isApkSafe(context, filePath)) {
            Uri uri;
            VivoUpgradeManager.getInstance();
            if (VivoUpgradeManager.getInstance().getCallback() != null) {
                VivoUpgradeManager.getInstance();
                VivoUpgradeManager.getInstance();
            }
            if (downloadInfo != null) {
                // Reports the download's package, new version code and type before the installer
                // is launched.
                VivoUpgradeManager.reportUpgradeEventWithResult(context, downloadInfo.packageName, downloadInfo.newVerCode, 116, downloadInfo.type, false, 3);
            }
            // Below API 24 a plain file URI is used. The forced option also uses one on newer
            // releases, where the StrictMode check must be turned off first.
            if (Build.VERSION.SDK_INT < 24 || SdkConfig.issForceUseFileAuthority()) {
                if (SdkConfig.issForceUseFileAuthority()) {
                    disableFileUriExposureCheck();
                }
                uri = Uri.parse("file://" + filePath);
            } else {
                try {
                    // The authority is the app's package name plus ".upgrade".
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade", file);
                } catch (Exception e) {
                    Logger.error("Upgrade.PackageUtils", "FileProvider.getUriForFile error, manual construct uri");
                    // If the provider lookup throws, the content URI is built by hand from the
                    // same authority and the absolute path.
                    uri = Uri.parse("content://" + context.getPackageName() + ".upgrade" + filePath);
                }
                // 1 and 64 are FLAG_GRANT_READ_URI_PERMISSION and
                // FLAG_GRANT_PERSISTABLE_URI_PERMISSION; they let the installer read the content
                // URI.
                intent.addFlags(1);
                intent.addFlags(64);
            }
            Logger.info("Upgrade.PackageUtils", "Uri: " + uri);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only app types other than the open ones add the installDir extra.
            if (!DeviceProps.isOpenVersion()) {
                intent.putExtra("installDir", true);
            }
            context.startActivity(intent);
            return true;
        }
        Logger.info("Upgrade.PackageUtils", "installNormal", "apk is not safe !");
        return false;
    }

    public static void disableFileUriExposureCheck() {
        try {
            // Called through reflection, and any failure is only logged, so the file-URI path
            // continues either way.
            Class.forName("android.os.StrictMode").getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            Logger.error("Upgrade.PackageUtils", Log.getStackTraceString(e));
        }
    }
}
