/*
 * Receives an upgrade check code with an UpgradeInfo, which may be null.
 */
package app.upgrade3;

public interface UpgradeCheckCallback {

    void onCheckUpgrade(int i, UpgradeInfo appUpgradeInfo);
}
