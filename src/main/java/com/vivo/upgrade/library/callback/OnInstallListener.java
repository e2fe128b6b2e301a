/*
 * Callback reporting, for each package name, whether installing its apk succeeded.
 */
package com.vivo.upgrade.library.callback;

/**
 * Told whether the apk of a package was installed.
 */
public interface OnInstallListener {
    void onInstall(String packageName, boolean success);
}
