/*
 * Stores the display properties that the web view SDK reads through its property interface: the
 * brands panel and the free scroll bar. Each getter returns whatever its setter last stored. By
 * default the brands panel is enabled, its height is -1 and auto-visibility is off. Free scrolling
 * and bar auto-sizing are off, and both drawables are null.
 */
package touch.state;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vivo.v5.compat.property.IWebViewSdkProperties;
import com.vivo.v5.webkit.V5Loader;

public final class WebViewSdkSettings implements IWebViewSdkProperties {
    private boolean brandsPanelEnabled = true;
    /**
     * Starts at -1 until setBrandsPanelHeight is called.
     */
    private int brandsPanelHeight = -1;
    private boolean brandsPanelAutoVisible = false;
    private boolean freeScrollEnabled = false;
    private Drawable freeScrollBar;
    private Drawable freeScrollThumb;
    private boolean freeScrollBarAutoSizing = false;

    public WebViewSdkSettings() {

    }

    @Override
    public final int getBrandsPanelHeight() {
        return this.brandsPanelHeight;
    }

    @Override
    public final Drawable getFreeScrollBar() {
        return this.freeScrollBar;
    }

    @Override
    public final Drawable getFreeScrollThumb() {
        return this.freeScrollThumb;
    }

    @Override
    public final boolean isBrandsPanelAutoVisible() {
        return this.brandsPanelAutoVisible;
    }

    @Override
    public final boolean isBrandsPanelEnabled() {
        return this.brandsPanelEnabled;
    }

    @Override
    public final boolean isFreeScrollBarAutoSizing() {
        return this.freeScrollBarAutoSizing;
    }

    @Override
    public final boolean isFreeScrollEnabled() {
        // The stored flag is returned whichever way V5Loader.useV5 answers.
        if (V5Loader.useV5()) {
            return this.freeScrollEnabled;
        } else {
            return this.freeScrollEnabled;
        }
    }

    @Override
    public final void setBrandsPanelAutoVisible(boolean autoVisible) {
        this.brandsPanelAutoVisible = autoVisible;
    }

    @Override
    public final void setBrandsPanelEnable(boolean enable) {
        this.brandsPanelEnabled = enable;
    }

    @Override
    public final void setBrandsPanelHeight(int height) {
        this.brandsPanelHeight = height;
    }

    @Override
    public final void setFreeScrollBar(Drawable drawable, Rect rect) {
        this.freeScrollBar = drawable;
        // The drawable is stored even when null. Bounds are applied to the passed drawable itself,
        // and only when both it and the rect are non-null, so a null rect keeps its current
        // bounds.
        if (drawable != null && rect != null) {
            this.freeScrollBar.setBounds(rect);
        }

    }

    @Override
    public final void setFreeScrollBarAutoSizing(boolean autoSizing) {
        this.freeScrollBarAutoSizing = autoSizing;
    }

    @Override
    public final void setFreeScrollEnable(boolean enable) {
        this.freeScrollEnabled = enable;
    }

    @Override
    public final void setFreeScrollThumb(Drawable thumb, Rect bounds) {
        this.freeScrollThumb = thumb;
        // Like setFreeScrollBar, a null thumb is stored as-is, and a null bounds rect leaves the
        // thumb's existing bounds unchanged.
        if (thumb != null && bounds != null) {
            this.freeScrollThumb.setBounds(bounds);
        }

    }
}
