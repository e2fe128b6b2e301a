/*
 * Holds four transfer settings, fixed in the constructor, that decide logging, acknowledgement
 * waits, per-earbud upgrade and packet size when a firmware file is sent.
 */
package model;

/**
 * How a firmware file is sent to the earbud: whether each upgrade packet is logged, whether each
 * data packet waits for the earbud's acknowledgement before the next one goes, whether the upgrade
 * is taken by one earbud of the pair at a time (no direct upgrade of both), and the most file bytes
 * one data packet carries.
 */
public class UpgradeOptions {
    private final boolean logged;
    private final boolean acknowledged;
    private final boolean singleEarbud;
    private final int transferOption;

    /**
     * Nothing is range-checked, so a zero or negative transferOption is kept as given.
     */
    public UpgradeOptions(boolean logged, boolean acknowledged, boolean singleEarbud, int transferOption) {
        this.logged = logged;
        this.acknowledged = acknowledged;
        this.singleEarbud = singleEarbud;
        this.transferOption = transferOption;
    }

    public boolean isLogged() {
        return logged;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public int getTransferOption() {
        return transferOption;
    }

    @Override
    public String toString() {
        // Lists all four values, for example "UpgradeOptions{logged=true, acknowledged=false,
        // singleEarbud=true, transferOption=240}".
        return "UpgradeOptions{logged=" + logged + ", acknowledged=" + acknowledged
                + ", singleEarbud=" + singleEarbud + ", transferOption=" + transferOption + "}";
    }
}
