package com.vivo.v5.compat.property;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the web view properties the core reads.
 */
public interface IWebViewSdkProperties {
    int getBrandsPanelHeight();
    Drawable getFreeScrollBar();
    Drawable getFreeScrollThumb();
    boolean isBrandsPanelAutoVisible();
    boolean isBrandsPanelEnabled();
    boolean isFreeScrollBarAutoSizing();
    boolean isFreeScrollEnabled();
    void setBrandsPanelAutoVisible(boolean autoVisible);
    void setBrandsPanelEnable(boolean enable);
    void setBrandsPanelHeight(int height);
    void setFreeScrollBar(Drawable drawable, Rect rect);
    void setFreeScrollBarAutoSizing(boolean autoSizing);
    void setFreeScrollEnable(boolean enable);
    void setFreeScrollThumb(Drawable thumb, Rect bounds);

}
