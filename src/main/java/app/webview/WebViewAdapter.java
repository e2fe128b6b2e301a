/*
 * Wraps a platform WebView subclass, ExtendedWebView, created in the constructor, behind the
 * IWebViewComplete interface. Nearly every call is forwarded to that view, and platform types such
 * as hit-test results, back/forward lists, window transports and chrome-client callbacks are
 * converted to and from the interface's own types. Most instance methods null-check the wrapped
 * view, so once destroy() clears it they do nothing and return false, 0, -1 or null.
 * setWebChromeClient installs an anonymous WebChromeClient that passes this adapter, not the
 * platform view, to the interface client. New-window requests go through a private Handler:
 * onCreateWindow holds the platform reply message, and delivering the substitute message given to
 * the client releases it. Several calls check the API level and do nothing on older devices.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.v5.compat.IViewSupperCaller;
import com.vivo.v5.compat.IWebViewComplete;
import com.vivo.v5.compat.IWebViewProxy;
import com.vivo.v5.interfaces.IDownloadListener;
import com.vivo.v5.interfaces.IGeolocationPermissions;
import com.vivo.v5.interfaces.IPermissionRequest;
import com.vivo.v5.interfaces.IWebBackForwardList;
import com.vivo.v5.interfaces.IWebChromeClient;
import com.vivo.v5.interfaces.IWebSettings;
import com.vivo.v5.interfaces.IWebStorage;
import com.vivo.v5.interfaces.IWebView;
import com.vivo.v5.interfaces.IWebViewClient;
import com.vivo.v5.interfaces.extension.IExtension;

import app.util.WebLogger;
import app.proxy.ProxyBridge;
import app.proxy.WebViewProxyManager;
import proxy.ProxyFactory;

import java.io.File;
import java.util.Map;

/**
 * Implement {@link IWebViewComplete} to provide porxy function between
 * interface and iml
 */
public final class WebViewAdapter implements IWebViewComplete {
    /**
     * Built lazily by getSettings() around the platform settings and then cached. destroy() resets
     * it to null, and because the view is also gone by then, a later getSettings() returns null
     * instead of a wrapper over a destroyed view.
     */
    private IWebSettings settings = null;
    /**
     * The one delegation target, created in the constructor and set to null only by destroy().
     * After that, every method that null-checks it falls back to its default result instead of
     * throwing.
     */
    private ExtendedWebView webView = null;
    /**
     * Null until the first getExtension() call, which creates it and stores it for all later
     * calls.
     */
    private IExtension extension;
    /**
     * Platform reply message from the latest onCreateWindow. Only one is held: a second window
     * request that arrives before the first is released overwrites it. The handler sends it on
     * when it receives message 100.
     */
    private Message pendingMessage;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the adapter. destroy() sets it to null, and both destroy() and onCreateWindow
     * test it to see whether the adapter is still live.
     */
    private Handler handler;

