/*
 * Takes no arguments, so a listener learns only that the report came, not what the type was.
 */
package app.progress;

/**
 * Told when the earbud reports the type of its upgrade progress.
 */
public interface ProgressCallback {
    void onEarPhoneProgress();
}
