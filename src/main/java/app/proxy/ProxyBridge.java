/*
 * Wraps one IWebViewProxy and passes each drawing, key, touch and input callback straight to it,
 * returning its result unchanged. WebViewProxyManager holds a bridge and, through getProxy, checks
 * that it wraps the same proxy before routing calls through it.
 */
package app.proxy;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.vivo.v5.compat.IWebViewProxy;

/**
 * Hands a web view's callbacks to the host view (IWebViewProxy) that holds it.
 */
public final class ProxyBridge {
    /**
     * Fixed at construction. Every forwarding method calls it with no null check, so a null proxy
     * fails on the first callback.
     */
    private final IWebViewProxy proxy;

    /**
     * The view's context is taken for the host's sake; forwarding needs none of it.
     */
    public ProxyBridge(IWebViewProxy proxy, Context context) {
        this.proxy = proxy;
    }

    /**
     * Package-private so that WebViewProxyManager.setBridge can compare this proxy with its own by
     * identity.
     */
    IWebViewProxy getProxy() {
        return proxy;
    }

    public void dispatchDraw(Canvas canvas) {
        proxy.dispatchDraw(canvas);
    }

    /**
     * The boolean forms return the host's answer about whether it consumed the event, by the usual
     * Android view convention; the bridge adds no handling of its own.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return proxy.dispatchKeyEvent(event);
    }

    /**
     * Whatever connection the host returns, null included, goes back to the caller as it is.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return proxy.onCreateInputConnection(outAttrs);
    }

    public void onDraw(Canvas canvas) {
        proxy.onDraw(canvas);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return proxy.onGenericMotionEvent(event);
    }

    public boolean onHoverEvent(MotionEvent event) {
        return proxy.onHoverEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return proxy.onKeyDown(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return proxy.onKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return proxy.onKeyUp(keyCode, event);
    }

    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        proxy.onScrollChanged(left, top, oldLeft, oldTop);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return proxy.onTouchEvent(event);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return proxy.onTrackballEvent(event);
    }
}
