/*
 * Background job that logs the worker thread id and then executes the report request it was built
 * with, once per run call.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.request.ReportRequestBase;

final class BuriedReportTask implements Runnable {

	final ReportRequestBase buriedEvent;

	BuriedReportTask(ReportRequestBase buriedEvent) {
		this.buriedEvent = buriedEvent;
	}

    @Override
    public final void run() {
        Logger.info("VivoUpgradeManager",
                "report thread: " + Thread.currentThread().getId());
        buriedEvent.execute();
    }
}
