package com.vivo.v5.interfaces;

import android.content.ContentResolver;
import android.graphics.Bitmap;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the favicon database.
 */
public interface IWebIconDatabase {
    interface IconListener {
        void onReceivedIcon(String url, Bitmap icon);
    }

    void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener);

    void close();

    void open(String path);

    void releaseIconForPageUrl(String url);

    void removeAllIcons();

    void requestIconForPageUrl(String url, IconListener listener);

    void retainIconForPageUrl(String url);
}
