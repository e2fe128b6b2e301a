/*
 * Installs a downloaded APK for one package along the route chosen by installCode. Code 0 tries a
 * silent install, using SilentInstaller on API 28 and up or a package-manager shell command below
 * that; when the app-store path is required, it uses the app-store helper instead. Code 1
 * delegates to PackageUtils.installApk, and code 2 opens the system installer activity. Before any
 * route runs, the file's MD5 is checked against DownloadInfo, and for the host app its current
 * versionCode is stored. Every route ends in one notifyInstallResult with a boolean.
 */
package com.vivo.upgrade.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.install.ApkSafetyChecker;
import com.vivo.upgrade.library.install.AppStoreInstallUtils;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.PackageUtils;
import com.vivo.upgrade.library.install.ShellInstaller;
import com.vivo.upgrade.library.install.SilentInstaller;

import java.io.File;

final class InstallTask implements Runnable
{
    final VivoUpgradeManager owner;
    /**
     * May be null. Then the MD5 check and the install-start events are skipped, but the install
     * routes still run.
     */
    final DownloadInfo info;
    final String apkPath;
    final OnInstallListener listener;
    final String packageName;
    /**
     * Selects the route in run(). 0 is silent or app-store, 1 is PackageUtils and 2 is the
     * installer activity. Any other value logs an error and reports failure.
     */
    final int installCode;

    InstallTask(VivoUpgradeManager manager, DownloadInfo downloadInfo, String path, OnInstallListener installListener, String pkgName, int code)
    {
        owner = manager;
        info = downloadInfo;
        apkPath = path;
        listener = installListener;
        packageName = pkgName;
        installCode = code;
    }

