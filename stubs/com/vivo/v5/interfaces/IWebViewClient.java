package com.vivo.v5.interfaces;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;

import com.vivo.v5.webkit.HttpAuthHandler;
import com.vivo.v5.webkit.RenderProcessGoneDetail;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the page-load callbacks the core calls.
 */
public interface IWebViewClient {
    void doUpdateVisitedHistory(IWebView view, String url, boolean isReload);

    void onFormResubmission(IWebView view, Message dontResend, Message resend);

    void onLoadResource(IWebView view, String url);

    void onPageFinished(IWebView view, String url);

    void onPageStarted(IWebView view, String url, Bitmap favicon);

    void onReceivedClientCertRequest(IWebView view, IClientCertRequest request);

    void onReceivedError(IWebView view, int errorCode, String description, String failingUrl);

    void onReceivedHttpAuthRequest(IWebView view, HttpAuthHandler handler, String host, String realm);

    void onReceivedHttpError(IWebView view, IWebResourceRequest request, IWebResourceResponse response);

    void onReceivedLoginRequest(IWebView view, String realm, String account, String args);

    void onReceivedSslError(IWebView view, ISslErrorHandler handler, SslError error);

    boolean onRenderProcessGone(IWebView view, RenderProcessGoneDetail detail);

    void onScaleChanged(IWebView view, float oldScale, float newScale);

    void onTooManyRedirects(IWebView view, Message cancelMsg, Message continueMsg);

    void onUnhandledKeyEvent(IWebView view, KeyEvent event);

    IWebResourceResponse shouldInterceptRequest(IWebView view, IWebResourceRequest request);

    boolean shouldOverrideKeyEvent(IWebView view, KeyEvent event);

    boolean shouldOverrideUrlLoading(IWebView view, String url);
}
