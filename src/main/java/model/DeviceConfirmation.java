/*
 * Holds the same five confirmations as ConfirmationType, without numeric values.
 */
package model;

/**
 * A confirmation as the upgrade engine carries it in progress events and confirm requests.
 */
public enum DeviceConfirmation {
    TRANSFER_COMPLETE,
    COMMIT,
    IN_PROGRESS,
    WARNING_FILE_IS_DIFFERENT,
    BATTERY_LOW_ON_DEVICE
}
