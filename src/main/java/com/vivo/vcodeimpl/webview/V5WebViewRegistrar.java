/*
 * Finds the first system web view inside a V5 web view with a depth-first walk of its view tree,
 * and adds the event bridge to it. When none is found, nothing is added and no error is raised,
 * and a web view added to the tree after the call is not found.
 */
package com.vivo.vcodeimpl.webview;

import android.view.View;
import android.view.ViewGroup;

import com.vivo.v5.webkit.WebView;

/**
 * The V5 web view shows its pages in a system web view inside it: the event bridge of
 * AndroidWebViewRegistrar is added to that one.
 */
public class V5WebViewRegistrar {
    public void register(WebView webView) {
        android.webkit.WebView inner = findSystemWebView(webView);
        if (inner != null) {
            new AndroidWebViewRegistrar().register(inner);
        }
    }

    /**
     * Checks the view itself before its children, and the children in index order, so the first
     * match in a pre-order walk wins. Example: a group holding [TextView, group[WebView]] returns
     * the inner WebView.
     */
    private static android.webkit.WebView findSystemWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findSystemWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
