/*
 * Maps start-action codes 0 and 1 to constants.
 */
package app.protocol;

import app.util2.TwsLog;

public enum UpgradeStartAction {

    CONNECT_UPGRADE(0),
    RESTART_SENDING_DATA(1);

    private static final UpgradeStartAction[] ALL_VALUES = values();
    private final int value;

    UpgradeStartAction(int value) {
        this.value = value;
    }

    public static UpgradeStartAction fromValue(int value) {
        for (UpgradeStartAction action : ALL_VALUES) {
            if (action.value == value) {
                return action;
            }
        }
        // An unknown code is logged and falls back to CONNECT_UPGRADE, so this method never
        // returns null; for example, 7 gives CONNECT_UPGRADE.
        TwsLog.warn("UpgradeStartAction", "[valueOf] Unsupported action: value=" + value);
        return CONNECT_UPGRADE;
    }

}
