/*
 * Callback that receives the outcome of an upgrade check: an int result code and an AppUpgradeInfo
 * describing the new version.
 */
package com.vivo.upgrade.library.callback;

import com.vivo.upgrade.library.data.AppUpgradeInfo;

/**
 * Told the result code of an upgrade check and, when there is a new version, its information.
 */
public interface OnCheckUpgradeListener {
    void onCheckUpgrade(int code, AppUpgradeInfo appUpgradeInfo);
}
