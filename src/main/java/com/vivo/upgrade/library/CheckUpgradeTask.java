/*
 * Runs one upgrade check when executed. If storage is not ready, it may first call the app-store
 * install helper, at most once per calendar day. It then reports the request start and executes
 * the check request, whose outcome goes to that request's ResultListener. Last, it disconnects the
 * app-store helper.
 */
package com.vivo.upgrade.library;

import android.text.format.Time;

import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.install.AppStoreInstallUtils;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.request.CheckUpgradeRequest;

final class CheckUpgradeTask implements Runnable
{
    final VivoUpgradeManager owner;
    final String packageName;
    final CheckUpgradeRequest callback;

    CheckUpgradeTask(VivoUpgradeManager manager, String pkgName, CheckUpgradeRequest request)
    {
        owner = manager;
        packageName = pkgName;
        callback = request;
    }

    public final void run()
    {
        // The helper step below runs only when storage is not ready and the target-29 external
        // storage check passes. Otherwise the task only logs and goes straight to the request.
        if(!DeviceProps.isStorageReady(owner.context))
        {
            if(!DeviceProps.isTarget29ExternalStorageOk())
            {
                Logger.i("VivoUpgradeManager", new Object[] {
                    "isTarget29ExternalStorageOk :", "not ok"
                });
            } else
            {
                Logger.i("VivoUpgradeManager", new Object[] {
                    "isTarget29ExternalStorageOk :", "ok"
                });
                long lastCheckTime;
                Time time;
                int i;
                int j;
                int k;
                boolean canInstall;
                // The helper's stored timestamp and the current time are compared by year, month
                // and day only.
                lastCheckTime = AppStoreInstallUtils.getInstance().getState().getTimestamp();
                time = new Time();
                time.set(lastCheckTime);
                i = time.year;
                j = time.month;
                k = time.monthDay;
                // The calendar fields of the stored time are copied out before the same Time
                // object is reset to now. For example, a stored 23:59 and a check at 00:01 the
                // next day differ in monthDay, so canInstall becomes false and the helper is
                // called.
                time.set(System.currentTimeMillis());
                canInstall = true;
                if(i != time.year || j != time.month || k != time.monthDay)
                {
                    canInstall = false;
                }
                // Not checked yet today
                if(!canInstall)
                {
                    AppStoreInstallUtils.getInstance().install(null, false, null);
                }
            }
        }
        Logger.i("VivoUpgradeManager", (new StringBuilder()).append("check upgrade thread: ").append(Thread.currentThread().getId()).toString());
        owner.reportStartRequest(owner.context, packageName);
        callback.execute();
        // Reached after every check whose execute returns normally, whether or not the helper was
        // called above.
        AppStoreInstallUtils.getInstance().disconnect();
    }
}
