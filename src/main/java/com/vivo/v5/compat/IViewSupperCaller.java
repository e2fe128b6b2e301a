/*
 * Entry points that run a web view's inherited View handling directly, for drawing, keys, touch,
 * hover, trackball, scrolling and the input connection.
 */
package com.vivo.v5.compat;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Calls a web view's own (super) handling of a view callback, past any host proxy that the view
 * hands the callback to.
 */
public interface IViewSupperCaller {
    /**
     * Each method has the parameters and result of the View method named after its super_ prefix.
     */
    void super_dispatchDraw(Canvas canvas);

    boolean super_dispatchKeyEvent(KeyEvent event);

    InputConnection super_onCreateInputConnection(EditorInfo outAttrs);

    void super_onDraw(Canvas canvas);

    boolean super_onGenericMotionEvent(MotionEvent event);

    boolean super_onHoverEvent(MotionEvent event);

    boolean super_onKeyDown(int keyCode, KeyEvent event);

    boolean super_onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean super_onKeyUp(int keyCode, KeyEvent event);

    void super_onScrollChanged(int left, int top, int oldLeft, int oldTop);

    /**
     * Boolean results follow View's rule: true means the event was consumed.
     */
    boolean super_onTouchEvent(MotionEvent event);

    boolean super_onTrackballEvent(MotionEvent event);
}
