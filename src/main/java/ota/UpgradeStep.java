/*
 * Lists the upgrade steps in declared order; isEnd is true only for COMPLETE and ABORTED.
 */
package ota;

/**
 * Steps of an earbud firmware upgrade; COMPLETE and ABORTED end it.
 */
public enum UpgradeStep {
    INITIALISATION,
    UPLOAD,
    VALIDATION,
    REBOOT,
    COMPLETE,
    ABORTED;

    public boolean isEnd() {
        return this == COMPLETE || this == ABORTED;
    }
}
