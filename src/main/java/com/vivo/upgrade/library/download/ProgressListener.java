/*
 * Receives fractional progress while a download runs, then a final code plus message.
 */
package com.vivo.upgrade.library.download;

/**
 * Told the progress of a download (0..1) and its result code with the file's path or the error.
 */
public interface ProgressListener {
    void onProgress(float progress);

    void onResult(int errorCode, String msg);
}
