package com.vivo.v5.interfaces;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;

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
    void onReceivedHttpError(IWebView view, IWebResourceRequest request, IWebResourceResponse response);
    void onReceivedSslError(IWebView view, ISslErrorHandler handler, SslError error);
    void onScaleChanged(IWebView view, float oldScale, float newScale);
    boolean shouldOverrideUrlLoading(IWebView view, String url);
    IWebResourceResponse shouldInterceptRequest(IWebView view, IWebResourceRequest request);
}
