/*
 * Wraps a web view chosen by WebViewFactory in a FrameLayout and forwards the WebViewInterface
 * calls to it. The constructor turns on JavaScript and DOM storage and installs ChromeClient.
 * ChromeClient turns progress, title and close events into WebViewCallback calls and sends file
 * inputs to the system content picker. The picker's answer reaches the page only if the host
 * activity forwards onActivityResult. Bridge URLs from the page arrive at onUrlLoading, are split
 * into method, callback name and params, and are passed to the HtmlWebViewClient set through
 * setWebViewClient. The callback and the client may be set in either order, because each setter
 * hands the callback to an HtmlWebViewClient.
 */
package com.vivo.ic.multiwebview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.textclassifier.TextClassifier;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.vivo.ic.webkit.ConsoleMessage2;
import com.vivo.ic.webkit.DownloadListener2;
import com.vivo.ic.webkit.EventInterceptor;
import com.vivo.ic.webkit.GeolocationCallback;
import com.vivo.ic.webkit.WebBackForwardList2;
import com.vivo.ic.webkit.WebChromeClient2;
import com.vivo.ic.webkit.WebSettings2;
import com.vivo.ic.webkit.WebViewClient2;
import com.vivo.ic.webkit.WebViewInterface;

import java.util.HashMap;
import java.util.Map;

import webview.WebViewFactory;
import webview.common.WebDownloadListener;
import webview.common.WebEventListener;
import webview.common.WebLog;
import webview.common.WebViewCallback;

/**
 * The web view that screens put in their layouts. It holds the core's web view that
 * WebViewFactory picks (V5 when loaded, else the system one) as its only child, hands the
 * WebViewInterface calls on to it, and receives the page's bridge URLs (WebEventListener): each
 * one calls a method of the HtmlWebViewClient's JsApiBridge.
 */
public class CommonWebView extends FrameLayout implements WebViewInterface, WebEventListener {
    private static final String TAG = "CommonWebView";
    /**
     * Request code of the content picker; onActivityResult ignores any other code, so the host may
     * forward every result here.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x4d57;

    private final WebViewInterface webView;
    /**
     * Kept here as well as in the core view, so that onUrlLoading and setWebCallBack can reach it
     * as an HtmlWebViewClient; null until setWebViewClient is called.
     */
    private WebViewClient2 webViewClient;
    /**
     * May be null; each use checks first, so events that come before setWebCallBack are dropped.
     */
    private WebViewCallback callback;
    /**
     * The file input waiting on the picker, at most one at a time; it is set back to null once
     * answered, so it is never answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private final Map<String, WebDownloadListener> sessions = new HashMap<>();

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same attrs and style are passed on, so attributes from XML reach the core view.
        webView = WebViewFactory.create(context, attrs, defStyleAttr);
        addView(webView.getWebView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings2 settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Installed here so that progress, title and file inputs reach this class;
        // setWebChromeClient replaces it outright, and those callbacks then stop.
        webView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Progress, title and window closing go to the WebViewCallback; a file input opens the
     * system's content picker, whose answer comes back through onActivityResult.
     */
    private class ChromeClient extends WebChromeClient2 {
        @Override
        public void onProgressChanged(WebViewInterface view, int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebViewInterface view, String title) {
            if (callback != null) {
                callback.onTitleChanged(title);
            }
        }

        @Override
        public void onCloseWindow(WebViewInterface view) {
            if (callback != null) {
                callback.onClose();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage2 message) {
            // Console output goes to the debug log; returning false reports the message as not
            // handled.
            WebLog.logDebug(TAG, message.getMessage());
            return false;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationCallback callback) {
            // Every origin is answered at once with both flags false, and no prompt is shown.
            callback.invoke(origin, false, false);
        }

        @Override
        public boolean onShowFileChooser(WebViewInterface view, ValueCallback<Uri[]> valueCallback, FileChooserParams params) {
            Activity activity = getActivity();
            // Without an activity there is nothing to start the picker from; returning false
            // leaves valueCallback unstored.
            if (activity == null) {
                return false;
            }
            // A chooser that is still waiting is answered with null before it is replaced, so its
            // page input is not left waiting.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = valueCallback;
            String[] types = params == null ? null : params.getAcceptTypes();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(types != null && types.length > 0 && !TextUtils.isEmpty(types[0]) ? types[0] : "*/*");
            // If the picker cannot be started, the stored callback is dropped and false is
            // returned; valueCallback itself is not answered here.
            try {
                activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } catch (Exception e) {
                filePathCallback = null;
                return false;
            }
            // True means the answer comes later, through onActivityResult.
            return true;
        }
    }

