/*
 * Maps stop-action codes 0 and 1 to constants.
 */
package app.protocol;

import app.util2.TwsLog;

public enum UpgradeStopAction {

    DISCONNECT_UPGRADE(0),
    STOP_SENDING_DATA(1);

    private static final UpgradeStopAction[] ALL_VALUES = values();
    private final int value;

    UpgradeStopAction(int value) {
        this.value = value;
    }

    public static UpgradeStopAction fromValue(int value) {
        for (UpgradeStopAction action : ALL_VALUES) {
            if (action.value == value) {
                return action;
            }
        }
        // An unknown code is logged and falls back to DISCONNECT_UPGRADE, so this method never
        // returns null; for example, 9 gives DISCONNECT_UPGRADE.
        TwsLog.warn("UpgradeStopAction", "[valueOf] Unsupported action: value=" + value);
        return DISCONNECT_UPGRADE;
    }

}
