/*
 * Declares two per-address switches: a smart-upgrade value and notify suppression, each reporting
 * success.
 */
package zentabex;

public interface SmartUpgradeSwitch {
    boolean setSmartUpgrade(String addr, int value);
    boolean setNotifySuppressed(String addr, boolean set);
}
