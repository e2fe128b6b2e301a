/*
 * Holds a single error event whose getValue is 2.
 */
package model;

/**
 * Upgrade events that end in an error; the value is the InstallResult error type.
 */
public enum UpgradeEventType {
    UPGRADE_PROCESS_ERROR(2);

    private final int value;

    UpgradeEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
