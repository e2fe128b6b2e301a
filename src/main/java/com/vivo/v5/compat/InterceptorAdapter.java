/*
 * Implements Interceptor by forwarding each view callback to a WebView.CoreInterceptor supplied
 * through setCoreInterceptor. Until one is set, void callbacks do nothing, boolean ones return
 * false and onCreateInputConnection returns null, so calls made before installation have no
 * effect. The interceptor field is the only state, and setCoreInterceptor must run before any
 * forwarding happens.
 */
package com.vivo.v5.compat;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Keep;

import com.vivo.v5.webkit.WebView;

@Keep
public class InterceptorAdapter implements Interceptor {

    /**
     * Written only by setCoreInterceptor, which never stores null, so once set it cannot be
     * cleared.
     */
    private WebView.CoreInterceptor mCoreInterceptor;

    @Override
    public void computeScroll() {
        // The same null guard precedes every forward; without it, a callback arriving before
        // setCoreInterceptor would throw NullPointerException.
        if (null != mCoreInterceptor) {
            mCoreInterceptor.computeScroll();
        }
    }

    /**
     * dispatchDraw and onDraw both pass the Canvas straight through; with no interceptor nothing
     * is drawn here.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // false follows the View convention of an unconsumed key event when no interceptor is set.
        return null != mCoreInterceptor ? mCoreInterceptor.dispatchKeyEvent(event) : false;
    }

    @Override
    public void onAttachedToWindow() {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onAttachedToWindow();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Without an interceptor no InputConnection is produced, and callers get null.
        return null != mCoreInterceptor ? mCoreInterceptor.onCreateInputConnection(outAttrs) : null;
    }

    @Override
    public void onDetachedFromWindow() {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onDetachedFromWindow();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onDraw(canvas);
        }
    }

    @Override
    public void onFinishTemporaryDetach() {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onFinishTemporaryDetach();
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        return null != mCoreInterceptor ?mCoreInterceptor.onGenericMotionEvent(event) : false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return null != mCoreInterceptor ? mCoreInterceptor.onHoverEvent(event) : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return null != mCoreInterceptor ? mCoreInterceptor.onKeyDown(keyCode, event) : false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return null != mCoreInterceptor ? mCoreInterceptor.onKeyMultiple(keyCode, repeatCount,event) : false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return null != mCoreInterceptor ? mCoreInterceptor.onKeyUp(keyCode, event) : false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onSizeChanged(w, h, ow, oh);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onStartTemporaryDetach();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events, like every boolean callback here, count as consumed only if the
        // interceptor returns true.
        return null != mCoreInterceptor ? mCoreInterceptor.onTouchEvent(event) : false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return null != mCoreInterceptor ? mCoreInterceptor.onTrackballEvent(event) : false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (null != mCoreInterceptor) {
            mCoreInterceptor.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * Because the method is final, subclasses cannot change how the interceptor is installed. A
     * null argument returns early and keeps any interceptor already set: set(a) then set(null)
     * leaves a in place, while set(b) replaces it.
     */
    public final void setCoreInterceptor(WebView.CoreInterceptor interceptor) {
        if (null == interceptor)
            return;
        mCoreInterceptor = interceptor;
    }
}
