/*
 * Callbacks a policy uses to report progress, errors, completion, cancellation and a ready file to
 * its owner.
 */
package app.upgrade.policy;

import install.InstallResult;
import ota.DeviceType;

public interface UpgradePolicyListener {
    void onProgress(int progress, DeviceType deviceGroup);

    void onError(InstallResult result);

    void onUpgradeFinished();

    void onCancelled();

    void onFileReady(String address);
}
