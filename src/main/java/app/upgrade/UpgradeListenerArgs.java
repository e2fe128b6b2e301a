/*
 * A single-method callback, so a lambda can supply it; true means the upgrade file verified.
 */
package app.upgrade;

/**
 * Receives the result of verifying an upgrade file before the upgrade starts.
 */
public interface UpgradeListenerArgs {
    void onResult(boolean valid);
}
