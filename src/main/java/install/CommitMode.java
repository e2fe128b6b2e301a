/*
 * Three commit modes, each holding a fixed int from 0 to 2 that getValue returns.
 */
package install;

/**
 * How a confirmation is answered to the earbud during an upgrade.
 */
public enum CommitMode {
    CONFIRM(0),
    INTERACTIVE_COMMIT(1),
    SILENT_COMMIT(2);

    private final int value;

    CommitMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
