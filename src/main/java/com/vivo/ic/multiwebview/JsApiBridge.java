/*
 * Holds what each bridge call needs to answer the page: the context and CommonWebView set by init,
 * and the WebEventListener set by setUrlHandler. A call arrives with the page's data and the name
 * of its callback, and answers through notifyResult, which runs that JavaScript function in the
 * same view. Until init has run, exit cannot reach an activity and notifyResult only logs.
 */
package com.vivo.ic.multiwebview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import webview.common.WebEventListener;
import webview.common.WebLog;

/**
 * The native side of a page's bridge calls. HtmlWebViewClient looks a method up by name and
 * calls it with the page's data and the name of the page's callback function; a host app
 * subclasses it for the calls it serves.
 */
public abstract class JsApiBridge {
    protected Context context;
    protected CommonWebView webView;
    protected WebEventListener urlHandler;

    public void init(Context context, CommonWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void setUrlHandler(WebEventListener urlHandler) {
        this.urlHandler = urlHandler;
    }

    /**
     * The page asks to be closed: the activity that shows it finishes.
     */
    public void exit(String data, String callbackName) throws Exception {
        // With no view, or no activity behind it, nothing finishes, but success is still reported.
        Activity activity = webView == null ? null : webView.getActivity();
        if (activity != null) {
            activity.finish();
        }
        notifyResult(true, "", callbackName);
    }

    public abstract void login(String data, String callbackName);

    public abstract void share(String data, String callbackName);

    /**
     * The page asks to be shown full screen; the host decides what that means.
     */
    public void webViewFull(String data, String callbackName) {
    }

    /**
     * Answers the page by calling its callback function with {"success":..,"msg":..}; without a
     * callback the result is only logged.
     */
    public void notifyResult(boolean success, String msg, String callbackName) {
        // An empty or null callback name, or no view set by init, leaves no one to answer.
        if (TextUtils.isEmpty(callbackName) || webView == null) {
            WebLog.logInfo("JsApiBridge", "result success = " + success + ", msg = " + msg);
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            // A null message is sent as an empty string, so the page always gets a msg field.
            result.put("msg", msg == null ? "" : msg);
            // The JSON object's text becomes the call's argument, for example
            // javascript:cb({"success":true,"msg":""}).
            webView.loadUrl("javascript:" + callbackName + "(" + result + ")");
        } catch (Exception e) {
            WebLog.logError("JsApiBridge", "notifyResult " + e.getMessage());
        }
    }
}