    /**
     * Throws IllegalArgumentException for a null context before any view is built. attrs and
     * defStyle go to ExtendedWebView unchanged.
     */
    public WebViewAdapter(Context context, AttributeSet attrs, int defStyle) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context argument");
        }
        webView = new ExtendedWebView(context, attrs, defStyle);
        // Focusable in touch mode as well, so the view can take focus when tapped and not only
        // through key navigation.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Starts empty; a reply message exists only after the chrome client's onCreateWindow has
        // been invoked.
        pendingMessage = null;
        // Handles only what value 100, which arrives when the chrome client sends the message it
        // was given in onCreateWindow. In response the held platform reply is delivered to its own
        // target, which completes the platform's new-window handshake. Any other what value throws
        // IllegalStateException on the handler's thread.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == 100) {
                    // Guards against message 100 arriving when no reply is held.
                    if (pendingMessage != null) {
                        try {
                            // An exception from sendToTarget, for example when the reply has no
                            // target handler, is logged and swallowed so the handler keeps
                            // running. pendingMessage is not cleared here, so it stays referenced
                            // until the next onCreateWindow or destroy().
                            pendingMessage.sendToTarget();
                        } catch (Exception e1) {
                            WebLogger.error("WebViewAndroidAdapter", "sendToTarget ERROR " + e1);
                        }
                    }
                } else {
                    throw new IllegalStateException();
                }
            }
        };
    }

    /**
     * Plain holder for block-level hit-test values. The fields start at 0, 0.0f and false, and
     * change only when a caller uses the setters; nothing in this class derives them.
     */
    static final class HitTestResultBlockAdapter implements IWebView.HitTestResultForBlock {
        private int viewX, viewY;
        private boolean backgroundImage;
        private float pageScale;

        @Override
        public final float getPageScale() {
            return pageScale;
        }

        @Override
        public final int getViewX() {
            return viewX;
        }

        @Override
        public final int getViewY() {
            return viewY;
        }

        @Override
        public final boolean hasBackgroundImage() {
            return backgroundImage;
        }

        @Override
        public final void setBackgroundImage(boolean hasImage) {
            backgroundImage = hasImage;
        }

        @Override
        public final void setPageScale(float pageScale) {
            this.pageScale = pageScale;
        }

        @Override
        public final void setViewX(int viewX) {
            this.viewX = viewX;
        }

        @Override
        public final void setViewY(int viewY) {
            this.viewY = viewY;
        }
    }

    /**
     * Wraps a platform WebView.HitTestResult. Only getExtra() and getType() read the wrapped
     * result. The link, image-anchor and picture-mode getters return fixed values, and the setters
     * leave the object unchanged.
     */
    static final class HitTestResultAdapter implements IWebView.HitTestResult {
        private WebView.HitTestResult hitTestResult = null;
        private IWebView.HitTestResultForBlock blockResult;

        /**
         * Each instance gets its own new block result, so getHitTestResultForBlock() returns
         * default values unless a caller has set them on that same object.
         */
        HitTestResultAdapter(WebView.HitTestResult result) {
            hitTestResult = result;
            blockResult = new HitTestResultBlockAdapter();
        }

        @Override
        public final String getAllPictureModeUrls() {
            return "";
        }

        /**
         * Returns an empty string instead of null when no platform result was wrapped.
         * getHitTestResult() in this class constructs the adapter only with a non-null result, so
         * the fallback matters only for other callers in the package.
         */
        @Override
        public final String getExtra() {
            if (hitTestResult != null) {
                return hitTestResult.getExtra();
            } else {
                return "";
            }
        }

        @Override
        public final IWebView.HitTestResultForBlock getHitTestResultForBlock() {
            return blockResult;
        }

        @Override
        public final String getImageAnchorUrlExtra() {
            return "";
        }

        @Override
        public final String getLinkUrl() {
            return "";
        }

        /**
         * The code comes straight from the platform result, so it uses the WebView.HitTestResult
         * constants. The fallback 0 equals the platform's UNKNOWN_TYPE.
         */
        @Override
        public final int getType() {
            if (hitTestResult != null) {
                return hitTestResult.getType();
            } else
                return 0;
        }

        @Override
        public final boolean isPictureModeImage() {
            return false;

        }

        @Override
        public final void setAllPictureModeUrls(String allUrls) {

        }

        @Override
        public final void setExtra(String extra) {

        }

        @Override
        public final void setImageAnchorUrlExtra(String imageUrl) {

        }

        @Override
        public final void setIsPictureModeImage(boolean b) {

        }

        @Override
        public final void setLinkUrl(String linkUrl) {

        }

        @Override
        public final void setType(int type) {

        }
    }

    /**
     * Bridges the interface transport to the platform WebView.WebViewTransport carried in an
     * onCreateWindow reply. The client stores its new IWebView here, and the platform view behind
     * it is pushed into the platform transport immediately.
     */
    public static final class WebViewTransportAdapter implements IWebView.WebViewTransport {
        private WebView.WebViewTransport transport;
        private IWebView webView;

        /**
         * The platform transport may be null. In that case setWebView only records the interface
         * view.
         */
        WebViewTransportAdapter(WebView.WebViewTransport transport) {
            super();
            this.transport = transport;
        }

        @Override
        public final IWebView getWebView() {
            return webView;
        }

        /**
         * getWebView() afterwards returns exactly the object passed here, while the platform
         * transport receives the unwrapped view.
         */
        @Override
        public final void setWebView(IWebView webView) {
            this.webView = webView;
            if (transport != null) {
                if (webView != null) {
                    // The new IWebView's getWebView() must return an android.webkit.WebView, or
                    // this cast throws ClassCastException. For an instance of this adapter, it
                    // returns the ExtendedWebView built in its constructor.
                    WebView iWebView = (WebView) webView.getWebView();
                    transport.setWebView(iWebView);
                } else {
                    // A null view is passed on as null, so the platform transport is cleared as
                    // well and receives no new view.
                    transport.setWebView(null);
                }
            }
        }
    }

    /**
     * Static passthrough to the platform's address finder; it uses no adapter state and needs no
     * instance.
     */
    public static String findAddress(String addr) {
        return WebView.findAddress(addr);
    }

    /**
     * Below API 21 the call is skipped entirely and onCleared never runs, so a caller must not
     * wait for it there.
     */
    public static void clearClientCertPreferences(Runnable onCleared) {
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.clearClientCertPreferences(onCleared);
        }
    }

    /**
     * Below API 19 the flag is silently ignored. From API 19 on, it is the platform static, so it
     * affects every WebView in the process and not just this adapter's view.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    /**
     * The instance methods that follow mostly share one pattern: act on the wrapped view while it
     * exists, otherwise return the interface default without throwing.
     */
    @Override
    public final void addJavascriptInterface(Object obj, String interfaceName) {
        if (webView != null) {
            webView.addJavascriptInterface(obj, interfaceName);
        }
    }

    @Override
    public final boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    @Override
    public final boolean canGoBackOrForward(int steps) {
        if (webView != null) {
            return webView.canGoBackOrForward(steps);
        }
        return false;
    }

    @Override
    public final boolean canGoForward() {
        if (webView != null) {
            return webView.canGoForward();
        }
        return false;
    }

    @Override
    public final boolean canScrollHorizontallySelf(int direction) {
        if (webView != null) {
            // Goes through the view's webViewInnerCall helper rather than the public View scroll
            // checks. With no view the answer is false, so the caller sees the content as unable
            // to scroll.
            return webView.webViewInnerCall.canScrollHorizontallySelf(direction);
        }
        return false;
    }

    @Override
    public final boolean canScrollVerticallySelf(int direction) {
        if (webView != null) {
            return webView.webViewInnerCall.canScrollVerticallySelf(direction);
        }
        return false;
    }

    @Override
    public final boolean canZoomIn() {
        if (webView != null) {
            return webView.canZoomIn();
        }
        return false;
    }

    @Override
    public final boolean canZoomOut() {
        if (webView != null) {
            return webView.canZoomOut();
        }
        return false;
    }

    @Override
    public final Picture capturePicture() {
        if (webView != null) {
            return webView.capturePicture();
        }
        return null;
    }

    @Override
    public final void clearCache(boolean includeDiskFiles) {
        if (webView != null) {
            webView.clearCache(includeDiskFiles);
        }
    }

    @Override
    public final void clearFormData() {
        if (webView != null) {
            webView.clearFormData();
        }
    }

    @Override
    public final void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    @Override
    public final void clearMatches() {
        if (webView != null) {
            webView.clearMatches();
        }
    }

    @Override
    public final void clearSslPreferences() {
        if (webView != null) {
            webView.clearSslPreferences();
        }
    }

    @Override
    public final void clearView() {
        if (webView != null) {
            webView.clearView();
        }
    }

    /**
     * The compute*_inner family returns -1 once the view is gone, whereas getContentHeight()
     * returns 0. Callers comparing these results must handle both defaults.
     */
    @Override
    public final int computeHorizontalScrollOffset_inner() {
        if (webView != null) {
            return webView.computeHorizontalScrollOffset();
        }
        return -1;
    }

    @Override
    public final int computeHorizontalScrollRange_inner() {
        if (webView != null) {
            return webView.computeHorizontalScrollRange();
        }
        return -1;
    }

    @Override
    public final void computeScroll_inner() {
        if (webView != null) {
            webView.computeScroll();
        }
    }

    @Override
    public final int computeVerticalScrollExtent_inner() {
        if (webView != null) {
            return webView.computeVerticalScrollExtent();
        }
        return -1;
    }

    @Override
    public final int computeVerticalScrollOffset_inner() {
        if (webView != null) {
            return webView.computeVerticalScrollOffset();
        }
        return -1;
    }

    @Override
    public final int computeVerticalScrollRange_inner() {
        if (webView != null) {
            return webView.computeVerticalScrollRange();
        }
        return -1;
    }

    /**
     * Each call builds a new BackForwardListAdapter around the platform copy. A destroyed adapter
     * and a null platform list both give null.
     */
    @Override
    public final IWebBackForwardList copyBackForwardList() {
        if (webView != null) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null) {
                return new BackForwardListAdapter(webBackForwardList);
            }
            return null;
        }
        return null;
    }

    @Override
    public final void debugDump() {
        // Passes the view to SecurityLog without a null check, so any handling of a destroyed
        // adapter happens inside that helper. getContentWidth, getTouchIconUrl,
        // getVisibleTitleHeight, getZoomControls, isPaused, savePicture and restorePicture follow
        // the same pattern.
        SecurityLog.debugDump(webView);
    }

    /**
     * Tears the adapter down. A second call finds handler null and returns immediately, so
     * repeated calls release nothing twice.
     */
    @Override
    public final void destroy() {
        // Off the main thread it logs an error and returns with nothing released. The view stays
        // live, and a later call on the main thread is still needed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            WebLogger.error("WebViewAndroidAdapter", "make sure webos-destroy is called from ui-thread!");
            return;
        }

        // handler serves as the destroyed marker: it is null only after an earlier destroy() has
        // run to the end.
        if (handler == null) {
            return;
        }

        // Dropping the cached wrapper first stops getSettings() from returning settings of a view
        // that is about to be destroyed.
        settings = null;

        // Removing all queued callbacks and messages means a queued message 100 can no longer fire
        // and deliver the held reply for a view that is being destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        pendingMessage = null;

        // The view is destroyed before the field is cleared. Afterwards every null-checked method
        // becomes a no-op, and getWebView() and getViewSuperCaller() return null.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Calls the view's super_dispatchDraw rather than dispatchDraw. The drawing, key, touch,
     * hover, input-connection and scroll-change *_inner methods also use super_ entry points,
     * while the lifecycle and accessibility ones call the view's methods directly.
     */
    @Override
    public final void dispatchDraw_inner(Canvas canvas) {
        if (webView != null) {
            webView.super_dispatchDraw(canvas);
        }
    }

    @Override
    public final boolean dispatchKeyEvent_inner(KeyEvent event) {
        if (webView != null) {
            return webView.super_dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public final void documentHasImages(Message response) {
        if (webView != null) {
            webView.documentHasImages(response);
        }
    }

    @Override
    public final void emulateShiftHeld() {
        SecurityLog.emulateShiftHeld(webView);
    }

    /**
     * Below API 19 nothing runs and resultCallback is never invoked. For example, a caller on API
     * 18 waiting for the script's result never receives a value.
     */
    @Override
    public final void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (webView != null) {
                webView.evaluateJavascript(script, resultCallback);
            }
        }
    }

    /**
     * Created once through ProxyFactory for IExtension with a null second argument, then reused.
     * Unlike most accessors it does not touch the view, so it still returns a value after
     * destroy().
     */
    @Override
    public final IExtension getExtension() {
        if (null == extension)
            extension = ProxyFactory.createProxy(IExtension.class, null);
        return extension;
    }


    @Override
    public final int findAll(String find) {
        if (webView != null) {
            return webView.findAll(find);
        }
        return 0;
    }

    /**
     * Requires both a live view and API 16 or higher; otherwise the search is dropped and this
     * call produces no find-listener results.
     */
    @Override
    public final void findAllAsync(String find) {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                webView.findAllAsync(find);
            }
        }
    }

    @Override
    public final void findNext(boolean forward) {
        if (webView != null) {
            webView.findNext(forward);
        }
    }

    @Override
    public final void flingScroll(int vx, int vy) {
        if (webView != null) {
            webView.flingScroll(vx, vy);
        }
    }

    @Override
    public final void freeMemory() {
        if (webView != null) {
            webView.freeMemory();
        }
    }

    @Override
    public final AccessibilityNodeProvider getAccessibilityNodeProvider_inner() {
        if (webView != null) {
            return webView.getAccessibilityNodeProvider();
        }
        return null;
    }

    @Override
    public final SslCertificate getCertificate() {
        if (webView != null) {
            return webView.getCertificate();
        }
        return null;
    }

    @Override
    public final int getContentHeight() {
        if (webView != null) {
            return webView.getContentHeight();
        }
        return 0;
    }

    @Override
    public final int getContentWidth() {
        return SecurityLog.getContentWidth(webView);
    }

    @Override
    public final Bitmap getFavicon() {
        if (webView != null) {
            return webView.getFavicon();
        }
        return null;
    }

    /**
     * Builds a new HitTestResultAdapter on every call, so values set on one result's block object
     * are not seen through the next call's result.
     */
    @Override
    public final IWebView.HitTestResult getHitTestResult() {
        if (webView != null) {
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if (hitTestResult != null) {
                return new HitTestResultAdapter(hitTestResult);
            }
            return null;
        }
        return null;
    }

    @Override
    public final String[] getHttpAuthUsernamePassword(String host, String realm) {
        if (webView != null) {
            return webView.getHttpAuthUsernamePassword(host, realm);
        }
        return null;
    }

    @Override
    public final String getOriginalUrl() {
        if (webView != null) {
            return webView.getOriginalUrl();
        }
        return null;
    }

    @Override
    public final int getProgress() {
        if (webView != null) {
            return webView.getProgress();
        }
        return 0;
    }

    @Override
    public final float getScale() {
        if (webView != null) {
            return webView.getScale();
        }
        return 0;
    }

    /**
     * Wraps the platform settings once and returns the same wrapper afterwards. If nothing is
     * cached and the view is gone, it returns null and cannot rebuild the wrapper.
     */
    @Override
    public final IWebSettings getSettings() {
        if (settings == null) {
            if (webView != null) {
                settings = new SettingsAdapter(webView.getSettings());
            }
        }
        return settings;
    }

    @Override
    public final String getTitle() {
        if (webView != null) {
            return webView.getTitle();
        }
        return null;
    }

    @Override
    public final String getTouchIconUrl() {
        return SecurityLog.getTouchIconUrl(webView);
    }

    @Override
    public final String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    /**
     * Returns the wrapped view itself, so the super-caller and getWebView() are the same object,
     * and both are null after destroy().
     */
    @Override
    public final IViewSupperCaller getViewSuperCaller() {
        return webView;
    }

    @Override
    public final int getVisibleTitleHeight() {
        return SecurityLog.getVisibleTitleHeight(webView);
    }

    /**
     * Returns the raw view for placing in layouts. It is the same instance that
     * WebViewTransportAdapter unwraps when this adapter is handed to another window's transport.
     */
    @Override
    public final ViewGroup getWebView() {
        return webView;
    }

    @Override
    public final View getZoomControls() {
        return SecurityLog.getZoomControls(webView);
    }

    @Override
    public final void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public final void goBackOrForward(int steps) {
        if (webView != null) {
            webView.goBackOrForward(steps);
        }
    }

    @Override
    public final void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    @Override
    public final void invokeZoomPicker() {
        if (webView != null) {
            webView.invokeZoomPicker();
        }
    }

    @Override
    public final boolean isPaused() {
        return SecurityLog.isPaused(webView);
    }

    @Override
    public final boolean isPrivateBrowsingEnabled() {
        if (webView != null) {
            return webView.isPrivateBrowsingEnabled();
        }
        return false;
    }

    @Override
    public final void loadData(String data, String mimeType, String encoding) {
        if (webView != null) {
            webView.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (webView != null) {
            webView.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public final void onAttachedToWindow_inner() {
        if (webView != null) {
            webView.onAttachedToWindow();
        }
    }

    @Override
    public final void onConfigurationChanged_inner(Configuration newConfig) {
        if (webView != null) {
            webView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final InputConnection onCreateInputConnection_inner(EditorInfo outAttrs) {
        if (webView != null) {
            return webView.super_onCreateInputConnection(outAttrs);
        }
        return null;
    }

    @Override
    public final void onDetachedFromWindow_inner() {
        if (webView != null) {
            webView.onDetachedFromWindow();
        }
    }

    @Override
    public final void onDraw_inner(Canvas canvas) {
        if (webView != null) {
            webView.super_onDraw(canvas);
        }
    }

    @Override
    public final void onFinishTemporaryDetach_inner() {
        if (webView != null) {
            webView.onFinishTemporaryDetach();
        }
    }

    @Override
    public final void onFocusChanged_inner(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (webView != null) {
            webView.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public final boolean onGenericMotionEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.super_onGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public final boolean onHoverEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.super_onHoverEvent(event);
        }
        return false;
    }

    @Override
    public final void onInitializeAccessibilityEvent_inner(AccessibilityEvent event) {
        if (webView != null) {
            webView.onInitializeAccessibilityEvent(event);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo_inner(AccessibilityNodeInfo info) {
        if (webView != null) {
            webView.onInitializeAccessibilityNodeInfo(info);
        }
    }

    @Override
    public final boolean onKeyDown_inner(int keyCode, KeyEvent event) {
        if (webView != null) {
            return webView.super_onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public final boolean onKeyMultiple_inner(int keyCode, int repeatCount, KeyEvent event) {
        if (webView != null) {
            return webView.super_onKeyMultiple(keyCode, repeatCount, event);
        }
        return false;
    }

    @Override
    public final boolean onKeyUp_inner(int keyCode, KeyEvent event) {
        if (webView != null) {
            return webView.super_onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * Calls measure(), the public entry point, rather than onMeasure. The view therefore runs its
     * full measure pass with these specs.
     */
    @Override
    public final void onMeasure_inner(int widthMeasureSpec, int heightMeasureSpec) {
        if (webView != null) {
            webView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final void onOverScrolled_inner(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (webView != null) {
            webView.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public final void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public final void onScrollChanged_inner(int left, int top, int oldLeft, int oldTop) {
        if (webView != null) {
            webView.super_onScrollChanged(left, top, oldLeft, oldTop);
        }
    }

    @Override
    public final void onSizeChanged_inner(int w, int h, int ow, int oh) {
        if (webView != null) {
            webView.onSizeChanged(w, h, ow, oh);
        }
    }

    @Override
    public final void onStartTemporaryDetach_inner() {
        if (webView != null) {
            webView.onStartTemporaryDetach();
        }
    }

    @Override
    public final boolean onTouchEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.super_onTouchEvent(event);
        }
        return false;
    }

    @Override
    public final boolean onTrackballEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.super_onTrackballEvent(event);
        }
        return false;
    }

    @Override
    public final void onVisibilityChanged_inner(View changedView, int visibility) {
        if (webView != null) {
            webView.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public final void onWindowFocusChanged_inner(boolean hasWindowFocus) {
        if (webView != null) {
            webView.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public final void onWindowVisibilityChanged_inner(int visibility) {
        if (webView != null) {
            webView.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    public final boolean overlayHorizontalScrollbar() {
        if (webView != null) {
            return webView.overlayHorizontalScrollbar();
        }
        return false;
    }

    @Override
    public final boolean overlayVerticalScrollbar() {
        if (webView != null) {
            return webView.overlayVerticalScrollbar();
        }
        return false;
    }

    @Override
    public final boolean pageDown(boolean bottom) {
        if (webView != null) {
            return webView.pageDown(bottom);
        }
        return false;
    }

    @Override
    public final boolean pageUp(boolean top) {
        if (webView != null) {
            return webView.pageUp(top);
        }
        return false;
    }

    @Override
    public final void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    public final boolean performAccessibilityAction_inner(int action, Bundle arguments) {
        if (webView != null) {
            return webView.performAccessibilityAction(action, arguments);
        }
        return false;
    }

    @Override
    public final boolean performLongClick_inner() {
        if (webView != null) {
            return webView.performLongClick();
        }
        return false;
    }

    @Override
    public final void postUrl(String url, byte[] postData) {
        if (webView != null) {
            webView.postUrl(url, postData);
        }
    }

    @Override
    public final void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public final void removeJavascriptInterface(String interfaceName) {
        if (webView != null) {
            webView.removeJavascriptInterface(interfaceName);
        }
    }

    @Override
    public final boolean requestChildRectangleOnScreen_inner(View child, Rect rect, boolean immediate) {
        if (webView != null) {
            return webView.requestChildRectangleOnScreen(child, rect, immediate);
        }
        return false;
    }

    @Override
    public final void requestFocusNodeHref(Message hrefMsg) {
        if (webView != null) {
            webView.requestFocusNodeHref(hrefMsg);
        }
    }

    @Override
    public final boolean requestFocus_inner(int direction, Rect previouslyFocusedRect) {
        if (webView != null) {
            return webView.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
    }

    @Override
    public final void requestImageRef(Message msg) {
        if (webView != null) {
            webView.requestImageRef(msg);
        }
    }

    @Override
    public final boolean restorePicture(Bundle b, File src) {
        return SecurityLog.restorePicture(webView, b, src);
    }

    /**
     * Returns a wrapper over the list restored from inState. The result is null when the platform
     * restored nothing or the view is gone.
     */
    @Override
    public final IWebBackForwardList restoreState(Bundle inState) {
        if (webView != null) {
            WebBackForwardList webBackForwardList = webView.restoreState(inState);
            if (webBackForwardList != null) {
                return new BackForwardListAdapter(webBackForwardList);
            }
            return null;
        }
        return null;
    }

    @Override
    public final void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public final void savePassword(String host, String username, String password) {
        if (webView != null) {
            webView.savePassword(host, username, password);
        }
    }

    @Override
    public final boolean savePicture(Bundle b, File dest) {
        return SecurityLog.savePicture(webView, b, dest);
    }

    @Override
    public final IWebBackForwardList saveState(Bundle outState) {
        if (webView != null) {
            // The platform writes the state into outState. The returned wrapper is a new object
            // each call, and it is null when the platform saved nothing.
            WebBackForwardList webBackForwardList = webView.saveState(outState);
            if (webBackForwardList != null) {
                return new BackForwardListAdapter(webBackForwardList);
            }
            return null;
        }
        return null;
    }

    @Override
    public final void saveWebArchive(String filename) {
        if (webView != null) {
            webView.saveWebArchive(filename);
        }
    }

    @Override
    public final void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        if (webView != null) {
            webView.saveWebArchive(basename, autoname, callback);
        }
    }

    @Override
    public final void setBackgroundColor_inner(int color) {
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public final void setCertificate(SslCertificate certificate) {
        if (webView != null) {
            webView.setCertificate(certificate);
        }
    }

    /**
     * Builds a new DownloadListenerAdapter on every call. A null listener is also wrapped rather
     * than passed through, so the platform receives a non-null listener either way.
     */
    @Override
    public final void setDownloadListener(IDownloadListener listener) {
        if (webView != null) {
            DownloadListenerAdapter downloadListener = new DownloadListenerAdapter(listener);
            webView.setDownloadListener(downloadListener);
        }
    }

    /**
     * Below API 16 the listener is never installed and receives no results; findAllAsync is
     * skipped at the same API levels.
     */
    @Override
    public final void setFindListener(IWebView.FindListener listener) {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                FindListenerAdapter adapter = new FindListenerAdapter(listener);
                webView.setFindListener(adapter);
            }
        }
    }

    @Override
    public final void setHorizontalScrollbarOverlay(boolean overlay) {
        if (webView != null) {
            webView.setHorizontalScrollbarOverlay(overlay);
        }
    }

    @Override
    public final void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        if (webView != null) {
            webView.setHttpAuthUsernamePassword(host, realm, username, password);
        }
    }

    @Override
    public final void setInitialScale(int scaleInPercent) {
        if (webView != null) {
            webView.setInitialScale(scaleInPercent);
        }
    }

    @Override
    public final void setLayerType_inner(int layerType, Paint paint) {
        if (webView != null) {
            webView.setLayerType(layerType, paint);
        }
    }

    @Override
    public final void setLayoutParams_inner(ViewGroup.LayoutParams params) {
        if (webView != null) {
            webView.setLayoutParams(params);
        }
    }

    @Override
    public final void setMapTrackballToArrowKeys(boolean setMap) {
        if (webView != null) {
            webView.setMapTrackballToArrowKeys(setMap);
        }
    }

    @Override
    public final void setNetworkAvailable(boolean networkUp) {
        if (webView != null) {
            webView.setNetworkAvailable(networkUp);
        }
    }

    @Override
    public final void setOverScrollMode_inner(int mode) {
        if (webView != null) {
            webView.setOverScrollMode(mode);
        }
    }

    /**
     * Installs a new platform listener on each call. A null pictureListener still installs one,
     * and its callback then does nothing.
     */
    @Override
    public final void setPictureListener(final IWebView.PictureListener pictureListener) {
        if (webView != null) {
            webView.setPictureListener(new WebView.PictureListener() {
                @Override
                public final void onNewPicture(WebView view, Picture picture) {
                    if (pictureListener != null) {
                        // Reports this adapter, not the platform WebView, as the source, so the
                        // listener sees the IWebView that the app holds.
                        pictureListener.onNewPicture(WebViewAdapter.this, picture);
                    }
                }
            });
        }
    }

    @Override
    public final void setScrollBarStyle_inner(int style) {
        if (webView != null) {
            webView.setScrollBarStyle(style);
        }
    }

    @Override
    public final void setVerticalScrollbarOverlay(boolean overlay) {
        if (webView != null) {
            webView.setVerticalScrollbarOverlay(overlay);
        }
    }

    /**
     * Wraps the interface client in an anonymous WebChromeClient and installs it. Each override
     * checks chromeClient for null; without a client, the value-returning ones give null or false.
     * Where the platform passes its own WebView, the client receives this adapter instead.
     */
    @Override
    public final void setWebChromeClient(final IWebChromeClient chromeClient) {
        if (webView != null) {
            WebChromeClient adapter = new WebChromeClient() {
                @Override
                public Bitmap getDefaultVideoPoster() {
                    Bitmap ret = null;
                    if (chromeClient != null) {
                        ret = chromeClient.getDefaultVideoPoster();
                    }
                    return ret;
                }

                @Override
                public View getVideoLoadingProgressView() {
                    View ret = null;
                    if (chromeClient != null) {
                        ret = chromeClient.getVideoLoadingProgressView();
                    }
                    return ret;
                }

                // The platform callback is wrapped rather than passed on, so the client's history
                // array reaches the platform only through this forwarding object. Without a
                // client, the platform callback is never called.
                @Override
                public void getVisitedHistory(final ValueCallback<String[]> callback) {
                    if (chromeClient != null) {
                        ValueCallback<String[]> iCallback = new ValueCallback<String[]>() {
                            @Override
                            public void onReceiveValue(String[] value) {
                                if (callback != null) {
                                    callback.onReceiveValue(value);
                                }
                            }
                        };
                        chromeClient.getVisitedHistory(iCallback);
                    }
                }

                @Override
                public void onCloseWindow(WebView window) {
                    if (chromeClient != null) {
                        chromeClient.onCloseWindow(WebViewAdapter.this);
                    }
                }

                // Each message gets a new ConsoleMessageAdapter. A false result, including the
                // no-client case, is passed to the platform as "not handled".
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    boolean ret = false;
                    if (chromeClient != null) {
                        ConsoleMessageAdapter iMessage = new ConsoleMessageAdapter(consoleMessage);
                        ret = chromeClient.onConsoleMessage(iMessage);
                    }
                    return ret;
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    if (chromeClient != null) {
                        chromeClient.onConsoleMessage(message, lineNumber, sourceID);
                    }
                }

                // New-window handshake: the platform's resultMsg is held in pendingMessage, and
                // the client gets a message with what 100 whose obj wraps the platform transport.
                // The client calls setWebView on that transport, which fills the platform
                // transport, and then sends the message. The handler then sends the held
                // resultMsg. After destroy() handler is null and the request is refused with
                // false.
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    boolean ret = false;
                    if (chromeClient != null && handler != null) {
                        pendingMessage = resultMsg;
                        // obtainMessage targets this adapter's handler, so sending the message
                        // reaches handleMessage with what 100. resultMsg.obj must be a
                        // WebView.WebViewTransport, or the cast throws ClassCastException.
                        Message msg = handler.obtainMessage(100,
                                new WebViewAdapter.WebViewTransportAdapter((WebView.WebViewTransport) resultMsg.obj));
                        // The client's result is passed back unchanged. A true result tells the
                        // platform that a window will be supplied through the message.
                        ret = chromeClient.onCreateWindow(WebViewAdapter.this, isDialog, isUserGesture, msg);
                    }
                    return ret;
                }

                // The quota updater is wrapped so the client sees the interface type. updateQuota
                // forwards the value unchanged: a client granting 10 MiB calls
                // updateQuota(10485760), and the platform receives 10485760.
                @Override
                public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                        long estimatedDatabaseSize, long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
                    if (chromeClient != null) {
                        IWebStorage.QuotaUpdater iQuotaUpdate = new IWebStorage.QuotaUpdater() {
                            @Override
                            public void updateQuota(long quota) {
                                if (quotaUpdater != null) {
                                    quotaUpdater.updateQuota(quota);
                                }
                            }
                        };
                        chromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize,
                                totalQuota, iQuotaUpdate);
                    }
                }

                @Override
                public void onGeolocationPermissionsHidePrompt() {
                    if (chromeClient != null) {
                        chromeClient.onGeolocationPermissionsHidePrompt();
                    }
                }

                // The client's invoke(origin, allow, retain) goes to the platform callback with
                // the same arguments. The platform therefore receives the origin the client passes
                // to invoke, not the one supplied here.
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin,
                        final GeolocationPermissions.Callback callback) {
                    if (chromeClient != null) {
                        IGeolocationPermissions.Callback iCallback = new IGeolocationPermissions.Callback() {
                            @Override
                            public void invoke(String origin, boolean allow, boolean retain) {
                                if (callback != null) {
                                    callback.invoke(origin, allow, retain);
                                }
                            }
                        };
                        chromeClient.onGeolocationPermissionsShowPrompt(origin, iCallback);
                    }
                }

                @Override
                public void onHideCustomView() {
                    if (chromeClient != null) {
                        chromeClient.onHideCustomView();
                    }
                }

                // The alert, beforeunload and confirm callbacks each wrap the platform JsResult in
                // a new JsResultAdapter. Without a client they return false, leaving the dialog to
                // the platform's default handling.
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    boolean ret = false;
                    if (chromeClient != null) {
                        JsResultAdapter iJsResult = new JsResultAdapter(result);
                        ret = chromeClient.onJsAlert(WebViewAdapter.this, url, message, iJsResult);
                    }
                    return ret;
                }

                @Override
                public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                    boolean ret = false;
                    if (chromeClient != null) {
                        JsResultAdapter iJsResult = new JsResultAdapter(result);
                        ret = chromeClient.onJsBeforeUnload(WebViewAdapter.this, url, message, iJsResult);
                    }
                    return ret;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    boolean ret = false;
                    if (chromeClient != null) {
                        JsResultAdapter iJsResult = new JsResultAdapter(result);
                        ret = chromeClient.onJsConfirm(WebViewAdapter.this, url, message, iJsResult);
                    }
                    return ret;
                }

                // A prompt gets a JsPromptResultAdapter rather than a JsResultAdapter, so the
                // client can return the entered text. defaultValue is forwarded unchanged.
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                        JsPromptResult result) {
                    boolean ret = false;
                    if (chromeClient != null) {
                        JsPromptResultAdapter iJsPromptResult = new JsPromptResultAdapter(result);
                        ret = chromeClient.onJsPrompt(WebViewAdapter.this, url, message, defaultValue,
                                iJsPromptResult);
                    }
                    return ret;
                }

                @Override
                public boolean onJsTimeout() {
                    boolean ret = false;
                    if (chromeClient != null) {
                        ret = chromeClient.onJsTimeout();
                    }
                    return ret;
                }

                // Wraps the platform request in an IPermissionRequest whose methods act only on
                // API 21 and higher. Below that, deny and grant do nothing and the getters return
                // null.
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    if (chromeClient != null) {
                        IPermissionRequest iRequest = new IPermissionRequest() {

                            @Override
                            public void deny() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return;
                                }

                                if (request != null) {
                                    request.deny();
                                }
                            }

                            @Override
                            public Uri getOrigin() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (request != null) {
                                    return request.getOrigin();
                                }
                                return null;
                            }

                            @Override
                            public String[] getResources() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (request != null) {
                                    return request.getResources();
                                }
                                return null;
                            }

                            @Override
                            public void grant(String[] resources) {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return;
                                }

                                if (request != null) {
                                    request.grant(resources);
                                }
                            }
                        };
                        chromeClient.onPermissionRequest(iRequest);
                    }
                }

                // The client receives a new wrapper, not the object it got in onPermissionRequest.
                // Comparing the two by identity therefore fails, while comparing getOrigin() and
                // getResources() matches them.
                @Override
                public void onPermissionRequestCanceled(final PermissionRequest request) {
                    if (chromeClient != null) {
                        IPermissionRequest iRequest = new IPermissionRequest() {

                            @Override
                            public void deny() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return;
                                }

                                if (request != null) {
                                    request.deny();
                                }
                            }

                            @Override
                            public Uri getOrigin() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (request != null) {
                                    return request.getOrigin();
                                }
                                return null;
                            }

                            @Override
                            public String[] getResources() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (request != null) {
                                    return request.getResources();
                                }
                                return null;
                            }

                            @Override
                            public void grant(String[] resources) {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return;
                                }

                                if (request != null) {
                                    request.grant(resources);
                                }
                            }
                        };
                        chromeClient.onPermissionRequestCanceled(iRequest);
                    }
                }

                // Progress is forwarded unchanged, in the platform's 0 to 100 range, with this
                // adapter as the view.
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (chromeClient != null) {
                        chromeClient.onProgressChanged(WebViewAdapter.this, newProgress);
                    }
                }

                @Override
                public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                        final WebStorage.QuotaUpdater quotaUpdater) {
                    if (chromeClient != null) {
                        IWebStorage.QuotaUpdater iQuotaUpdate = new IWebStorage.QuotaUpdater() {
                            @Override
                            public void updateQuota(long quota) {
                                if (quotaUpdater != null) {
                                    quotaUpdater.updateQuota(quota);
                                }
                            }
                        };
                        // Same quota wrapping as in onExceededDatabaseQuota: updateQuota forwards
                        // its argument to the platform updater unchanged.
                        chromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, iQuotaUpdate);
                    }
                }

                @Override
                public void onReceivedIcon(WebView view, Bitmap icon) {
                    if (chromeClient != null) {
                        chromeClient.onReceivedIcon(WebViewAdapter.this, icon);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (chromeClient != null) {
                        chromeClient.onReceivedTitle(WebViewAdapter.this, title);
                    }
                }

                @Override
                public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                    if (chromeClient != null) {
                        chromeClient.onReceivedTouchIconUrl(WebViewAdapter.this, url, precomposed);
                    }
                }

                @Override
                public void onRequestFocus(WebView view) {
                    if (chromeClient != null) {
                        chromeClient.onRequestFocus(WebViewAdapter.this);
                    }
                }

                // The custom view itself is passed through unwrapped; only the hide callback is
                // adapted. Its onCustomViewHidden forwards to the platform callback when the
                // client calls it.
                @Override
                public void onShowCustomView(View view, final WebChromeClient.CustomViewCallback callback) {
                    if (chromeClient != null) {
                        IWebChromeClient.CustomViewCallback iCallback = new IWebChromeClient.CustomViewCallback() {
                            @Override
                            public void onCustomViewHidden() {
                                if (callback != null) {
                                    callback.onCustomViewHidden();
                                }
                            }
                        };
                        chromeClient.onShowCustomView(view, iCallback);
                    }
                }

                // Without a client this returns false and filePathCallback is never called. With a
                // client, the client's result is returned as is, and the wrapped callback forwards
                // whatever Uri array, or null, the client delivers.
                @Override
                public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                        final FileChooserParams fileChooserParams) {
                    boolean ret = false;

                    if (chromeClient != null) {
                        ValueCallback<Uri[]> iFilePath = new ValueCallback<Uri[]>() {
                            @Override
                            public void onReceiveValue(Uri[] value) {
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(value);
                                }
                            }
                        };

                        // Every params getter is gated on API 21. Below that level they return
                        // null, 0 or false, so the client sees mode 0
                        // (FileChooserParams.MODE_OPEN), no accept types, no title and capture
                        // off.
                        IWebChromeClient.FileChooserParams iFileChooserParams = new IWebChromeClient.FileChooserParams() {
                            @Override
                            public Intent createIntent() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (fileChooserParams != null) {
                                    return fileChooserParams.createIntent();
                                }
                                return null;
                            }

                            @Override
                            public String[] getAcceptTypes() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (fileChooserParams != null) {
                                    return fileChooserParams.getAcceptTypes();
                                }
                                return null;
                            }

                            @Override
                            public String getFilenameHint() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (fileChooserParams != null) {
                                    return fileChooserParams.getFilenameHint();
                                }
                                return null;
                            }

                            @Override
                            public int getMode() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return 0;
                                }

                                if (fileChooserParams != null) {
                                    return fileChooserParams.getMode();
                                }
                                return 0;
                            }

                            @Override
                            public CharSequence getTitle() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return null;
                                }

                                if (fileChooserParams != null) {
                                    return fileChooserParams.getTitle();
                                }
                                return null;
                            }

                            @Override
                            public boolean isCaptureEnabled() {
                                if (Build.VERSION.SDK_INT < 21) {
                                    return false;
                                }

                                if (fileChooserParams != null) {
                                    return fileChooserParams.isCaptureEnabled();
                                }
                                return false;
                            }
                        };

                        ret = chromeClient.onShowFileChooser(WebViewAdapter.this, iFilePath, iFileChooserParams);
                    }

                    return ret;
                }
            };
            // Replaces any chrome client installed earlier. The wrapper captures chromeClient, so
            // switching to a new interface client requires calling this method again.
            webView.setWebChromeClient(adapter);
        }
    }

    /**
     * Builds a new WebViewClientAdapter per call from the interface client and this adapter,
     * replacing any client installed earlier.
     */
    @Override
    public final void setWebViewClient(IWebViewClient client) {
        if (webView != null) {
            WebViewClient adapter = new WebViewClientAdapter(client, this);
            webView.setWebViewClient(adapter);
        }
    }

    /**
     * Order matters here. The proxy is stored on the view, then WebViewProxyManager.create builds
     * a manager from the view and the proxy, and only then is a ProxyBridge over the proxy and the
     * view's context attached. Each call replaces the previous manager, so webView.proxyManager
     * must be assigned before setBridge is called on it.
     */
    @Override
    public final void setWebViewProxy(IWebViewProxy proxy) {
        if (webView != null) {
            webView.webViewProxy = proxy;
            webView.proxyManager = WebViewProxyManager.create(webView, proxy);
            ProxyBridge bridge = new ProxyBridge(proxy, webView.getContext());
            webView.proxyManager.setBridge(bridge);
        }
    }

    @Override
    public final boolean shouldDelayChildPressedState_inner() {
        if (webView != null) {
            return webView.shouldDelayChildPressedState();
        }
        return false;
    }

    @Override
    public final boolean showFindDialog(String text, boolean showIme) {
        if (webView != null) {
            return webView.showFindDialog(text, showIme);
        }
        return false;
    }

    @Override
    public final void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Below API 21 the factor is ignored and only a warning is logged; zoomIn() and zoomOut() work
     * without this version check.
     */
    @Override
    public final void zoomBy(float zoomFactor) {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                webView.zoomBy(zoomFactor);
            } else {
                WebLogger.warn("WebViewAndroidAdapter", "zoomBy can not use bellow Build.VERSION_CODES.LOLLIPOP!");
            }
        }
    }

    @Override
    public final boolean zoomIn() {
        if (webView != null) {
            return webView.zoomIn();
        }
        return false;
    }

    @Override
    public final boolean zoomOut() {
        if (webView != null) {
            return webView.zoomOut();
        }
        return false;
    }

    /**
     * Loads with no extra headers; the two-argument loadUrl above forwards the caller's header map
     * unchanged.
     */
    @Override
    public final void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
