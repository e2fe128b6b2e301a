/*
 * Every overridden view callback follows one pattern. While proxyManager is null, WebView handles
 * the event itself; otherwise the call goes only to the manager. The manager can reach WebView's
 * own handling through the matching super_* method of IViewSupperCaller. Both fields are
 * package-private, so classes in this package set them, and setting proxyManager switches all
 * callbacks at once. InnerCall gives outside code the base scroll checks, because the
 * ExtendedWebView.super form compiles only inside this class.
 */
package app.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import app.proxy.WebViewProxyManager;

import com.vivo.v5.compat.IViewSupperCaller;
import com.vivo.v5.compat.IWebViewProxy;

/**
 * The system web view under WebViewAdapter. Once a host proxy is set (WebViewAdapter.setWebViewProxy)
 * the view callbacks below go through its WebViewProxyManager to the host; the super_* members run
 * the web view's own handling, past the host.
 */
public class ExtendedWebView extends WebView implements IViewSupperCaller {
    IWebViewProxy webViewProxy;
    /**
     * Null until a host proxy is set. While it is null, every switched callback below falls
     * through to WebView.
     */
    WebViewProxyManager proxyManager;

    public ExtendedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void super_dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With a manager set, only the manager draws. WebView's children are drawn only if the
        // manager calls super_dispatchDraw.
        if (proxyManager != null) {
            proxyManager.dispatchDraw(canvas);
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean super_dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The manager's result is returned as the handled flag. WebView sees the key only if the
        // manager passes it on through super_dispatchKeyEvent.
        if (proxyManager != null) {
            return proxyManager.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection super_onCreateInputConnection(EditorInfo outAttrs) {
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The editor gets whatever the manager returns. A null return means the view offers no
        // input connection.
        if (proxyManager != null) {
            return proxyManager.onCreateInputConnection(outAttrs);
        }
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public void super_onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the same switch as dispatchDraw: the page content is drawn by the manager, or by
        // WebView when no manager is set.
        if (proxyManager != null) {
            proxyManager.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean super_onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (proxyManager != null) {
            return proxyManager.onGenericMotionEvent(event);
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean super_onHoverEvent(MotionEvent event) {
        return super.onHoverEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (proxyManager != null) {
            return proxyManager.onHoverEvent(event);
        }
        return super.onHoverEvent(event);
    }

    @Override
    public boolean super_onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onKeyDown, onKeyMultiple and onKeyUp test the same field. A key press is split between
        // the manager and WebView only if proxyManager changes between those events.
        if (proxyManager != null) {
            return proxyManager.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean super_onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (proxyManager != null) {
            return proxyManager.onKeyMultiple(keyCode, repeatCount, event);
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean super_onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (proxyManager != null) {
            return proxyManager.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void super_onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // With a manager set, WebView's own onScrollChanged runs only if the manager calls
        // super_onScrollChanged.
        if (proxyManager != null) {
            proxyManager.onScrollChanged(left, top, oldLeft, oldTop);
            return;
        }
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }

    @Override
    public boolean super_onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The manager's result decides whether the touch counts as consumed. WebView's own touch
        // handling runs only through super_onTouchEvent.
        if (proxyManager != null) {
            return proxyManager.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean super_onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (proxyManager != null) {
            return proxyManager.onTrackballEvent(event);
        }
        return super.onTrackballEvent(event);
    }

    /**
     * The view's own scroll answers, for WebViewAdapter's canScroll*Self.
     */
    final class InnerCall {
        boolean canScrollHorizontallySelf(int direction) {
            // Calls WebView's implementation even if a subclass of ExtendedWebView overrides
            // canScrollHorizontally. The vertical check below works the same way.
            return ExtendedWebView.super.canScrollHorizontally(direction);
        }

        boolean canScrollVerticallySelf(int direction) {
            return ExtendedWebView.super.canScrollVertically(direction);
        }
    }

    /**
     * Created with the view and package-private, so WebViewAdapter can reach the scroll checks
     * without a new object on each call.
     */
    final InnerCall webViewInnerCall = new InnerCall();

    // The view callbacks below are protected in WebView; WebViewAdapter's *_inner members call them.

    @Override
    public int computeHorizontalScrollOffset() {
        // The value is always WebView's own and is never routed through proxyManager, even when a
        // manager is set.
        return super.computeHorizontalScrollOffset();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void onAttachedToWindow() {
        // This and the other overrides below only forward to WebView and do not test proxyManager.
        // These events therefore reach WebView even while a manager handles input and drawing.
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // w and h are the new size and ow and oh the old size, in the order View passes them.
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
