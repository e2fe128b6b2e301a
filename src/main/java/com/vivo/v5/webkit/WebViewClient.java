/*
 * Base class of page-load callbacks that an app extends and passes to WebView.setWebViewClient,
 * whose ClientAdapter calls it with the wrapper view. Defaults either do nothing, answer false or
 * null, or settle the core's question at once. They settle it by sending the cancel or
 * don't-resend message, or by cancelling the handler or request they are given.
 */
package com.vivo.v5.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Page-load callbacks of a V5 WebView. The defaults do what the platform's WebViewClient does:
 * nothing, refuse what is risky (auth, SSL errors, client certificates), and intercept nothing.
 */
public class WebViewClient {
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Sends dontResend, so the form data is not posted again; the message must not be null.
        dontResend.sendToTarget();
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Cancels at once: no client certificate is offered.
        request.cancel();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Cancels the authentication instead of supplying credentials.
        handler.cancel();
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancels rather than going on past the SSL error.
        handler.cancel();
    }

    /**
     * False: the client did not handle the renderer's end, so the app goes down with it.
     */
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return false;
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Sends cancelMsg, so the redirects are not followed further.
        cancelMsg.sendToTarget();
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Null means no interception; the request-based overload below falls through to this one.
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False is handed back to the core through ClientAdapter, the same answer the core gets
        // when no client is set.
        return false;
    }
}
