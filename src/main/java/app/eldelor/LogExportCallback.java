package app.eldelor;

/**
 * Told the earbud log switch state and level, and whether an export of the earbud logs finished
 * with a file.
 */
public interface LogExportCallback {
    void onResult(int state, int level);

    void onExportFinished(boolean success);
}
