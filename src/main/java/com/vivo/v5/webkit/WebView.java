/*
 * The constructor picks a core and adds its view as a full-size child. It uses the V5 core, made
 * through a factory loaded by class name, or WebViewAdapter when V5 is off. App-side clients and
 * listeners are wrapped in adapters (ClientAdapter, WebChromeClientAdapter and anonymous bridges)
 * that turn core types into this package's types. Those adapters report this wrapper, never the
 * core, as the view. When a page opens a window, WebViewTransport carries the new view's core back
 * and WindowHandler releases the core's result message. Framework callbacks on the frame itself
 * run through the *Compat hooks, which default to FrameLayout's behaviour.
 */
package com.vivo.v5.webkit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.vivo.v5.interfaces.IClientCertRequest;
import com.vivo.v5.interfaces.IDownloadListener;
import com.vivo.v5.interfaces.ISslErrorHandler;
import com.vivo.v5.interfaces.IWebResourceRequest;
import com.vivo.v5.interfaces.IWebResourceResponse;
import com.vivo.v5.interfaces.IWebView;
import com.vivo.v5.interfaces.IWebViewClient;

import java.util.Map;

import app.webview.WebViewAdapter;
import proxy.ProxyFactory;

/**
 * The V5 web view: a FrameLayout holding the view of a web view core (an IWebView: the V5 core's,
 * made by its WebViewFactoryV5Provider, or the system web view's while V5 is not in use) and
 * handing every call on to it. The *Compat hooks are where subclasses step into the view's own
 * event handling.
 */
public class WebView extends FrameLayout {
    /**
     * Receives the view callbacks that the core hands back to its host view.
     */
    public interface CoreInterceptor {
        void computeScroll();

        void dispatchDraw(Canvas canvas);

        boolean dispatchKeyEvent(KeyEvent event);

        void onAttachedToWindow();

        void onConfigurationChanged(Configuration newConfig);

        InputConnection onCreateInputConnection(EditorInfo outAttrs);

        void onDetachedFromWindow();

        void onDraw(Canvas canvas);

        void onFinishTemporaryDetach();

        void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect);

        boolean onGenericMotionEvent(MotionEvent event);

        boolean onHoverEvent(MotionEvent event);

        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onSizeChanged(int w, int h, int ow, int oh);

        void onStartTemporaryDetach();

        boolean onTouchEvent(MotionEvent event);

        boolean onTrackballEvent(MotionEvent event);

        void onVisibilityChanged(View changedView, int visibility);

        void onWindowFocusChanged(boolean hasWindowFocus);

