/*
 * Receives the progress and the final result of one package's download and relays them to the
 * download listener held in owner.listenerRef. Success sets DOWNLOAD_SUCCESS, notifies code 0 and
 * reports event 13. Any non-zero code sets DOWNLOAD_FAILED and is forwarded unchanged with its
 * message.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.common.UpgradeState;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.download.ProgressListener;

final class DownloadCallback
    implements ProgressListener
{

    final VivoUpgradeManager owner;
    final String packageName;
    final DownloadInfo info;

    DownloadCallback(VivoUpgradeManager manager, String pkgName, DownloadInfo downloadInfo)
    {
        owner = manager;
        packageName = pkgName;
        info = downloadInfo;
    }

    @Override
    public final void onResult(int errorCode, String msg)
    {
        if(errorCode == 0)
        {
            owner.updateState(packageName, UpgradeState.DOWNLOAD_SUCCESS);
            // The listener is read from owner.listenerRef on every callback rather than stored
            // here. Each call therefore uses whatever that reference holds at that moment.
            owner.notifyDownloadResult((OnDownloadListener)owner.listenerRef.get(), 0, msg);
            VivoUpgradeManager.reportUpgradeEvent(owner.context, packageName, info.newVerCode, 13, info.type);
        } else
        {
            owner.updateState(packageName, UpgradeState.DOWNLOAD_FAILED);
            owner.notifyDownloadResult((OnDownloadListener)owner.listenerRef.get(), errorCode, msg);
        }
    }

    @Override
    public final void onProgress(float progress)
    {
        owner.notifyDownloadProgress((OnDownloadListener)owner.listenerRef.get(), progress);
    }
}
