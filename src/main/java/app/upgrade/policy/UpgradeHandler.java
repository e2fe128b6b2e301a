/*
 * Operations an upgrade runner exposes: start, cancel, stop and isRunning; intake of commands,
 * events and records; callback and listener wiring; plus target selection and upgrade-flag
 * computation.
 */
package app.upgrade.policy;

import app.upgrade.InstallControlInfo;
import app.upgrade.UpgradeListenerArgs;
import install.InstallResult;
import command.CommandSender;

import java.io.File;

public interface UpgradeHandler {

    void cancelUpgrade();

    void postEvent(InstallResult result);

    void setCallback(InstallControlInfo callback);

    boolean isRunning();

    void handleCommand(String command, UpgradeListenerArgs data);

    void onRecordUpdate(CommandSender sender);

    void setListener(UpgradePolicyListener listener);

    void stop();

    boolean selectUpgradeTarget();

    int updateUpgradeFlag();

    boolean startUpgrade(File file);
}
