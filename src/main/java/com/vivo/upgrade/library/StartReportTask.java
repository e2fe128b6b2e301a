/*
 * Executor job for the start-of-request report. It logs the running thread's id and then executes
 * the report request it was given. The manager reference is stored but not read in run.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.request.ReportRequestBase;

final class StartReportTask implements Runnable {

	final ReportRequestBase buriedEvent;
	final VivoUpgradeManager manager;

	StartReportTask(VivoUpgradeManager manager, ReportRequestBase buriedEvent) {
		this.manager = manager;
		this.buriedEvent = buriedEvent;
	}

    @Override
    public final void run() {
        Logger.info("VivoUpgradeManager",
                "report reportStartRequestBuried " +
                        "thread: " + Thread.currentThread().getId());
        buriedEvent.execute();
    }
}
