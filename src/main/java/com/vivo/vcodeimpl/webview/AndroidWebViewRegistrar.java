/*
 * Exposes a bridge object to the scripts of a given web view so its pages can record single events
 * through Tracker, with no module or event checks on this side.
 */
package com.vivo.vcodeimpl.webview;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.params.MapUtil;

/**
 * Lets the pages of a web view record events: it adds the JavaScript object
 * {@link #JS_NAME} whose onSingleEvent(moduleId, eventId, paramsJson) records a single event.
 */
public class AndroidWebViewRegistrar {
    public static final String JS_NAME = "vcodeTracker";

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void register(WebView webView) {
        // A null web view is ignored, and nothing is added.
        if (webView != null) {
            webView.addJavascriptInterface(new Bridge(), JS_NAME);
        }
    }

    static final class Bridge {
        @JavascriptInterface
        public void onSingleEvent(String moduleId, String eventId, String paramsJson) {
            // The event's time is the moment the page calls in, and its duration is always 0.
            // Params come from MapUtil.fromJson, so empty or malformed JSON records the event with
            // null params instead of failing. Android calls bridge methods on a background thread,
            // not the UI thread.
            Tracker.onSingleEvent(new SingleEvent(moduleId, eventId, System.currentTimeMillis(), 0L,
                    MapUtil.fromJson(paramsJson)));
        }
    }
}
