/*
 * Implements the system DownloadListener by passing each download start, with all five arguments
 * unchanged, to the wrapped core listener. When the core listener is null, the event is dropped
 * silently.
 */
package app.webview;

import android.webkit.DownloadListener;

import com.vivo.v5.interfaces.IDownloadListener;

/**
 * Hands the system web view's download starts to the core's IDownloadListener.
 */
final class DownloadListenerAdapter implements DownloadListener {
    private final IDownloadListener listener;

    DownloadListenerAdapter(IDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (listener != null) {
            listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }
}
