/*
 * Receives the stages of an earbud firmware upgrade: start, progress tagged with the device it
 * came from, finish, stop and error; every call also passes the current earbud status.
 */
package app.upgrade;

import install.InstallResult;

import com.vivo.tws.bean.EarbudStatus;

import ota.DeviceType;

public interface UpgradeCallback {

    void onUpgradeFinished(EarbudStatus earbudStatus);

    void onUpgradeProgress(EarbudStatus earbudStatus, int progress, DeviceType deviceType);

    void onInstallStopped(EarbudStatus earbudStatus);

    void onUpgradeError(EarbudStatus earbudStatus, InstallResult error);

    void onUpgradeStart(EarbudStatus earbudStatus);
}
