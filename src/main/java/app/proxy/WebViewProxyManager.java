/*
 * Sits between a web view and its host. Each callback checks whether a ProxyBridge is set; if one
 * is, it hands the call to the bridge and returns its result, and otherwise it calls the matching
 * super_ method on the view so the default handling runs. The two paths exclude each other, so
 * once a bridge is set the view's own handling runs only if the host invokes it. setBridge can be
 * called at any time to attach, swap or clear the bridge.
 */
package app.proxy;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.vivo.v5.compat.IViewSupperCaller;
import com.vivo.v5.compat.IWebViewProxy;

/**
 * Routes a web view's callbacks: to the host through the ProxyBridge once one is set, else to the
 * view's own (super) handling.
 */
public final class WebViewProxyManager {
    /**
     * Supplies the super_ methods that run the view's default handling when no bridge is set.
     */
    private final IViewSupperCaller view;
    /**
     * The proxy this manager was created for; setBridge uses it to accept only a bridge that
     * matches.
     */
    private final IWebViewProxy proxy;
    /**
     * Starts as null. No field here is volatile and no method synchronizes, so this class does not
     * order bridge changes and callbacks across threads.
     */
    private ProxyBridge bridge;

    private WebViewProxyManager(IViewSupperCaller view, IWebViewProxy proxy) {
        this.view = view;
        this.proxy = proxy;
    }

    public static WebViewProxyManager create(IViewSupperCaller view, IWebViewProxy proxy) {
        return new WebViewProxyManager(view, proxy);
    }

    /**
     * Only a bridge over this manager's own proxy is taken.
     */
    public void setBridge(ProxyBridge bridge) {
        // Null always passes and clears the bridge, which sends later callbacks back to super. A
        // bridge over a different proxy is dropped silently and the previous bridge stays: with
        // manager proxy P, setBridge(bridge over Q) leaves the bridge as it was.
        if (bridge == null || bridge.getProxy() == proxy) {
            this.bridge = bridge;
        }
    }

    public void dispatchDraw(Canvas canvas) {
        if (bridge != null) {
            bridge.dispatchDraw(canvas);
            return;
        }
        // Reached only when no bridge is set.
        view.super_dispatchDraw(canvas);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (bridge != null) {
            return bridge.dispatchKeyEvent(event);
        }
        return view.super_dispatchKeyEvent(event);
    }

    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (bridge != null) {
            return bridge.onCreateInputConnection(outAttrs);
        }
        return view.super_onCreateInputConnection(outAttrs);
    }

    public void onDraw(Canvas canvas) {
        if (bridge != null) {
            bridge.onDraw(canvas);
            return;
        }
        view.super_onDraw(canvas);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        if (bridge != null) {
            return bridge.onGenericMotionEvent(event);
        }
        return view.super_onGenericMotionEvent(event);
    }

    public boolean onHoverEvent(MotionEvent event) {
        if (bridge != null) {
            return bridge.onHoverEvent(event);
        }
        return view.super_onHoverEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (bridge != null) {
            return bridge.onKeyDown(keyCode, event);
        }
        return view.super_onKeyDown(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (bridge != null) {
            return bridge.onKeyMultiple(keyCode, repeatCount, event);
        }
        return view.super_onKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (bridge != null) {
            return bridge.onKeyUp(keyCode, event);
        }
        return view.super_onKeyUp(keyCode, event);
    }

    /**
     * Each void callback returns right after the bridge call, so the view's super handling does
     * not also run.
     */
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        if (bridge != null) {
            bridge.onScrollChanged(left, top, oldLeft, oldTop);
            return;
        }
        view.super_onScrollChanged(left, top, oldLeft, oldTop);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (bridge != null) {
            return bridge.onTouchEvent(event);
        }
        return view.super_onTouchEvent(event);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        if (bridge != null) {
            return bridge.onTrackballEvent(event);
        }
        return view.super_onTrackballEvent(event);
    }
}
