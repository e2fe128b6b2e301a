/*
 * Gives default handling for page-load, error, authentication, SSL, safe-browsing and key
 * callbacks of a WebViewInterface. Request-based callbacks reduce to URL-based ones:
 * shouldInterceptRequest and shouldOverrideRequest pass the request URL as a string to
 * shouldInterceptUrl and shouldOverrideUrl. onReceivedError forwards only main-frame errors to
 * onReceivedErrorLegacy. Callbacks that carry a handler get the refusing choice: auth, SSL and
 * cancelable requests are cancelled, and safe-browsing hits show an interstitial. Unhandled key
 * events are passed back to the Android view root.
 */
package com.vivo.ic.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import app.device.Reflector.SafeReflector;

public class WebViewClient2
{
    // Hands an unconsumed input event back to the view root through reflection
    private void dispatchUnhandledInputEvent(final WebViewInterface webViewInterface, final InputEvent o) {
        // getViewRootImpl and ViewRootImpl are not in the public SDK, so reflection is needed. The
        // method is looked up on View but invoked on the passed object, and a null result skips
        // the dispatch.
        final Object invoke = SafeReflector.forClass(View.class).withMethod("getViewRootImpl").invoke(webViewInterface);
        if (invoke != null) {
            // The lookup uses the InputEvent parameter type, so a KeyEvent passed in matches that
            // signature.
            SafeReflector.forName("android.view.ViewRootImpl").withMethod("dispatchUnhandledInputEvent", InputEvent.class).invoke(invoke, o);
        }
    }
    
    public void doUpdateVisitedHistory(final WebViewInterface webViewInterface, final String s, final boolean b) {
    }
    
    public void onFormResubmission(final WebViewInterface webViewInterface, final Message message, final Message message2) {
        // Resolves the resubmission by sending the first of the two messages to its target; the
        // second is left unsent.
        message.sendToTarget();
    }
    
    public void onLoadResource(final WebViewInterface webViewInterface, final String s) {
    }
    
    public void onPageFinished(final WebViewInterface webViewInterface, final String s) {
    }
    
    public void onPageCommitVisible(final WebViewInterface webViewInterface, final String s) {
    }
    
    public void onPageStarted(final WebViewInterface webViewInterface, final String s, final Bitmap bitmap) {
    }
    
    public void onReceivedCancelRequest(final WebViewInterface webViewInterface, final CancelableRequest request) {
        // Cancels the request unless a subclass overrides this.
        request.cancel();
    }
    
    public void onReceivedError(final WebViewInterface webViewInterface, final WebResourceRequest2 webResourceRequest2, final WebResourceError webResourceError) {
        // Only main-frame failures reach onReceivedErrorLegacy. For example, a failing image on a
        // page gives isForMainFrame false, so no legacy call is made.
        if (webResourceRequest2.isForMainFrame()) {
            // The CharSequence description and the Uri are turned into strings to fit the legacy
            // signature.
            this.onReceivedErrorLegacy(webViewInterface, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest2.getUrl().toString());
        }
    }
    
    public void onReceivedErrorLegacy(final WebViewInterface webViewInterface, final int n, final String s, final String s2) {
    }
    
    public void onReceivedHttpAuthRequest(final WebViewInterface webViewInterface, final HttpAuthHandler2 httpAuthHandler2, final String s, final String s2) {
        // Authentication is cancelled unless a subclass overrides this.
        httpAuthHandler2.cancel();
    }
    
    public void onReceivedHttpError(final WebViewInterface webViewInterface, final WebResourceRequest2 webResourceRequest2, final WebResourceResponse2 webResourceResponse2) {
    }
    
    public void onReceivedLoginRequest(final WebViewInterface webViewInterface, final String s, final String s2, final String s3) {
    }
    
    public void onReceivedSslError(final WebViewInterface webViewInterface, final SslErrorHandler2 sslErrorHandler2, final SslError sslError) {
        // Refuses the SSL error by calling cancel on its handler.
        sslErrorHandler2.cancel();
    }
    
    public boolean onRenderProcessGone(final WebViewInterface webViewInterface, final BackForwardListAdapter backForwardListAdapter) {
        // False reports the render process loss as not handled by this client.
        return false;
    }
    
    public void onSafeBrowsingHit(final WebViewInterface webViewInterface, final WebResourceRequest2 webResourceRequest2, final int n, final SafeBrowsingResponse safeBrowsingResponse) {
        // Passes true on every hit, whatever the int argument holds.
        safeBrowsingResponse.showInterstitial(true);
    }
    
    public void onFormResubmissionFallback(final WebViewInterface webViewInterface, final Message message, final Message message2) {
        // Same default as onFormResubmission: only the first message is sent.
        message.sendToTarget();
    }
    
    public void onScaleChanged(final WebViewInterface webViewInterface, final float n, final float n2) {
    }
    
    public WebResourceResponse2 shouldInterceptRequest(final WebViewInterface webViewInterface, final WebResourceRequest2 webResourceRequest2) {
        // The request is reduced to its URL string, so overriding shouldInterceptUrl alone covers
        // both entry points, but method, headers and the main-frame flag are lost on that path.
        return this.shouldInterceptUrl(webViewInterface, webResourceRequest2.getUrl().toString());
    }
    
    public boolean shouldOverrideRequest(final WebViewInterface webViewInterface, final WebResourceRequest2 webResourceRequest2) {
        // Same reduction as shouldInterceptRequest: only the URL string reaches shouldOverrideUrl.
        return this.shouldOverrideUrl(webViewInterface, webResourceRequest2.getUrl().toString());
    }
    
    public WebResourceResponse2 shouldInterceptUrl(final WebViewInterface webViewInterface, final String s) {
        // Null means this client supplies no response of its own.
        return null;
    }
    
    public boolean shouldOverrideKeyEvent(final WebViewInterface webViewInterface, final KeyEvent keyEvent) {
        // False leaves the key event unclaimed by this client.
        return false;
    }
    
    public boolean shouldOverrideUrl(final WebViewInterface webViewInterface, final String s) {
        throw null;
    }
    
    public void onUnhandledKeyEvent(final WebViewInterface webViewInterface, final KeyEvent keyEvent) {
        // Sends the key event back to the view root by reflection, through
        // dispatchUnhandledInputEvent above.
        this.dispatchUnhandledInputEvent(webViewInterface, keyEvent);
    }
}
