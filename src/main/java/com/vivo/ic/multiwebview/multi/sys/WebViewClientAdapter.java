/*
 * Adapts a WebViewClient2 to the platform WebViewClient so the system core can drive it. Each
 * callback first looks for the WebViewInterface that holds the platform view, which CommonWebView
 * becomes by adding that view as its child. With a wrapper, the call goes to the WebViewClient2
 * with the wrapper in place of the platform view; without one, the call is dropped or left to the
 * platform default. Request and SSL objects are handed over through small anonymous adapters that
 * read from the platform objects on each call.
 */
package com.vivo.ic.multiwebview.multi.sys;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.ic.webkit.SslErrorHandler2;
import com.vivo.ic.webkit.WebResourceRequest2;
import com.vivo.ic.webkit.WebResourceResponse2;
import com.vivo.ic.webkit.WebViewClient2;
import com.vivo.ic.webkit.WebViewInterface;

import java.util.Map;

/**
 * WebViewClient2 -> the platform WebViewClient, the system-core twin of WebViewClientWrapper: a
 * callback reaches the client with the WebViewInterface that holds the view (its parent), and
 * falls back to the platform default when the view has no such parent.
 */
public class WebViewClientAdapter extends WebViewClient {
    private final WebViewClient2 client;

    public WebViewClientAdapter(WebViewClient2 client) {
        this.client = client;
    }

    /**
     * Only the direct parent is checked, so the platform view must be added straight to the
     * wrapper; with any layout in between, every callback acts as if there were no wrapper.
     */
    private static WebViewInterface findWrapper(WebView view) {
        ViewParent parent = view.getParent();
        return parent instanceof WebViewInterface ? (WebViewInterface) parent : null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewInterface wrapper = findWrapper(view);
        if (wrapper != null) {
            client.onPageStarted(wrapper, url, favicon);
        }
    }

    /**
     * As in WebViewClientWrapper, the end of the load reaches the client as onPageCommitVisible.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewInterface wrapper = findWrapper(view);
        if (wrapper != null) {
            client.onPageCommitVisible(wrapper, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebViewInterface wrapper = findWrapper(view);
        if (wrapper != null) {
            // This older form is the only path to the client's error callback; the newer platform
            // overload below funnels into it.
            client.onReceivedErrorLegacy(wrapper, errorCode, description, failingUrl);
        }
    }

    /**
     * Only a main-frame failure reaches the client, as WebViewClient2.onReceivedError does.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            // getDescription returns a CharSequence, turned into text by String.valueOf, and the
            // request's URI becomes the failing URL.
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        WebViewInterface wrapper = findWrapper(view);
        if (wrapper == null) {
            // With no wrapper the platform default runs, which cancels the load.
            super.onReceivedSslError(view, handler, error);
            return;
        }
        // The handler given to the client passes only cancel on to the platform handler.
        client.onReceivedSslError(wrapper, new SslErrorHandler2() {
            @Override
            public void cancel() {
                handler.cancel();
            }
        }, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewInterface wrapper = findWrapper(view);
        // Without a wrapper this returns false, and the platform loads the URL itself; otherwise
        // the client's shouldOverrideUrl decides.
        return wrapper != null && client.shouldOverrideUrl(wrapper, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The newer overload keeps only the request's URL, so both overloads decide alike.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
        WebViewInterface wrapper = findWrapper(view);
        if (wrapper != null) {
            WebResourceResponse2 response = client.shouldInterceptRequest(wrapper, new WebResourceRequest2() {
                @Override
                public String getMethod() {
                    return request.getMethod();
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return request.getRequestHeaders();
                }

                @Override
                public Uri getUrl() {
                    return request.getUrl();
                }

                @Override
                public boolean isForMainFrame() {
                    return request.isForMainFrame();
                }
            });
            if (response != null) {
                // The platform response is built from the MIME type, encoding and data alone.
                return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
            }
        }
        // When the client returns null, or there is no wrapper, the platform default applies and
        // the request loads normally.
        return super.shouldInterceptRequest(view, request);
    }
}
