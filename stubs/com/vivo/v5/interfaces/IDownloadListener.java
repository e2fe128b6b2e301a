package com.vivo.v5.interfaces;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * told when a page starts a download.
 */
public interface IDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
