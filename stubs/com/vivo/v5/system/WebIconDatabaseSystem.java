package com.vivo.v5.system;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import com.vivo.v5.interfaces.IWebIconDatabase;

/**
 * Stand-in for the browser-kernel SDK's system-side favicon database (the kernel is not part of
 * this project): hands every call on to Android's own WebIconDatabase.
 */
public final class WebIconDatabaseSystem implements IWebIconDatabase {
    private final WebIconDatabase database;

    private WebIconDatabaseSystem(WebIconDatabase database) {
        this.database = database;
    }

    public static IWebIconDatabase create() {
        return new WebIconDatabaseSystem(WebIconDatabase.getInstance());
    }

    private static WebIconDatabase.IconListener adapt(final IconListener listener) {
        return listener == null ? null : new WebIconDatabase.IconListener() {
            @Override
            public void onReceivedIcon(String url, android.graphics.Bitmap icon) {
                listener.onReceivedIcon(url, icon);
            }
        };
    }

    @Override
    public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
        database.bulkRequestIconForPageUrl(cr, where, adapt(listener));
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public void open(String path) {
        database.open(path);
    }

    @Override
    public void releaseIconForPageUrl(String url) {
        database.releaseIconForPageUrl(url);
    }

    @Override
    public void removeAllIcons() {
        database.removeAllIcons();
    }

    @Override
    public void requestIconForPageUrl(String url, IconListener listener) {
        database.requestIconForPageUrl(url, adapt(listener));
    }

    @Override
    public void retainIconForPageUrl(String url) {
        database.retainIconForPageUrl(url);
    }
}
