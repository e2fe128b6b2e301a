/*
 * Implements the system find listener by passing the active match ordinal, the match count and the
 * done-counting flag unchanged to the core listener. When the core listener is null, results are
 * dropped.
 */
package app.webview;

import android.webkit.WebView;

import com.vivo.v5.interfaces.IWebView;

/**
 * Hands the system web view's find-in-page results to the core's FindListener.
 */
final class FindListenerAdapter implements WebView.FindListener {
    private final IWebView.FindListener listener;

    FindListenerAdapter(IWebView.FindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (listener != null) {
            listener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
        }
    }
}
