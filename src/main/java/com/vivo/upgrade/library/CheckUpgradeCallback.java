/*
 * Turns the result of one upgrade-check request into a single result code for the caller's
 * OnCheckUpgradeListener, and keeps the manager's per-package state in step with it. On success it
 * records CHECK_DONE and caches the DownloadInfo in owner.upgradeInfos. It then picks a code from
 * the server retcode, or from an APK already on disk, and reports an event. On failure it records
 * CHECK_FAILED and forwards the error code.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.UpgradeState;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.request.ResultListener;

final class CheckUpgradeCallback
    implements ResultListener
{

    final VivoUpgradeManager owner;
    final String packageName;
    final OnCheckUpgradeListener listener;

    CheckUpgradeCallback(VivoUpgradeManager manager, String pkgName, OnCheckUpgradeListener checkListener)
    {
        owner = manager;
        packageName = pkgName;
        listener = checkListener;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        DownloadInfo downloadInfo = (DownloadInfo)obj;
        Logger.i("VivoUpgradeManager", "check upgrade success ");
        AppUpgradeInfo appUpgradeInfo = VivoUpgradeManager.toUpgradeInfo(downloadInfo);
        // State and cache are written before any notify call, so the DownloadInfo is already
        // stored in upgradeInfos when the listener is called.
        owner.updateState(packageName, UpgradeState.CHECK_DONE);
        owner.upgradeInfos.put(packageName, downloadInfo);
        int downloadCode = downloadInfo.retcode;
        if(downloadCode == 200)
        {
            // A retcode of 200 maps to result 2 and 300 maps to 3. Both return early, so event 10
            // below is never reported for them.
            owner.notifyCheckResult(listener, 2, appUpgradeInfo);
            return;
        } else
        if(downloadCode == 300)
        {
            owner.notifyCheckResult(listener, 3, appUpgradeInfo);
            return;
        } else
        if(SdkConfig.isStorageOk() && DeviceProps.verifyMd5(DeviceProps.getApkPath(owner.context, packageName), downloadInfo.md5))
        {
            // The return value of deleteErrorApk picks the code: 0 gives 0, 1 gives 7 and 2 gives
            // 8. Any other value sends no check result at all.
            downloadCode = owner.deleteErrorApk(packageName);
            if(0 != downloadCode)
            {
                if(1 == downloadCode)
                {
                    Logger.i("VivoUpgradeManager", "apk already downloaded, md5 match.");
                    owner.notifyCheckResult(listener, 7, appUpgradeInfo);
                } else
                if(2 == downloadCode)
                {
                    Logger.i("VivoUpgradeManager", "silent install , delete error apk over max number.");
                    owner.notifyCheckResult(listener, 8, appUpgradeInfo);
                }
            } else
            {
                owner.notifyCheckResult(listener, 0, appUpgradeInfo);
            }
        } else
        {
            owner.notifyCheckResult(listener, 0, appUpgradeInfo);
        }
        // Reported only for retcodes other than 200 and 300, after the listener has been notified.
        VivoUpgradeManager.reportUpgradeEvent(owner.context, packageName, downloadInfo.newVerCode, 10, downloadInfo.type);
    }

    @Override
    public final void onFailure(int errorCode)
    {
        Logger.i("VivoUpgradeManager", (new StringBuilder()).append("check upgrade failed: ").append(errorCode).toString());
        owner.updateState(packageName, UpgradeState.CHECK_FAILED);
        // The failure code itself is passed as the result code, with no upgrade info.
        owner.notifyCheckResult(listener, errorCode, null);
    }


}
