/*
 * Declares view callbacks for an object handed to WebViewInterface.setEventInterceptor: start,
 * pause and detach, drawing before and after, configuration, input connection, focus, key, touch,
 * drag, scroll, size and visibility. Interceptors can be linked through a parent reference, which
 * only the final getParent and setParent touch.
 */
package com.vivo.ic.webkit;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class EventInterceptor
{
    /**
     * Parent in a chain of interceptors; it stays null until setParent is called, and nothing in
     * this class walks the chain.
     */
    private EventInterceptor parent;
    
    /**
     * Final, so subclasses cannot change how the parent link is read or written.
     */
    public final EventInterceptor getParent() {
        return this.parent;
    }
    
    public final void setParent(final EventInterceptor parent) {
        this.parent = parent;
    }
    
    public void onDetachedFromWindow() {
        throw null;
    }
    
    public void onDraw(final Canvas canvas) {
        throw null;
    }
    
    public void onPause() {
        throw null;
    }
    
    public void onConfigurationChanged(final Configuration configuration) {
        throw null;
    }
    
    public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        throw null;
    }
    
    public void onStart() {
        throw null;
    }
    
    public boolean onDragEvent(final DragEvent dragEvent) {
        throw null;
    }
    
    public void onPostDraw(final Canvas canvas) {
        throw null;
    }
    
    public void onFocusChanged(final boolean b, final int n, final Rect rect) {
        throw null;
    }
    
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        throw null;
    }
    
    public boolean onKeyUp(final int n, final KeyEvent keyEvent) {
        throw null;
    }
    
    public void onScrollRangeChanged(final int n, final int n2, final boolean b, final boolean b2) {
        throw null;
    }
    
    public void onScrollChanged(final int n, final int n2, final int n3, final int n4) {
        throw null;
    }
    
    public void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        throw null;
    }
    
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        throw null;
    }
    
    public void onVisibilityChanged(final View view, final int n) {
        throw null;
    }
}