    public final void run()
    {
        // When info is present, a file whose MD5 differs from info.md5 is rejected before any
        // route and reported as failed. When info is null, this check is skipped entirely.
        if(info != null && !DeviceProps.verifyMd5(apkPath, info.md5))
        {
            Logger.i("VivoUpgradeManager", "install  :  apk is not safe.return ");
            owner.notifyInstallResult(listener, packageName, false);
            return;
        }
        // A null context ends the task without notifying the listener, since every later step
        // needs it.
        if(owner.context == null)
        {
            Logger.w("VivoUpgradeManager", "install : mContext is null ");
            return;
        }
        // When the APK is for the host app itself, the versionCode installed before this install
        // is saved through owner.saveVersionCode.
        if(owner.context.getPackageName().equals(packageName))
        {
            try
            {
                Context context = owner.context;
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(owner.context.getPackageName(), 0);
                if(packageInfo != null)
                {
                    owner.saveVersionCode(packageName, packageInfo.versionCode);
                }
            }
            catch (Exception e1)
            {
                // A failure to read the package info is only logged, and installation continues
                // without saving a version.
                Logger.e("VivoUpgradeManager", (new StringBuilder()).append("parse apk before install failed. ").append(e1.getMessage()).toString());
            }
        }
        // Starts false and becomes true only when the chosen route reports success.
        boolean success = false;
        switch(installCode) {
            case 0:
            {
                SharedPreferences sharedPreferences = owner.context.getSharedPreferences("vivo_upgrade_prefs", Context.MODE_PRIVATE);
                // Written on every code-0 run, before the route is picked and whatever the
                // outcome; apply() saves the change asynchronously.
                sharedPreferences.edit().putBoolean("vivo_upgrade_have_click_installed", true).apply();
                // The silent routes are used when the app-store install is not supported or
                // storage is ready. The app-store branch further down applies only when it is
                // supported and storage is not ready.
                if(!DeviceProps.isAppStoreInstallSupported() || DeviceProps.isStorageReady(owner.context))
                {
                    if(Build.VERSION.SDK_INT >= 28)
                    {
                        Context context = owner.context;
                        // SilentInstaller signals success with 1. Every other return value makes
                        // the listener receive false.
                        int errorCode = SilentInstaller.installSilent(context, apkPath, packageName, info);
                        if(errorCode == 1)
                        {
                            success = true;
                        }
                        owner.notifyInstallResult(listener, packageName, success);
                    } else
                    {
                        // Silent install through the package manager shell command
                        Context context = owner.context;
                        int errorCode;
                        // The guards run in order and set errorCode. A null or empty path, or a
                        // file that is empty, missing or not a regular file, gives -3. An APK that
                        // fails ApkSafetyChecker gives -2. File.length() returns 0 for a missing
                        // file, so the length test alone already rejects it.
                        if(apkPath != null && apkPath.length() != 0)
                        {
                            File file = new File(apkPath);
                            if(file.length() > 0L && file.exists() && file.isFile())
                            {
                                if(ApkSafetyChecker.isApkSafe(context, apkPath))
                                {
                                    if(VivoUpgradeManager.Holder.INSTANCE.getCallback() != null)
                                    {
                                        VivoUpgradeManager vivoUpgradeManager2 = VivoUpgradeManager.Holder.INSTANCE;
                                    }
                                    if(info != null)
                                    {
                                        // The install-start event is reported before the shell
                                        // command runs, tagged with route value 1. It uses
                                        // info.packageName rather than this task's packageName.
                                        VivoUpgradeManager.reportUpgradeEventWithResult(context, info.packageName, info.newVerCode, 116, info.type, false, 1);
                                    }
                                    ShellInstaller.ShellResult commandResult = ShellInstaller.installByShell(context, apkPath);
                                    String successMsg = commandResult.successMsg;
                                    // Success means successMsg contains "Success" or "success". A
                                    // null successMsg always goes to the error mapping below.
                                    if(successMsg != null && (successMsg.contains("Success") || commandResult.successMsg.contains("success")))
                                    {
                                        errorCode = 1;
                                    } else
                                    {
                                        Logger.i("Upgrade.PackageUtils", "commandResult = " + commandResult);
                                        Logger.e("Upgrade.PackageUtils", new StringBuilder(60).append("installSilent successMsg:").append(commandResult.successMsg)
                                                .append(", ErrorMsg:").append(commandResult.errorMsg).toString());
                                        String errorMsg = commandResult.errorMsg;
                                        // Each pattern is tried as a substring in the order
                                        // written, and the first match wins. For example, an
                                        // errorMsg of "Failure [INSTALL_FAILED_OLDER_SDK]" fails
                                        // every earlier test and yields -12. Codes -2 and -3 are
                                        // also produced by the file and safety guards above. An
                                        // unmatched or null errorMsg gives -1000000.
                                        if(errorMsg != null)
                                        {
                                            if(errorMsg.contains("INSTALL_FAILED_ALREADY_EXISTS")) {
                                                errorCode = -1;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_INVALID_APK")) {
                                                errorCode = -2;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_INVALID_URI")) {
                                                errorCode = -3;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
                                                errorCode = -4;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_DUPLICATE_PACKAGE")) {
                                                errorCode = -5;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_NO_SHARED_USER")) {
                                                errorCode = -6;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
                                                errorCode = -7;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE")) {
                                                errorCode = -8;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY")) {
                                                errorCode = -9;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_REPLACE_COULDNT_DELETE")) {
                                                errorCode = -10;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_DEXOPT")) {
                                                errorCode = -11;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_OLDER_SDK")) {
                                                errorCode = -12;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_CONFLICTING_PROVIDER")) {
                                                errorCode = -13;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_NEWER_SDK")) {
                                                errorCode = -14;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_TEST_ONLY")) {
                                                errorCode = -15;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE")) {
                                                errorCode = -16;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_MISSING_FEATURE")) {
                                                errorCode = -17;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_CONTAINER_ERROR")) {
                                                errorCode = -18;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION")) {
                                                errorCode = -19;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE")) {
                                                errorCode = -20;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT")) {
                                                errorCode = -21;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_VERIFICATION_FAILURE")) {
                                                errorCode = -22;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_PACKAGE_CHANGED")) {
                                                errorCode = -23;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_UID_CHANGED")) {
                                                errorCode = -24;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_NOT_APK")) {
                                                errorCode = -100;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_BAD_MANIFEST")) {
                                                errorCode = -101;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION")) {
                                                errorCode = -102;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES")) {
                                                errorCode = -103;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")) {
                                                errorCode = -104;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING")) {
                                                errorCode = -105;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME")) {
                                                errorCode = -106;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID")) {
                                                errorCode = -107;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED")) {
                                                errorCode = -108;
                                            } else if(commandResult.errorMsg.contains("INSTALL_PARSE_FAILED_MANIFEST_EMPTY")) {
                                                errorCode = -109;
                                            } else if(commandResult.errorMsg.contains("INSTALL_FAILED_INTERNAL_ERROR")) {
                                                errorCode = -110;
                                            } else {
                                                errorCode = -1000000;
                                            }
                                        } else
                                        {
                                            errorCode = -1000000;
                                        }
                                    }
                                } else
                                {
                                    Logger.i("Upgrade.PackageUtils", "installSilent", "apk is not safe !");
                                    errorCode = -2;
                                }
                            } else
                            {
                                errorCode = -3;
                            }
                        } else
                        {
                            errorCode = -3;
                        }
                        // Only 1 counts as success. The specific negative code goes no further,
                        // and the listener only gets false.
                        if(errorCode == 1)
                        {
                            success = true;
                        }
                        owner.notifyInstallResult(listener, packageName, success);
                    }
                } else
                if(packageName.equals(owner.context.getPackageName()))
                {
                    if(AppStoreInstallUtils.getInstance().getState().getReady())
                    {
                        try
                        {
                            // The helper's install result becomes the success flag. If install
                            // throws, the message is logged and the listener is not notified.
                            owner.notifyInstallResult(listener, packageName, AppStoreInstallUtils.getInstance().install(apkPath, true, info));
                        }
                        catch(Exception exception)
                        {
                            Logger.i("VivoUpgradeManager", exception.getMessage());
                        }
                    } else
                    {
                        owner.notifyInstallResult(listener, packageName, false);
                    }
                } else
                {
                    owner.notifyInstallResult(listener, packageName, false);
                }
                break;
            }
            case 1:
            {
                // The boolean from PackageUtils.installApk is forwarded as it is. This route does
                // no file or safety checks of its own here.
                owner.notifyInstallResult(listener, packageName, PackageUtils.installApk(owner.context, apkPath, info));
                break;
            }
            case 2:
            {
                // Install through the system installer activity
                Context context = owner.context;
                PackageUtils.disableFileUriExposureCheck();
                Intent intent = new Intent("android.intent.action.VIEW");
                File file = new File(apkPath);
                // The file must exist, be a regular file and be non-empty, and then pass
                // ApkSafetyChecker. Otherwise no activity starts and the listener gets false.
                if(file.exists() && file.isFile() && file.length() > 0L)
                {
                    if(ApkSafetyChecker.isApkSafe(context, apkPath))
                    {
                        if(VivoUpgradeManager.Holder.INSTANCE.getCallback() != null)
                        {
                            VivoUpgradeManager vivoUpgradeManager4 = VivoUpgradeManager.Holder.INSTANCE;
                        }
                        if(info != null)
                        {
                            // This is the same install-start event as on the shell route, but
                            // tagged with route value 3.
                            VivoUpgradeManager.reportUpgradeEventWithResult(context, info.packageName, info.newVerCode, 116, info.type, false, 3);
                        }
                        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("installDir", true);
                        context.startActivity(intent);
                        // Success here means only that the installer activity was started, not
                        // that the package was installed.
                        success = true;
                    } else
                    {
                        Logger.i("Upgrade.PackageUtils", "installSystemUidApk", "apk is not safe !");
                    }
                }
                owner.notifyInstallResult(listener, packageName, success);
                break;
            }
            default:
                // Any installCode other than 0, 1 or 2 ends here and reports failure.
                Logger.e("VivoUpgradeManager", "error installCode: " + installCode);
                owner.notifyInstallResult(listener, packageName, false);
                break;
        }
    }
}
