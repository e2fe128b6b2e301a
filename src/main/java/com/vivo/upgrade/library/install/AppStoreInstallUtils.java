/*
 * Singleton entry point that puts every install call behind a one-time check that the install
 * service's interface classes can be loaded. The static block touches each class. If loading
 * fails, the Throwable is caught and mHasAppStoreTool stays false. In that case no client is
 * created, install returns false, disconnect does nothing and getState returns a fresh not-ready
 * state. Otherwise every call goes to the one AppStoreClient made in the private constructor.
 */
package com.vivo.upgrade.library.install;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;

/**
 * vivo应用商店安装工具类
 */

public final class AppStoreInstallUtils {

    private static boolean mHasAppStoreTool = false;
    static {
        try {
            // The comparisons only force each class to be resolved; a missing class surfaces as a
            // Throwable caught below.
            if (!ApkInfo.class.getSimpleName().equals("")) {
                Logger.info("AppStoreInstallUtils", "com.vivo.appstore.installserver.ApkInfo ok ");
            }
            if (!IApkInstallInterface.class.getSimpleName().equals("")) {
                Logger.info("AppStoreInstallUtils", "com.vivo.appstore.installserver.IApkInstallInterface ok ");
            }
            if (!IApkInstallStatusCallback.class.getSimpleName().equals("")) {
                Logger.info("AppStoreInstallUtils", "com.vivo.appstore.installserver.IApkInstallStatusCallback ok ");
            }
            // Reached only when all three classes resolved.
            mHasAppStoreTool = true;
        } catch (Throwable t) {
            mHasAppStoreTool = false;
            Logger.info("AppStoreInstallUtils", "mHasAppStoreTool error " + t);
        }
        Logger.info("AppStoreInstallUtils", "mHasAppStoreTool is " + mHasAppStoreTool);
    }

    private volatile AppStoreClient client;
    // 单例持有类
    private static final class InstanceHolder {
        /**
         * The holder is initialised on the first getInstance call, so the instance is created
         * lazily and exactly once under class-loading rules.
         */
        private static AppStoreInstallUtils INSTANCE = new AppStoreInstallUtils();
    }

    public static AppStoreInstallUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AppStoreInstallUtils() {
        if (mHasAppStoreTool) {
            client = new AppStoreClient();
        }
    }

    /**
     * 断开
     * 断开与安装服务的连接
     */
    public final void disconnect() {
        if (mHasAppStoreTool && client != null) {
            client.unbindInstallService();
        }
    }

    public final AppStoreClient.InstallState getState(){
        if (mHasAppStoreTool && client != null) {
            return client.getState();
        }
        // A new object on each call, so callers can never change shared state through it.
        AppStoreClient.InstallState state = new AppStoreClient.InstallState();
        state.ready = false;
        return state;
    }

    public final boolean install(final String filePath, final boolean needInstall, final DownloadInfo upgradeInfo) {
        if (mHasAppStoreTool && client != null) {
            // Returns whether binding was requested, not whether the install succeeded.
            return client.bindInstallService(filePath, needInstall, upgradeInfo);
        }
        return false;
    }
}
