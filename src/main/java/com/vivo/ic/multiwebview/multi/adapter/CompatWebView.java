/*
 * Routes the v5 WebView's view callbacks through an optional EventInterceptor so embedding code
 * can replace them. Each override checks the interceptor field: when it is null the call goes to
 * the superclass as usual, otherwise only the interceptor method runs and its result is returned.
 * setEventInterceptor stores the interceptor and gives it defaultInterceptor as its parent, an
 * object whose methods call the superclass implementations directly. The pairing of override to
 * interceptor method is fixed by the code, for example computeScrollCompat goes to
 * onDetachedFromWindow, and defaultInterceptor's onDetachedFromWindow maps back to
 * super.computeScrollCompat.
 */
package com.vivo.ic.multiwebview.multi.adapter;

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

import com.vivo.ic.webkit.EventInterceptor;
import com.vivo.v5.webkit.WebView;

public class CompatWebView extends WebView {
    /**
     * Null until setEventInterceptor is called; while it is null every override below behaves
     * exactly like the plain WebView.
     */
    protected EventInterceptor interceptor;

    public CompatWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void computeScrollCompat() {
        if (interceptor != null) {
            interceptor.onDetachedFromWindow();
        } else {
            super.computeScrollCompat();
        }
    }

    @Override
    protected void dispatchDrawCompat(Canvas canvas) {
        if (interceptor != null) {
            interceptor.onDraw(canvas);
        } else {
            super.dispatchDrawCompat(canvas);
        }
    }

    /**
     * Attaching to a window goes to the interceptor's onPause, which defaultInterceptor turns back
     * into super.onAttachedToWindowCompat.
     */
    @Override
    protected void onAttachedToWindowCompat() {
        if (interceptor != null) {
            interceptor.onPause();
        } else {
            super.onAttachedToWindowCompat();
        }
    }

    @Override
    protected void onConfigurationChangedCompat(Configuration configuration) {
        if (interceptor != null) {
            interceptor.onConfigurationChanged(configuration);
        } else {
            super.onConfigurationChangedCompat(configuration);
        }
    }

    /**
     * When an interceptor is set, whatever it returns, including null, is handed back as the input
     * connection in place of the WebView's own.
     */
    @Override
    public InputConnection onCreateInputConnectionCompat(EditorInfo outAttrs) {
        if (interceptor != null) {
            return interceptor.onCreateInputConnection(outAttrs);
        } else {
            return super.onCreateInputConnectionCompat(outAttrs);
        }
    }

    /**
     * Detaching goes to the interceptor's onStart, which defaultInterceptor turns back into
     * super.onDetachedFromWindowCompat.
     */
    @Override
    protected void onDetachedFromWindowCompat() {
        if (interceptor != null) {
            interceptor.onStart();
        } else {
            super.onDetachedFromWindowCompat();
        }
    }

    /**
     * Unlike most overrides here, this hooks the plain View method rather than a Compat variant,
     * and the boolean returned tells the framework whether the drag event was consumed.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        if (interceptor != null) {
            return interceptor.onDragEvent(event);
        } else {
            return super.onDragEvent(event);
        }
    }

    @Override
    public void onDrawCompat(Canvas canvas) {
        if (interceptor != null) {
            interceptor.onPostDraw(canvas);
        } else {
            super.onDrawCompat(canvas);
        }
    }

    @Override
    protected void onFocusChangedCompat(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (interceptor != null) {
            interceptor.onFocusChanged(focused, direction, previouslyFocusedRect);
        } else {
            super.onFocusChangedCompat(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean onKeyDownCompat(int keyCode, KeyEvent event) {
        if (interceptor != null) {
            return interceptor.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDownCompat(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUpCompat(int keyCode, KeyEvent event) {
        if (interceptor != null) {
            return interceptor.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUpCompat(keyCode, event);
        }
    }

    /**
     * onOverScrolled reaches the interceptor under the name onScrollRangeChanged, with the
     * arguments in the same order: scrollX and scrollY, then both clamp flags.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (interceptor != null) {
            interceptor.onScrollRangeChanged(scrollX, scrollY, clampedX, clampedY);
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChangedCompat(int l, int t, int oldl, int oldt) {
        if (interceptor != null) {
            interceptor.onScrollChanged(l, t, oldl, oldt);
        } else {
            super.onScrollChangedCompat(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChangedCompat(int w, int h, int oldw, int oldh) {
        if (interceptor != null) {
            interceptor.onSizeChanged(w, h, oldw, oldh);
        } else {
            super.onSizeChangedCompat(w, h, oldw, oldh);
        }
    }

    /**
     * Whatever the interceptor returns, this method skips the superclass touch handling once an
     * interceptor is set; the returned boolean is what the framework sees as consumed or not.
     */
    @Override
    public boolean onTouchEventCompat(MotionEvent event) {
        if (interceptor != null) {
            return interceptor.onTouchEvent(event);
        } else {
            return super.onTouchEventCompat(event);
        }
    }

