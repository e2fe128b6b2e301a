/*
 * Maps the earbud's confirmation values 1 to 5 to named types and back.
 */
package install;

/**
 * Confirmations the earbud asks for during an upgrade, by their numeric value.
 */
public enum ConfirmationType {
    TRANSFER_COMPLETE(1),
    COMMIT(2),
    IN_PROGRESS(3),
    WARNING_FILE_IS_DIFFERENT(4),
    BATTERY_LOW_ON_DEVICE(5);

    private final int value;

    ConfirmationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the type with this value, or null for an unknown value
     */
    public static ConfirmationType fromValue(int value) {
        // Linear scan of the five constants: fromValue(2) gives COMMIT, while 0 or 6 falls through
        // to null, so callers must check for null.
        for (ConfirmationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
