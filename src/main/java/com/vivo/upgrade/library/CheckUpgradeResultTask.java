/*
 * Runnable that carries one check result and hands it to OnCheckUpgradeListener.onCheckUpgrade on
 * whichever thread executes it. The fields are final, so the code and info it delivers are exactly
 * the ones it was built with.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

final class CheckUpgradeResultTask implements Runnable
{
    final VivoUpgradeManager owner;
    final OnCheckUpgradeListener listener;
    final int code;
    final AppUpgradeInfo info;

    CheckUpgradeResultTask(VivoUpgradeManager manager, OnCheckUpgradeListener checkListener, int resultCode, AppUpgradeInfo upgradeInfo)
    {
        owner = manager;
        listener = checkListener;
        code = resultCode;
        info = upgradeInfo;
    }

    public final void run()
    {
        listener.onCheckUpgrade(code, info);
    }
}
