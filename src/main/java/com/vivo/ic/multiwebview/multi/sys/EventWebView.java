/*
 * Routes the WebView's drawing, scrolling, input, focus, size, visibility, configuration and
 * window attach/detach hooks through a replaceable EventInterceptor. Each overridden hook checks
 * eventInterceptor: if it is null the WebView's own implementation runs, otherwise the interceptor
 * alone decides what happens. The interceptor is given defaultInterceptor, whose methods reach the
 * WebView's own implementations directly. Interceptor method names do not match the hooks that
 * call them, so each default method calls the super hook its caller overrides, not the one with
 * its own name.
 */
package com.vivo.ic.multiwebview.multi.sys;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import com.vivo.ic.webkit.EventInterceptor;

public class EventWebView extends WebView {

    /**
     * Null until setEventInterceptor is called; while null, every overridden hook falls through to
     * super unchanged.
     */
    protected EventInterceptor eventInterceptor;

    // Forwards each callback straight to the WebView's own implementation.
    protected EventInterceptor defaultInterceptor = new EventInterceptor() {
        // computeScroll calls this method, so it forwards to super.computeScroll rather than to
        // onDetachedFromWindow.
        @Override
        public void onDetachedFromWindow() {
            // The qualified EventWebView.super reaches WebView's method and skips this class's
            // override; calling computeScroll() here would route back into the interceptor and
            // recurse.
            EventWebView.super.computeScroll();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // dispatchDraw calls the interceptor's onDraw, so this is the paired super call.
            EventWebView.super.dispatchDraw(canvas);
        }

        @Override
        public void onPause() {
            // onAttachedToWindow calls onPause, so the default restores the attach behaviour.
            EventWebView.super.onAttachedToWindow();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            EventWebView.super.onConfigurationChanged(newConfig);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            return EventWebView.super.onCreateInputConnection(outAttrs);
        }

        @Override
        public void onStart() {
            // onDetachedFromWindow calls onStart, so this restores the detach behaviour.
            EventWebView.super.onDetachedFromWindow();
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            return EventWebView.super.onDragEvent(event);
        }

        @Override
        public void onPostDraw(Canvas canvas) {
            // The view's onDraw calls onPostDraw, so WebView's onDraw runs here, separately from
            // the dispatchDraw path above.
            EventWebView.super.onDraw(canvas);
        }

        @Override
        public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            EventWebView.super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return EventWebView.super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return EventWebView.super.onKeyUp(keyCode, event);
        }

        @Override
        public void onScrollRangeChanged(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            // onOverScrolled calls onScrollRangeChanged, so the over-scroll handling is restored
            // here.
            EventWebView.super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            EventWebView.super.onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public void onSizeChanged(int w, int h, int ow, int oh) {
            EventWebView.super.onSizeChanged(w, h, ow, oh);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return EventWebView.super.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
            EventWebView.super.onVisibilityChanged(changedView, visibility);
        }
    };

    /**
     * The only constructor here; WebViewAdapter creates instances with it directly.
     */
    public EventWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The override that computes scrolling is sent to the interceptor's onDetachedFromWindow; the
     * hooks below keep the same cross-named pairing.
     */
    @Override
    public void computeScroll() {
        if (eventInterceptor != null) {
            eventInterceptor.onDetachedFromWindow();
        } else {
            super.computeScroll();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (eventInterceptor != null) {
            eventInterceptor.onDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (eventInterceptor != null) {
            // Attaching to a window goes to the interceptor's onPause.
            eventInterceptor.onPause();
        } else {
            super.onAttachedToWindow();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (eventInterceptor != null) {
            eventInterceptor.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (eventInterceptor != null) {
            // The interceptor's result is returned to the caller in place of WebView's own input
            // connection.
            return eventInterceptor.onCreateInputConnection(outAttrs);
        } else {
            return super.onCreateInputConnection(outAttrs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (eventInterceptor != null) {
            // Detaching from a window goes to the interceptor's onStart.
            eventInterceptor.onStart();
        } else {
            super.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (eventInterceptor != null) {
            // The returned flag reports whether the drag event was handled, so the interceptor
            // controls drag acceptance.
            return eventInterceptor.onDragEvent(event);
        } else {
            return super.onDragEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (eventInterceptor != null) {
            // Content drawing goes to onPostDraw; child dispatch drawing goes to onDraw above.
            eventInterceptor.onPostDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (eventInterceptor != null) {
            eventInterceptor.onFocusChanged(focused, direction, previouslyFocusedRect);
        } else {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (eventInterceptor != null) {
            // The interceptor's boolean is returned as whether the key was consumed; returning
            // false lets the key pass to other handlers.
            return eventInterceptor.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (eventInterceptor != null) {
            return eventInterceptor.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (eventInterceptor != null) {
            // Over-scroll notifications arrive at the interceptor as onScrollRangeChanged with the
            // same four arguments.
            eventInterceptor.onScrollRangeChanged(scrollX, scrollY, clampedX, clampedY);
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (eventInterceptor != null) {
            eventInterceptor.onScrollChanged(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        if (eventInterceptor != null) {
            eventInterceptor.onSizeChanged(w, h, ow, oh);
        } else {
            super.onSizeChanged(w, h, ow, oh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eventInterceptor != null) {
            // Touch handling is fully replaced; the interceptor must delegate to its parent for
            // normal WebView scrolling and taps.
            return eventInterceptor.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (eventInterceptor != null) {
            eventInterceptor.onVisibilityChanged(changedView, visibility);
        } else {
            super.onVisibilityChanged(changedView, visibility);
        }
    }

    /**
     * The argument must be non-null because setParent is called on it. Once set, every overridden
     * hook goes to the interceptor instead of super, and defaultInterceptor gives it a way to
     * reach the WebView's own behaviour.
     */
    protected void setEventInterceptor(EventInterceptor eventInterceptor) {
        this.eventInterceptor = eventInterceptor;
        eventInterceptor.setParent(defaultInterceptor);
    }
}
