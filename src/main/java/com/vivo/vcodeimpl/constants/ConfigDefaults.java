/*
 * Holds the default hours between config refreshes, with defaultIntervalHours a changeable copy
 * that starts at 24.
 */
package com.vivo.vcodeimpl.constants;

/**
 * Default config timing: hours between config refreshes.
 */
public final class ConfigDefaults {
    public static final int SYNC_CONFIG_INTERVAL = 24;
    public static int defaultIntervalHours = SYNC_CONFIG_INTERVAL;

    private ConfigDefaults() {
    }
}
