/*
 * Exposes the upgrade SDK as static methods, most of which forward to the shared
 * VivoUpgradeManager.Holder.INSTANCE. State set through one call, such as the init identifier or
 * the install callback, is therefore held by that one instance for later calls. The usual order is
 * init, then checkUpgrade, downloadApk and one of the install methods, each offered with and
 * without a plugin id. deleteApk and isApkExists bypass the manager and work on the file path that
 * DeviceProps derives from the context and plugin id.
 */
package com.vivo.upgrade.library;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.Identifier;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.FileUtils;

import java.io.File;

public final class VivoUpgradeClient {
    private VivoUpgradeClient() {
    }

    /**
     * 初始化组件服务
     */
    public static void init(Context context, Identifier identifier) {
        VivoUpgradeManager.Holder.INSTANCE.init(context, identifier);
    }

    /**
     * 初始化组件服务
     */
    public static void init(Context context) {
        // Same as init with a null identifier.
        VivoUpgradeClient.init(context, null);
    }

    /**
     * 检测升级
     */
    public static void checkUpgrade(OnCheckUpgradeListener listener) {
        VivoUpgradeManager.Holder.INSTANCE.checkUpgrade(listener);
    }

    /**
     * 升级包下载
     */
    public static void downloadApk(OnDownloadListener listener) {
        VivoUpgradeManager.Holder.INSTANCE.downloadApk(listener);
    }

    /**
     * 取消下载
     */
    public static boolean cancelDownload() {
        return VivoUpgradeManager.Holder.INSTANCE.cancelDownload();
    }

    /**
     * 安装升级包
     */
    public static void installApk(OnInstallListener listener) {
        VivoUpgradeManager.Holder.INSTANCE.install(listener);
    }

    /**
     * 静默安装升级包
     */
    public static void installSilent(OnInstallListener listener) {
        VivoUpgradeManager.Holder.INSTANCE.installSilent(listener);
    }

    /**
     * 以系统uid安装升级包
     */
    public static void installSystemUidApk(OnInstallListener listener) {
        // Forwards to the manager's installWithDialog, not to install or installSilent.
        VivoUpgradeManager.Holder.INSTANCE.installWithDialog(listener);
    }

    /**
     * 删除已下载的升级包
     * @param context 上下文
     * @param pluginId 插件id
     */
    public static void deleteApk(Context context, String pluginId) {
        // A null context returns without deleting anything; the plugin id is passed on unchecked.
        if (context == null) {
            return;
        }
        FileUtils.deleteFile(DeviceProps.getApkPath(context, pluginId));
    }

    /**
     * 本地是否存在已下载的升级包
     * @param context 上下文
     * @param pluginId 插件id
     * @return 升级包是否存在
     */
    public static boolean isApkExists(Context context, String pluginId) {
        if (context == null) {
            return false;
        }
        // Returns false for a null context or an empty resolved path; only otherwise is the file
        // checked on disk.
        String mFilePath = DeviceProps.getApkPath(context, pluginId);
        if (TextUtils.isEmpty(mFilePath)) {
            return false;
        }
        return FileUtils.isFileExists(new File(mFilePath));
    }

    /**
     * 是否初始化
     */
    public static boolean isInited() {
        return VivoUpgradeManager.Holder.INSTANCE.isInitialized();
    }

    /**
     * @param debugFlag true:打开debug模式，false关闭debug模式
     */
    public static void setDebugMode(boolean debugFlag) {
        VivoUpgradeManager manager = VivoUpgradeManager.Holder.INSTANCE;
        // Only the Logger debug flag is switched; the manager reference plays no part in it.
        Logger.setDebugEnabled(debugFlag);
    }

    /**
     * 是否支持埋点上报（true：支持，false：不支持）
     */
    public static void setSupportReportOverSea(boolean report) {
        // Writes a static field in SdkConfig, so the setting is process-wide rather than tied to
        // the manager instance.
        SdkConfig.sIsReportBuried = report;
    }

    /**
     * 设置安装回调
     */
    public static void setOnInstallCallback(VivoUpgradeManager.UpgradeCallback callback) {
        VivoUpgradeManager.Holder.INSTANCE.setCallback(callback);
    }

    public static void checkUpgrade(String pluginId, OnCheckUpgradeListener listener) {
        VivoUpgradeManager.Holder.INSTANCE.checkUpgrade(pluginId, listener);
    }

    public static void downloadApk(String pluginId, OnDownloadListener listener) {
        VivoUpgradeManager.Holder.INSTANCE.downloadApk(pluginId, listener);
    }

    public static boolean cancelDownload(String pluginId) {
        return VivoUpgradeManager.Holder.INSTANCE.cancelDownloadOf(pluginId);
    }

    public static void installApk(String pluginId, OnInstallListener listener) {
        // Uses the same installUnverified path as installSilent with a plugin id, so both
        // plugin-id install overloads behave identically.
        VivoUpgradeManager.Holder.INSTANCE.installUnverified(pluginId, listener);
    }

    /**
     * Uses installUnverified (silent, not verified), as opposed to installSilent in the overload
     * without a pluginId.
     */
    public static void installSilent(String pluginId, OnInstallListener listener) {
        VivoUpgradeManager.Holder.INSTANCE.installUnverified(pluginId, listener);
    }

}