    /**
     * The activity that shows this view, or null when its context is no activity.
     */
    public Activity getActivity() {
        Context context = getContext();
        // Walks down the ContextWrapper chain. A theme wrapper around an activity yields that
        // activity; an application context, whose base is no wrapper, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * HtmlWebViewClient copies its report parameters into the cookies of each page it loads on
     * the host of the first page it starts.
     */
    public boolean isCookieSyncEnabled() {
        return true;
    }

    public void setWebCallBack(WebViewCallback callback) {
        this.callback = callback;
        // Also pushes the callback, even a null one, into an HtmlWebViewClient that is already
        // set, so this method and setWebViewClient may come in either order.
        if (webViewClient instanceof HtmlWebViewClient) {
            ((HtmlWebViewClient) webViewClient).setListener(callback);
        }
    }

    /**
     * Hands the chosen file of the content picker to the page's file input.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // A cancelled pick or a result without data gives null, which tells the page that nothing
        // was chosen; only getData is read, so at most one Uri is handed over.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a second result with the same code is ignored.
        filePathCallback = null;
    }

    // WebEventListener: the page's bridge URLs and its download sessions.

    @Override
    public WebDownloadListener getSession(String eventSession) {
        return sessions.get(eventSession);
    }

    @Override
    public void attach(String session, WebDownloadListener listener, String url) {
        // An existing key is overwritten, and the url is not kept.
        sessions.put(session, listener);
    }

    @Override
    public void reset() {
        sessions.clear();
    }

    /**
     * A bridge URL, vivobridge://method?callback=name&params=data: the method of the client's
     * JsApiBridge is called with the data and the callback's name. params comes last, so its
     * data may hold any character.
     */
    @Override
    public void onUrlLoading(String url) {
        // Bridge URLs are ignored unless the client is an HtmlWebViewClient.
        if (!(webViewClient instanceof HtmlWebViewClient)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // The host is the method name; a URL with no host is dropped.
        String method = uri.getHost();
        if (TextUtils.isEmpty(method)) {
            return;
        }
        // The encoded form is used, so params reaches the bridge still percent-encoded, as the
        // page wrote it.
        String query = uri.getEncodedQuery();
        String callbackName = null;
        String params = "";
        if (query != null) {
            // Everything after the first params= is the data, & and = included, and it is cut off
            // before the callback is looked for. For example, callback=cb1&params=a=1&b=2 gives
            // the data a=1&b=2 and the callback cb1. With no query or no params=, the data stays
            // the empty string.
            int p = query.indexOf("params=");
            if (p >= 0) {
                params = query.substring(p + "params=".length());
                query = query.substring(0, p);
            }
            // Only the pairs before params are scanned for callback=; the last one wins, and with
            // none the name stays null. The method, the name and the data then go to
            // invokeBridgeMethod.
            for (String pair : query.split("&")) {
                if (pair.startsWith("callback=")) {
                    callbackName = pair.substring("callback=".length());
                }
            }
        }
        ((HtmlWebViewClient) webViewClient).invokeBridgeMethod(method, callbackName, params);
    }

    // WebViewInterface, handed on to the core's web view.

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return webView.computeHorizontalScrollOffset();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return webView.computeHorizontalScrollRange();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return webView.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return webView.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return webView.computeVerticalScrollRange();
    }

    @Override
    public WebBackForwardList2 copyBackForwardList() {
        return webView.copyBackForwardList();
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    @Override
    public HitTestResult getHitTestResult() {
        return webView.getHitTestResult();
    }

    @Override
    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        return webView.getRendererPriorityWaivedWhenNotVisible();
    }

    @Override
    public int getRendererRequestedPriority() {
        return webView.getRendererRequestedPriority();
    }

    @Override
    public float getScale() {
        return webView.getScale();
    }

    @Override
    public WebSettings2 getSettings() {
        return webView.getSettings();
    }

    @Override
    public TextClassifier getTextClassifier() {
        return webView.getTextClassifier();
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public WebChromeClient2 getWebChromeClient() {
        // Normally the ChromeClient from the constructor, unless setWebChromeClient has replaced
        // it.
        return webView.getWebChromeClient();
    }

    @Override
    public View getWebView() {
        // The inner core view, not this FrameLayout.
        return webView.getWebView();
    }

    @Override
    public WebViewClient2 getWebViewClient() {
        // The client stored here, not one asked from the core view; null before setWebViewClient.
        return webViewClient;
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void loadUrl(String url) {
        // The callback hears onStart before the core view begins loading.
        if (callback != null) {
            callback.onStart();
        }
        webView.loadUrl(url);
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        webView.setCertificate(certificate);
    }

    @Override
    public void setDownloadListener(DownloadListener2 listener) {
        webView.setDownloadListener(listener);
    }

    @Override
    public void setEventInterceptor(EventInterceptor interceptor) {
        webView.setEventInterceptor(interceptor);
    }

    @Override
    public void setFindListener(FindListener listener) {
        webView.setFindListener(listener);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        webView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        webView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        webView.setNetworkAvailable(networkUp);
    }

    @Override
    public void setPictureListener(PictureListener listener) {
        webView.setPictureListener(listener);
    }

    @Override
    public void setTextClassifier(TextClassifier textClassifier) {
        webView.setTextClassifier(textClassifier);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        webView.setVerticalScrollbarOverlay(overlay);
    }

    @Override
    public void setWebChromeClient(WebChromeClient2 client) {
        webView.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient2 client) {
        // Stored first, so getWebViewClient and onUrlLoading see the new client; an
        // HtmlWebViewClient gets the current callback, possibly null, before the core view gets
        // the client.
        webViewClient = client;
        if (client instanceof HtmlWebViewClient) {
            ((HtmlWebViewClient) client).setListener(callback);
        }
        webView.setWebViewClient(client);
    }
}
