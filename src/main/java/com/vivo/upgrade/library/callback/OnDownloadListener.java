/*
 * Callback pair for an apk download: onProgress during the transfer, then onApkDownload with its
 * code and file path.
 */
package com.vivo.upgrade.library.callback;

/**
 * Told the download progress (0..1) and the result code with the apk's path.
 */
public interface OnDownloadListener {
    void onApkDownload(int code, String filePath);

    void onProgress(float progress);
}
