/*
 * Routes cookie operations to either the V5 CookieManager or the platform
 * android.webkit.CookieManager, chosen on each call by V5LoaderHelper.isV5Enabled(). The manager
 * is one eagerly built object reached through getInstance, with a private constructor and a clone
 * that throws. The file-scheme settings are static methods, and the rest are instance methods.
 * Platform calls that need API 21, flush and setAcceptThirdPartyCookies, are skipped on older
 * releases.
 */
package com.vivo.ic.webkit;

import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;

import com.vivo.v5.webkit.WebView;

import webview.V5LoaderHelper;

public class WebCookieManager
{
    private static final WebCookieManager instance;
    
    static {
        instance = new WebCookieManager();
    }
    
    private WebCookieManager() {
    }
    
    public static boolean isAllowFileSchemeCookies() {
        // The V5 core always reports file scheme cookies as not allowed
        if (V5LoaderHelper.isV5Enabled()) {
            return false;
        }
        // The platform getInstance() result is discarded; the answer comes from the static
        // allowFileSchemeCookies.
        CookieManager.getInstance();
        return CookieManager.allowFileSchemeCookies();
    }
    
    public static WebCookieManager getInstance() {
        return WebCookieManager.instance;
    }
    
    public static void setAcceptFileSchemeCookies2(final boolean accept) {
        // The V5 path calls an instance method on its manager, whereas the platform path below
        // uses a static method.
        if (V5LoaderHelper.isV5Enabled()) {
            com.vivo.v5.webkit.CookieManager.getInstance().setAcceptFileSchemeCookies(accept);
        }
        else {
            CookieManager.getInstance();
            CookieManager.setAcceptFileSchemeCookies(accept);
        }
    }
    
    public void flush2() {
        if (V5LoaderHelper.isV5Enabled()) {
            com.vivo.v5.webkit.CookieManager.getInstance().flush();
        }
        else if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        }
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refusing to clone keeps the eagerly built instance the only one.
        throw new CloneNotSupportedException("doesn't implement Cloneable");
    }
    
    public void setAcceptThirdPartyCookies2(final WebViewInterface webViewInterface, final boolean accept) {
        // Both CookieManager variants need the concrete WebView, so the underlying view is fetched
        // from the wrapper.
        final View v = webViewInterface.getWebView();
        // A null view, or one of the wrong type for the active engine, is ignored. With V5
        // enabled, only a V5 WebView is accepted; otherwise only an android.webkit.WebView on API
        // 21 or later is. For example, with V5 enabled and an android.webkit.WebView passed in, no
        // call is made and the setting is silently left as it was.
        if (V5LoaderHelper.isV5Enabled()) {
            if (v != null) {
                if (v instanceof WebView) {
                    final WebView webView = (WebView)v;
                    com.vivo.v5.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
                }
            }
        }
        else if (v != null && v instanceof android.webkit.WebView && Build.VERSION.SDK_INT >= 21) {
            final android.webkit.WebView w = (android.webkit.WebView)v;
            CookieManager.getInstance().setAcceptThirdPartyCookies(w, accept);
        }
    }
    
    public void setCookie2(final String url, final String value) {
        if (V5LoaderHelper.isV5Enabled()) {
            // url and value pass through unchanged to the chosen engine's setCookie.
            com.vivo.v5.webkit.CookieManager.getInstance().setCookie(url, value);
        }
        else {
            CookieManager.getInstance().setCookie(url, value);
        }
    }
}
