/*
 * Contract through which a host view can drive a web view core. After the proxy is set, each
 * framework callback the host receives has one method here with a matching name, parameters and
 * result, so forwarding takes one call per callback. Besides input and drawing, the members cover
 * accessibility, focus, measuring, layout parameters and scroll ranges, which a core must also
 * answer.
 */
package com.vivo.v5.compat;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.vivo.v5.interfaces.IWebView;

/**
 * A web view core as the system web view implements it (app.webview.WebViewAdapter): the IWebView
 * calls, plus the view's own handling of each view callback (the *_inner members, which skip the
 * host's interception), the caller of the view's super implementations, and the host proxy that
 * the view hands its callbacks to.
 */
public interface IWebViewComplete extends IWebView {
    IViewSupperCaller getViewSuperCaller();

    void setWebViewProxy(IWebViewProxy proxy);

    /**
     * The six compute* methods return values in the same units as their View counterparts, which
     * the scroll bars use for thumb size and position.
     */
    int computeHorizontalScrollOffset_inner();

    int computeHorizontalScrollRange_inner();

    /**
     * Counterpart of View.computeScroll, which the parent calls during drawing to update the
     * scroll position.
     */
    void computeScroll_inner();

    int computeVerticalScrollExtent_inner();

    int computeVerticalScrollOffset_inner();

    int computeVerticalScrollRange_inner();

    void dispatchDraw_inner(Canvas canvas);

    boolean dispatchKeyEvent_inner(KeyEvent event);

    /**
     * May return null, as View.getAccessibilityNodeProvider does when a view has no provider.
     */
    AccessibilityNodeProvider getAccessibilityNodeProvider_inner();

    /**
     * Pairs with onDetachedFromWindow_inner, in the order the framework calls attach and detach.
     */
    void onAttachedToWindow_inner();

    void onConfigurationChanged_inner(Configuration newConfig);

    InputConnection onCreateInputConnection_inner(EditorInfo outAttrs);

    void onDetachedFromWindow_inner();

    void onDraw_inner(Canvas canvas);

    /**
     * Together with onStartTemporaryDetach_inner, brackets a temporary detach that the framework
     * undoes without a full detach.
     */
    void onFinishTemporaryDetach_inner();

    void onFocusChanged_inner(boolean focused, int direction, Rect previouslyFocusedRect);

    boolean onGenericMotionEvent_inner(MotionEvent event);

    boolean onHoverEvent_inner(MotionEvent event);

    void onInitializeAccessibilityEvent_inner(AccessibilityEvent event);

    void onInitializeAccessibilityNodeInfo_inner(AccessibilityNodeInfo info);

    boolean onKeyDown_inner(int keyCode, KeyEvent event);

    boolean onKeyMultiple_inner(int keyCode, int repeatCount, KeyEvent event);

    boolean onKeyUp_inner(int keyCode, KeyEvent event);

    /**
     * Like View.onMeasure it returns nothing; under View's rule, the result is given through
     * setMeasuredDimension.
     */
    void onMeasure_inner(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * clampedX and clampedY tell whether the scroll hit the content bounds on each axis.
     */
    void onOverScrolled_inner(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    void onScrollChanged_inner(int left, int top, int oldLeft, int oldTop);

    /**
     * w and h are the new size, and ow and oh the old; under View's rule, the old values are 0
     * when the view was just added.
     */
    void onSizeChanged_inner(int w, int h, int ow, int oh);

    void onStartTemporaryDetach_inner();

    boolean onTouchEvent_inner(MotionEvent event);

    boolean onTrackballEvent_inner(MotionEvent event);

    void onVisibilityChanged_inner(View changedView, int visibility);

    void onWindowFocusChanged_inner(boolean hasWindowFocus);

    void onWindowVisibilityChanged_inner(int visibility);

    /**
     * Returns whether the action was handled, as View.performAccessibilityAction does.
     */
    boolean performAccessibilityAction_inner(int action, Bundle arguments);

    boolean performLongClick_inner();

    boolean requestChildRectangleOnScreen_inner(View child, Rect rect, boolean immediate);

    boolean requestFocus_inner(int direction, Rect previouslyFocusedRect);

    /**
     * These setters mirror the View setters of the same name, for a host whose own setter forwards
     * here.
     */
    void setBackgroundColor_inner(int color);

    void setLayerType_inner(int layerType, Paint paint);

    void setLayoutParams_inner(ViewGroup.LayoutParams params);

    void setOverScrollMode_inner(int mode);

    void setScrollBarStyle_inner(int style);

    /**
     * Mirrors ViewGroup.shouldDelayChildPressedState: true delays the pressed state of children
     * when a touch may turn into a scroll.
     */
    boolean shouldDelayChildPressedState_inner();
}