    @Override
    protected void onVisibilityChangedCompat(View changedView, int visibility) {
        if (interceptor != null) {
            interceptor.onVisibilityChanged(changedView, visibility);
        } else {
            super.onVisibilityChangedCompat(changedView, visibility);
        }
    }

    // passes every event straight to the WebView's own implementation
    protected EventInterceptor defaultInterceptor = new EventInterceptor() {
        // Every method here uses CompatWebView.super, which bypasses this class's overrides;
        // calling the overrides instead would send the call back to the interceptor, and if the
        // interceptor delegated to this parent the two would call each other without end.
        @Override
        public void onDetachedFromWindow() {
            CompatWebView.super.computeScrollCompat();
        }

        @Override
        public void onDraw(Canvas canvas) {
            CompatWebView.super.dispatchDrawCompat(canvas);
        }

        @Override
        public void onPause() {
            CompatWebView.super.onAttachedToWindowCompat();
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            CompatWebView.super.onConfigurationChangedCompat(configuration);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            return CompatWebView.super.onCreateInputConnectionCompat(outAttrs);
        }

        @Override
        public void onStart() {
            CompatWebView.super.onDetachedFromWindowCompat();
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            return CompatWebView.super.onDragEvent(event);
        }

        @Override
        public void onPostDraw(Canvas canvas) {
            CompatWebView.super.onDrawCompat(canvas);
        }

        @Override
        public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            CompatWebView.super.onFocusChangedCompat(focused, direction, previouslyFocusedRect);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return CompatWebView.super.onKeyDownCompat(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return CompatWebView.super.onKeyUpCompat(keyCode, event);
        }

        @Override
        public void onScrollRangeChanged(int deltaX, int deltaY, boolean scrollL, boolean scrollY) {
            CompatWebView.super.onOverScrolled(deltaX, deltaY, scrollL, scrollY);
        }

        // The parameter names here differ from the caller's, but the values pass through by
        // position, so super.onScrollChangedCompat receives the same four values in the order the
        // override got them.
        @Override
        public void onScrollChanged(int oldl, int oldt, int l, int t) {
            CompatWebView.super.onScrollChangedCompat(oldl, oldt, l, t);
        }

        @Override
        public void onSizeChanged(int w, int h, int ow, int oh) {
            CompatWebView.super.onSizeChangedCompat(w, h, ow, oh);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return CompatWebView.super.onTouchEventCompat(event);
        }

        @Override
        public void onVisibilityChanged(View view, int visibility) {
            CompatWebView.super.onVisibilityChangedCompat(view, visibility);
        }
    };

    /**
     * The interceptor must be non-null: setParent is called on it, so null throws
     * NullPointerException. A second call replaces the previous interceptor, and each new one gets
     * the same defaultInterceptor as its parent.
     */
    protected void setEventInterceptor(EventInterceptor interceptor) {
        this.interceptor = interceptor;
        interceptor.setParent(defaultInterceptor);
    }
}
