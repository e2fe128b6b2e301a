/*
 * Carries only a success flag, with no failure reason or detail.
 */
package app.model;

/**
 * Whether a scan configuration was registered with the device-finding service.
 */
public interface ScanCallback2 {
    void onResult(boolean success);
}
