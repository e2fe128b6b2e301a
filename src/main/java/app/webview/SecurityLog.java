/*
 * Each static wrapper names one WebView method and its parameter types. It passes them to call
 * with the value to answer on failure, and call looks the method up by reflection on the given
 * view and invokes it. The void methods pass null as that value and ignore what comes back.
 */
package app.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import app.reflect.Reflector.ReflectorWithError;

/**
 * The system web view's members that are hidden or gone from the public API, called by reflection
 * for WebViewAdapter. Where a release lacks one, or the view is already destroyed (null), the call
 * answers the empty value given here.
 */
final class SecurityLog {
    private SecurityLog() {
    }

    /**
     * Answers the fallback when the view is null, when the reflector reports an error, or when the
     * invocation yields null, so a failed lookup and a void method look alike. Any other result is
     * cast unchecked to T, so the fallback's type must match what the named method returns, or the
     * caller gets a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T call(WebView webView, T fallback, String name, Class[] types, Object... args) {
        if (webView == null) {
            return fallback;
        }
        ReflectorWithError reflector = ReflectorWithError.forObject(webView).method(name, types);
        Object result = reflector.invoke(webView, args);
        return reflector.hasError() || result == null ? fallback : (T) result;
    }

    static void debugDump(WebView webView) {
        call(webView, null, "debugDump", new Class[0]);
    }

    static void emulateShiftHeld(WebView webView) {
        call(webView, null, "emulateShiftHeld", new Class[0]);
    }

    static int getContentWidth(WebView webView) {
        return call(webView, 0, "getContentWidth", new Class[0]);
    }

    static String getTouchIconUrl(WebView webView) {
        return call(webView, null, "getTouchIconUrl", new Class[0]);
    }

    static int getVisibleTitleHeight(WebView webView) {
        return call(webView, 0, "getVisibleTitleHeight", new Class[0]);
    }

    static View getZoomControls(WebView webView) {
        return call(webView, null, "getZoomControls", new Class[0]);
    }

    static boolean isPaused(WebView webView) {
        return call(webView, false, "isPaused", new Class[0]);
    }

    static boolean restorePicture(WebView webView, Bundle b, File src) {
        return call(webView, false, "restorePicture", new Class[]{Bundle.class, File.class}, b, src);
    }

    static boolean savePicture(WebView webView, Bundle b, File dest) {
        return call(webView, false, "savePicture", new Class[]{Bundle.class, File.class}, b, dest);
    }
}
