/*
 * Runnable for one download-report request. It logs the id of the executing thread and then calls
 * the request's execute() on that thread, with nothing else around it.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.request.ReportRequestBase;

final class ReportDownloadTask implements Runnable
{
    final VivoUpgradeManager owner;
    final ReportRequestBase task;

    ReportDownloadTask(VivoUpgradeManager manager, ReportRequestBase request)
    {
        owner = manager;
        task = request;
    }

    public final void run()
    {
        Logger.i("VivoUpgradeManager", (new StringBuilder()).append("report thread: ").append(Thread.currentThread().getId()).toString());
        task.execute();
    }
}
