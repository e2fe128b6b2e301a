package com.vivo.v5.interfaces;

import android.graphics.Bitmap;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * one history entry.
 */
public interface IWebHistoryItem {
    Bitmap getFavicon();

    int getId();

    String getOriginalUrl();

    String getTitle();

    String getUrl();
}
