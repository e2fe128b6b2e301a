/*
 * Subset of View callbacks, matched by name and signature, that an interceptor may take over:
 * lifecycle, focus, visibility, size, scrolling, drawing, keys, touch and the input connection. It
 * leaves out the accessibility, measuring and scroll-range members that IWebViewComplete carries.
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

/**
 * The view callbacks of a V5 web view that an interceptor may take over; InterceptorAdapter hands
 * them to the core's WebView.CoreInterceptor.
 */
public interface Interceptor {
    void computeScroll();

    void dispatchDraw(Canvas canvas);

    /**
     * Methods returning boolean follow View's rule: true means the event is consumed and not
     * handled further.
     */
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

    /**
     * l and t are the new scroll origin; oldl and oldt are the previous one.
     */
    void onScrollChanged(int l, int t, int oldl, int oldt);

    /**
     * w and h are the new size; ow and oh are the old one.
     */
    void onSizeChanged(int w, int h, int ow, int oh);

    void onStartTemporaryDetach();

    boolean onTouchEvent(MotionEvent event);

    boolean onTrackballEvent(MotionEvent event);

    void onVisibilityChanged(View changedView, int visibility);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onWindowVisibilityChanged(int visibility);
}
