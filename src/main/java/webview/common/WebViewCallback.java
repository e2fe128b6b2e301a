package webview.common;

import com.vivo.ic.webkit.WebViewInterface;

/**
 * Page lifecycle and error events passed from the WebView to its host.
 */
public interface WebViewCallback {
    /**
     * Called when the page is loaded
     */
    void onPageLoaded(String url);

    /**
     *  Start loading page
     */
    void onPageStarted(String url);

    void onTitleChanged(String title);

    /**
     * Called when progress updated
     * @param newProgress : current progress
     */
    void onProgress(int newProgress);

    /**
     * Called for additional handling before WebView will load url
     * @param url : url
     * @return true if actions to load url was handled by application and false in other case
     */
    boolean shouldOverrideUrl(WebViewInterface webView, String url);

    /**
     * Called for to start loading page
     */
    void onStart();

    /**
     * Called for handling custom scheme
     */
    boolean handleScheme(String url);

    /**
     * Called if WebView is closed
     */
    void onClose();

    /**
     * Called on any web error
     *
     * @param error
     *            description
     */
    void onError(String error);
}
