/*
 * Declares the view callbacks a web view proxy must expose (touch, key, hover, trackball, focus,
 * visibility, configuration, size, scroll, drawing, window attach and detach, input connection).
 * It also declares destroy, access to an IWebView, and installation of a WebView.CoreInterceptor,
 * and it extends IWebViewUser.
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

import com.vivo.v5.interfaces.IWebView;
import com.vivo.v5.webkit.WebView;

/**
 * Most methods match android.view.View callbacks by name and signature. InterceptorAdapter carries
 * the same callbacks and answers false or null when it has no interceptor.
 */
@Keep
public interface IWebViewProxy extends IWebViewUser {
    boolean onTouchEvent(MotionEvent event);

    boolean onHoverEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean onTrackballEvent(MotionEvent event);

    boolean onGenericMotionEvent(MotionEvent event);

    void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect);

    void onVisibilityChanged(View changedView, int visibility);

    void onWindowVisibilityChanged(int visibility);

    void onConfigurationChanged(Configuration newConfig);

    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

    void onScrollChanged(int left, int top, int oldLeft, int oldTop);

    void onDraw(Canvas canvas);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void computeScroll();

    boolean dispatchKeyEvent(KeyEvent event);

    InputConnection onCreateInputConnection(EditorInfo outAttrs);

    void destroy();

    IWebView getWebViewCore();

    void dispatchDraw(Canvas canvas);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onStartTemporaryDetach();

    void onFinishTemporaryDetach();

    /**
     * InterceptorAdapter's counterpart, setCoreInterceptor, ignores a null argument.
     */
    void setInterceptorCore(WebView.CoreInterceptor interceptor);
}
