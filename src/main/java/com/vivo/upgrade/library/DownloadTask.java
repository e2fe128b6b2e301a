/*
 * Runs one APK download. It builds a DownloadManager for the given DownloadInfo, tagged with the
 * package name and writing to that package's APK path, then starts it with the ProgressListener.
 * Progress and normal completion reach the caller through that ProgressListener. An
 * UpgradeException thrown by download() is handled here instead.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.common.UpgradeException;
import com.vivo.upgrade.library.common.UpgradeState;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.download.DownloadManager;
import com.vivo.upgrade.library.download.ProgressListener;
import com.vivo.upgrade.library.install.DeviceProps;

final class DownloadTask implements Runnable
{
    final VivoUpgradeManager owner;
    final DownloadInfo info;
    final String packageName;
    final ProgressListener callback;
    final OnDownloadListener listener;

    DownloadTask(VivoUpgradeManager manager, DownloadInfo downloadInfo, String pkgName, ProgressListener progressListener, OnDownloadListener downloadListener)
    {
        owner = manager;
        info = downloadInfo;
        packageName = pkgName;
        callback = progressListener;
        listener = downloadListener;
    }

    public final void run()
    {
        // The target path comes from DeviceProps.getApkPath, the same path at which
        // CheckUpgradeCallback verifies an existing file against the server MD5.
        DownloadManager downloadManager = (new DownloadManager.ManagerBuilder(owner.context)).setInfo(info).setTag(packageName).setTargetPath(DeviceProps.getApkPath(owner.context, packageName)).setListener(callback).build();
        Logger.i("VivoUpgradeManager", (new StringBuilder()).append("download thread: ").append(Thread.currentThread().getId()).toString());
        try
        {
             downloadManager.download();
        } catch (UpgradeException e)
        {
            Logger.e("VivoUpgradeManager", new StringBuilder().append("download failed. ").append(e).toString());
            owner.updateState(packageName, UpgradeState.DOWNLOAD_FAILED);
            owner.notifyDownloadResult(listener, e.getErrorCode(), null);
        } finally {
            Logger.i("VivoUpgradeManager", "download end");
        }
    }
}
