/*
 * Background job that asks the manager to check, for its own package, whether an upgrade has
 * completed.
 */
package com.vivo.upgrade.library;

final class ReportUpgradeTask implements Runnable {

    final VivoUpgradeManager manager;

    ReportUpgradeTask(VivoUpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        VivoUpgradeManager manager = this.manager;
        manager.tryReportUpgrade(manager.context.getPackageName());
    }
}
