/*
 * Runs one prepared report request on whichever executor thread picks it up, logging that thread's
 * id before calling execute on the event.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.request.ReportRequestBase;

final class BuriedReportRunnable implements Runnable {

	final ReportRequestBase buriedEvent;

	BuriedReportRunnable(ReportRequestBase buriedEvent) {
		this.buriedEvent = buriedEvent;
	}

    @Override
    public final void run() {
        Logger.info("VivoUpgradeManager",
                "report thread: " + Thread.currentThread().getId());
        buriedEvent.execute();
    }
}
