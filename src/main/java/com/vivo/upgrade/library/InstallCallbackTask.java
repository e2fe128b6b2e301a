/*
 * Main-thread callback that hands a package name and boolean flag to an install listener.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnInstallListener;

final class InstallCallbackTask implements Runnable {

    final VivoUpgradeManager manager;

    final OnInstallListener listener;

    final String packageName;

    /**
     * notifyInstallResult passes its install outcome into this slot, so run forwards that outcome
     * as the listener's second argument.
     */
    final boolean verifyPackage;

    InstallCallbackTask(VivoUpgradeManager manager, OnInstallListener listener, String packageName, boolean verifyPackage) {
        this.manager = manager;
        this.listener = listener;
        this.packageName = packageName;
        this.verifyPackage = verifyPackage;
    }

    @Override
    public final void run() {
        this.listener.onInstall(this.packageName, this.verifyPackage);
    }
}
