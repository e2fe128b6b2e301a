/*
 * Callback given a download's url, user agent, content disposition, mime type and length.
 */
package com.vivo.v5.webkit;

/**
 * Told when the page starts a download.
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