        void onWindowVisibilityChanged(int visibility);
    }

    public interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    public interface PictureListener {
        void onNewPicture(WebView view, Picture picture);
    }

    /**
     * Type of what was hit, and its extra (a URL, a phone number...), read from the core.
     */
    public static class HitTestResult {
        /**
         * The core's own result is kept, and getType and getExtra ask it on every call, so nothing
         * is copied.
         */
        private final IWebView.HitTestResult result;

        HitTestResult(IWebView.HitTestResult result) {
            this.result = result;
        }

        public int getType() {
            return result.getType();
        }

        public String getExtra() {
            return result.getExtra();
        }
    }

    /**
     * Carries the new window's web view back to the core: the app sets it and sends the message
     * it got in onCreateWindow, and the core's own result message then goes out.
     */
    public static class WebViewTransport {
        /**
         * The core's transport; setWebView keeps it in step with webView.
         */
        private final IWebView.WebViewTransport transport;
        private WebView webView;
        /**
         * The core's result message, set through setWebViewV5Message; while it is null,
         * WindowHandler sends nothing.
         */
        private Message coreMessage;

        WebViewTransport(IWebView.WebViewTransport transport) {
            this.transport = transport;
        }

        void setWebViewV5Message(Message message) {
            coreMessage = message;
        }

        /**
         * Synchronized with getWebView, so another thread's getWebView returns only after both the
         * wrapper and the core's transport are set. Null clears both sides; otherwise the core is
         * handed the chosen view's mProvider, since it deals only in IWebView.
         */
        public synchronized void setWebView(WebView webview) {
            webView = webview;
            transport.setWebView(webview == null ? null : webview.mProvider);
        }

        public synchronized WebView getWebView() {
            return webView;
        }
    }

    /**
     * Sends the core's window message once the app has sent the one handed out by
     * WebChromeClientAdapter.onCreateWindow (code 100).
     */
    private static final class WindowHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 100 are acted on, and their obj must then be a
            // WebViewTransport; without an attached core message, the message is dropped.
            if (msg.what == 100 && ((WebViewTransport) msg.obj).coreMessage != null) {
                ((WebViewTransport) msg.obj).coreMessage.sendToTarget();
            }
        }
    }

    /**
     * The core that every public method forwards to; it is set once in the constructor and fixed
     * for the view's lifetime.
     */
    private final IWebView mProvider;

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The core is made before anything else, with this view's context, attributes and style
        // passed on unchanged.
        mProvider = createProvider(context, attrs, defStyle);
        View coreView = mProvider.getWebView();
        // If the core has no view, the frame stays empty; the forwarding methods still reach the
        // core.
        if (coreView != null) {
            // MATCH_PARENT in both directions, so the core's view fills the frame.
            addView(coreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The V5 core's web view while V5 is in use, else the system web view (app.webview's adapter).
     */
    private static IWebView createProvider(Context context, AttributeSet attrs, int defStyle) {
        // V5Loader is asked on every construction, so each view picks its core at the moment it is
        // made.
        if (!V5Loader.useV5()) {
            return new WebViewAdapter(context, attrs, defStyle);
        }
        // The factory adapter is loaded once into ChromiumAdapters' static field and reused by
        // every later view.
        if (ChromiumAdapters.webViewFactoryAdapter == null) {
            ChromiumAdapters.webViewFactoryAdapter = ChromiumAdapters.loadAdapter("extension.WebViewFactoryV5Provider");
        }
        // A copy of the shared adapter is used to select createWebView(Context, AttributeSet, int)
        // and invoke it with this view's arguments.
        Object core = ChromiumAdapters.webViewFactoryAdapter.copy()
                .method("createWebView", Context.class, AttributeSet.class, int.class)
                .invokeTarget(context, attrs, defStyle);
        // A core that already implements IWebView is used directly. Any other object is wrapped in
        // an IWebView proxy from ProxyFactory, so the rest of the class talks only to the
        // interface.
        if (core instanceof IWebView) {
            return (IWebView) core;
        }
        return ProxyFactory.createProxy(IWebView.class, core);
    }

    public boolean canGoBack() {
        return mProvider.canGoBack();
    }

    public WebBackForwardList copyBackForwardList() {
        // Each call builds a new WebBackForwardList around what the core's copyBackForwardList
        // returns.
        return new WebBackForwardList(mProvider.copyBackForwardList());
    }

    public void destroy() {
        mProvider.destroy();
    }

    public SslCertificate getCertificate() {
        return mProvider.getCertificate();
    }

    public int getContentHeight() {
        return mProvider.getContentHeight();
    }

    public Bitmap getFavicon() {
        return mProvider.getFavicon();
    }

    public HitTestResult getHitTestResult() {
        IWebView.HitTestResult result = mProvider.getHitTestResult();
        // A null result from the core stays null and is not wrapped.
        return result == null ? null : new HitTestResult(result);
    }

    public String getOriginalUrl() {
        return mProvider.getOriginalUrl();
    }

    public int getProgress() {
        return mProvider.getProgress();
    }

    public float getScale() {
        return mProvider.getScale();
    }

    public WebSettings getSettings() {
        // A new wrapper on each call; since WebSettings keeps no state, changes made through any
        // of them go straight to the core's settings.
        return new WebSettings(mProvider.getSettings());
    }

    public String getTitle() {
        return mProvider.getTitle();
    }

    public String getUrl() {
        return mProvider.getUrl();
    }

    public void goBack() {
        mProvider.goBack();
    }

    public void loadUrl(String url) {
        mProvider.loadUrl(url);
    }

    public void setCertificate(SslCertificate certificate) {
        mProvider.setCertificate(certificate);
    }

    public void setDownloadListener(final DownloadListener listener) {
        // A null listener is passed on as null rather than wrapped; otherwise a bridge hands the
        // five download fields on unchanged.
        mProvider.setDownloadListener(listener == null ? null : new IDownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void setFindListener(final FindListener listener) {
        // Same null rule as setDownloadListener; the match ordinal and counts pass through as the
        // core reports them.
        mProvider.setFindListener(listener == null ? null : new IWebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                listener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
            }
        });
    }

    public void setHorizontalScrollbarOverlay(boolean overlay) {
        mProvider.setHorizontalScrollbarOverlay(overlay);
    }

    public void setInitialScale(int scaleInPercent) {
        mProvider.setInitialScale(scaleInPercent);
    }

    public void setNetworkAvailable(boolean networkUp) {
        mProvider.setNetworkAvailable(networkUp);
    }

    public void setPictureListener(final PictureListener listener) {
        // The core's own view argument is ignored, and the app's listener is given this wrapper
        // instead, so it never sees an IWebView.
        mProvider.setPictureListener(listener == null ? null : new IWebView.PictureListener() {
            @Override
            public void onNewPicture(IWebView view, Picture picture) {
                listener.onNewPicture(WebView.this, picture);
            }
        });
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
        mProvider.setVerticalScrollbarOverlay(overlay);
    }

    public void setWebChromeClient(WebChromeClient client) {
        // Always installs an adapter, even around a null client, and each call makes a new
        // WindowHandler. Handler's no-argument constructor binds to the calling thread's Looper,
        // so this must run on a thread that has one.
        mProvider.setWebChromeClient(new WebChromeClientAdapter(client, this, new WindowHandler()));
    }

    public void setWebViewClient(WebViewClient client) {
        // An adapter is always installed, even for a null client. Its callbacks then do nothing,
        // its boolean answers are false and shouldInterceptRequest returns null.
        mProvider.setWebViewClient(new ClientAdapter(client));
    }

    /**
     * Hands the core's page-load callbacks to the app's WebViewClient, with this view in place of
     * the core's; without a client each callback does nothing.
     */
    private final class ClientAdapter implements IWebViewClient {
        /**
         * May be null; every callback checks it before calling it.
         */
        private final WebViewClient client;

        ClientAdapter(WebViewClient client) {
            this.client = client;
        }

        @Override
        public void doUpdateVisitedHistory(IWebView view, String url, boolean isReload) {
            if (client != null) client.doUpdateVisitedHistory(WebView.this, url, isReload);
        }

        @Override
        public void onFormResubmission(IWebView view, Message dontResend, Message resend) {
            if (client != null) client.onFormResubmission(WebView.this, dontResend, resend);
        }

        @Override
        public void onLoadResource(IWebView view, String url) {
            if (client != null) client.onLoadResource(WebView.this, url);
        }

        @Override
        public void onPageFinished(IWebView view, String url) {
            if (client != null) client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onPageStarted(IWebView view, String url, Bitmap favicon) {
            if (client != null) client.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onReceivedClientCertRequest(IWebView view, final IClientCertRequest request) {
            // Only cancel is bridged: the app's request calls straight into the core's request.
            if (client != null) client.onReceivedClientCertRequest(WebView.this, new ClientCertRequest() {
                @Override
                public void cancel() {
                    request.cancel();
                }
            });
        }

        @Override
        public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
            if (client != null) client.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(IWebView view, HttpAuthHandler handler, String host, String realm) {
            // HttpAuthHandler is already this package's type and goes to the client unchanged.
            if (client != null) client.onReceivedHttpAuthRequest(WebView.this, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(IWebView view, String realm, String account, String args) {
            if (client != null) client.onReceivedLoginRequest(WebView.this, realm, account, args);
        }

        @Override
        public boolean onRenderProcessGone(IWebView view, RenderProcessGoneDetail detail) {
            // With no client this returns false, the same answer WebViewClient's default gives.
            return client != null && client.onRenderProcessGone(WebView.this, detail);
        }

        @Override
        public void onTooManyRedirects(IWebView view, Message cancelMsg, Message continueMsg) {
            if (client != null) client.onTooManyRedirects(WebView.this, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(IWebView view, KeyEvent event) {
            if (client != null) client.onUnhandledKeyEvent(WebView.this, event);
        }

        @Override
        public boolean shouldOverrideKeyEvent(IWebView view, KeyEvent event) {
            return client != null && client.shouldOverrideKeyEvent(WebView.this, event);
        }

        @Override
        public void onReceivedHttpError(IWebView view, final IWebResourceRequest request, IWebResourceResponse response) {
            // The response is dereferenced here, so the core must pass a non-null one. Its type,
            // encoding and stream are copied into a new WebResourceResponse, and the request is
            // adapted as a live view.
            if (client != null) client.onReceivedHttpError(WebView.this, adapt(request),
                    new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData()));
        }

        @Override
        public void onReceivedSslError(IWebView view, final ISslErrorHandler handler, SslError error) {
            // The app's handler only forwards cancel to the core's handler.
            if (client != null) client.onReceivedSslError(WebView.this, new SslErrorHandler() {
                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, error);
        }

        @Override
        public void onScaleChanged(IWebView view, float oldScale, float newScale) {
            if (client != null) client.onScaleChanged(WebView.this, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(IWebView view, String url) {
            // Returns false when no client is set, matching WebViewClient's default.
            return client != null && client.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public IWebResourceResponse shouldInterceptRequest(IWebView view, IWebResourceRequest request) {
            // Returns null to the core when there is no client or the client intercepts nothing.
            // Otherwise the app's three values are turned into a core response by
            // ChromiumAdapters. For example, text/html with UTF-8 and a stream becomes a core
            // response with those same three values.
            WebResourceResponse response = client == null ? null : client.shouldInterceptRequest(WebView.this, adapt(request));
            return response == null ? null
                    : ChromiumAdapters.createWebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        }

        private WebResourceRequest adapt(final IWebResourceRequest request) {
            // A live view of the core's request: each getter calls into it at that moment and
            // nothing is copied, so the headers are whatever map the core returns.
            return new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return request.getUrl();
                }

                @Override
                public boolean isForMainFrame() {
                    return request.isForMainFrame();
                }

                @Override
                public boolean hasGesture() {
                    return request.hasGesture();
                }

                @Override
                public String getMethod() {
                    return request.getMethod();
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return request.getRequestHeaders();
                }
            };
        }
    }

    // The view's own event handling goes through the *Compat hooks, which a subclass may take over.

    @Override
    public void computeScroll() {
        computeScrollCompat();
    }

    public void computeScrollCompat() {
        super.computeScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // FrameLayout's dispatchDraw draws the children, the core's view among them, so a
        // dispatchDrawCompat override that skips super leaves the web content undrawn.
        dispatchDrawCompat(canvas);
    }

    protected void dispatchDrawCompat(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        onAttachedToWindowCompat();
    }

    protected void onAttachedToWindowCompat() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        onConfigurationChangedCompat(newConfig);
    }

    protected void onConfigurationChangedCompat(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return onCreateInputConnectionCompat(outAttrs);
    }

    public InputConnection onCreateInputConnectionCompat(EditorInfo outAttrs) {
        // View's default returns null, so the frame itself offers no input connection.
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        onDetachedFromWindowCompat();
    }

    protected void onDetachedFromWindowCompat() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawCompat(canvas);
    }

    public void onDrawCompat(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        onFocusChangedCompat(focused, direction, previouslyFocusedRect);
    }

    protected void onFocusChangedCompat(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hook's result is the key event's consumed flag, so an override returning true stops
        // further handling of the key.
        return onKeyDownCompat(keyCode, event);
    }

    public boolean onKeyDownCompat(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKeyUpCompat(keyCode, event);
    }

    public boolean onKeyUpCompat(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        onScrollChangedCompat(l, t, oldl, oldt);
    }

    protected void onScrollChangedCompat(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        onSizeChangedCompat(w, h, oldw, oldh);
    }

    protected void onSizeChangedCompat(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for touches that no child consumed; the hook's result tells the framework
        // whether this frame took the event.
        return onTouchEventCompat(event);
    }

    public boolean onTouchEventCompat(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        onVisibilityChangedCompat(changedView, visibility);
    }

    protected void onVisibilityChangedCompat(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
