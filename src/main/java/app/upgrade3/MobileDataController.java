/*
 * Puts the upgrade client library behind one app-level controller. Construction initialises the
 * library with a set of device identifiers. The check, download, install, delete and cancel
 * methods then forward to the library's static calls. Library callbacks are wrapped so that the
 * app's own callback interfaces receive them, each guarded against a null listener. Check results
 * are converted to UpgradeInfo on the way through.
 */
package app.upgrade3;

import android.content.Context;

import com.vivo.upgrade.library.VivoUpgradeClient;
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.Identifier;

import device.identifier.DeviceIdentifiers;
import app.util2.SystemPropertiesUtils;
import app.util2.TwsLog;

public class MobileDataController {
    private Context appContext;
    /**
     * Shared instance created lazily by getInstance; the class lock guards creation, and the
     * second null check stops a thread that waited on the lock from creating another one.
     */
    private static MobileDataController instance;

    public static MobileDataController getInstance(Context context) {
        if (instance == null) {
            synchronized (MobileDataController.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the shared
                    // instance keeps no reference to an activity or other short-lived context.
                    instance = new MobileDataController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Public, so each direct construction also runs initSdk and initialises the library again with
     * this instance's context.
     */
    public MobileDataController(Context context) {
        this.appContext = context.getApplicationContext();
        initSdk();
    }

    /**
     * 初始化升级SDK，并提供设备标识
     */
    private void initSdk() {
        try {
            // Supplies identifiers on request, read through appContext; GAID falls back to the
            // base Identifier behaviour, and the GAID-limited flag is always false.
            Identifier identifier = new Identifier() {
                @Override
                public String getAaid() {
                    return DeviceIdentifiers.getAaid(appContext);
                }

                @Override
                public String getGaid() {
                    return super.getGaid();
                }

                @Override
                public boolean getGaidLimited() {
                    return false;
                }

                @Override
                public String getGuid() {
                    return DeviceIdentifiers.getGuid(appContext);
                }

                @Override
                public String getImei() {
                    return SystemPropertiesUtils.getImei(appContext);
                }

                @Override
                public String getOaid() {
                    return DeviceIdentifiers.getOaid(appContext);
                }

                @Override
                public String getVaid() {
                    return DeviceIdentifiers.getVaid(appContext);
                }
            };
            // The library is initialised before debug mode is set. Any exception from building the
            // identifier or from either call is caught and logged, so the constructor still
            // completes and later calls are still forwarded to the library.
            VivoUpgradeClient.init(appContext, identifier);
            VivoUpgradeClient.setDebugMode(false);
            TwsLog.debug("AppUpgradeClient", "tws upgrade init end");
        } catch (Exception e) {
            TwsLog.error("AppUpgradeClient", "TwsUpgradeManager.initSdk failed");
        }
    }

    /**
     * 检查app版本是否更新
     */
    public void checkUpgrade(final String pkgName, final UpgradeCheckCallback
            listener) {
        TwsLog.debug("AppUpgradeClient", "checkUpgrade() called with: packageName = [" + pkgName + "], listener = [" + listener + "]");
        // The result code is forwarded unchanged, and a null AppUpgradeInfo is passed on as null
        // rather than wrapped, so UpgradeInfo never holds null here.
        VivoUpgradeClient.checkUpgrade(pkgName, new OnCheckUpgradeListener() {
            @Override
            public void onCheckUpgrade(int i, AppUpgradeInfo appUpgradeInfo) {
                if(listener != null) {
                    listener.onCheckUpgrade(i,appUpgradeInfo == null ? null : new UpgradeInfo(appUpgradeInfo));
                }
            }
        });
    }


    /**
     * 下载app安装包
     */
    public void downloadApk(String pkgName, final ApkDownloadCallback listener) {
        TwsLog.debug("AppUpgradeClient", "downloadApk() called with: packageName = [" + pkgName + "], listener = [" + listener + "]");
        // Only completion is logged; progress values pass straight through, and each is skipped
        // when no listener was given.
        VivoUpgradeClient.downloadApk(pkgName, new OnDownloadListener() {
            @Override
            public void onApkDownload(int i, String s) {
                TwsLog.debug("AppUpgradeClient", "onApkDownload() called with: i = [" + i + "], s = [" + s + "]");
                if(listener != null) {
                    listener.onApkDownload(i, s);
                }
            }

            @Override
            public void onProgress(float v) {
                if(listener != null) {
                    listener.onProgress(v);
                }
            }
        });
    }

    /**
     * 删除指定的安装包
     */
    public void handleNewVersion(Context context, String packageName) {
        // Despite the method name, this only deletes the installation package for packageName via
        // deleteApk, using the caller's context rather than the stored application context.
        TwsLog.debug("AppUpgradeClient", "deleteApk() called with: context = [" + context + "], packageName = [" + packageName + "]");
        VivoUpgradeClient.deleteApk(context, packageName);
    }

    /**
     * 安装指定的安装包
     */
    public void installApk(String pkgName, final InstallListener listener) {
        TwsLog.debug("AppUpgradeClient", "installApk() called with: pkgName = [" + pkgName + "], listener = [" + listener + "]");
        // Same forwarding as installSilently; the two differ only in which library install call
        // they make.
        VivoUpgradeClient.installApk(pkgName, new OnInstallListener() {
            @Override
            public void onInstall(String s, boolean b) {
                if(listener != null) {
                    listener.onInstall(s, b);
                }
            }
        });
    }

    /**
     * 安静安装
     */
    public void installSilently(String pkgName, final InstallListener listener) {
        TwsLog.debug("AppUpgradeClient", "installSilent() called with: packageName = [" + pkgName + "], listener = [" + listener + "]");
        VivoUpgradeClient.installSilent(pkgName, new OnInstallListener() {
            @Override
            public void onInstall(String s, boolean b) {
                if(listener != null) {
                    listener.onInstall(s, b);
                }
            }
        });
    }

    /**
     * 取消所有apk下载
     */
    public void cancelAllDownloads() {
        TwsLog.debug("AppUpgradeClient", "cancelAllDownload() called");
        // The no-argument cancelDownload covers all downloads, unlike the per-package call in
        // stopDownload.
        VivoUpgradeClient.cancelDownload();
    }

    /**
     * 流量超额时取消所有apk下载
     */
    public void onDataUsageExceeded() {
        // Delegates to cancelAllDownloads, so it writes the same cancelAllDownload log line.
        cancelAllDownloads();
    }

    /**
     * 取消下载apk
     */
    public void stopDownload(String pkgName) {
        TwsLog.debug("AppUpgradeClient", "cancelDownload() called with: packageName = [" + pkgName + "]");
        // Per-package counterpart of cancelAllDownloads.
        VivoUpgradeClient.cancelDownload(pkgName);
    }
}
