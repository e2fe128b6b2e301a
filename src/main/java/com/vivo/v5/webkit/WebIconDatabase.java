package com.vivo.v5.webkit;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.vivo.v5.interfaces.IWebIconDatabase;
import com.vivo.v5.system.WebIconDatabaseSystem;

import proxy.ProxyFactory;

/**
 * The backing database is static, so all instances share it and each construction replaces it.
 * With no backing database, every call is a silent no-op.
 */
@Keep
public class WebIconDatabase {
    private static IWebIconDatabase sVivoWebIconDatabase;
    private static WebIconDatabase sWebIconDatabase = null;

    public WebIconDatabase() {
        // The core is chosen at construction, and getInstance caches the instance. Loading V5
        // after the first getInstance call therefore does not switch this database.
        if (V5Loader.useV5()) {
            // The adapter is loaded once and kept in ChromiumAdapters for later instances.
            if (null == ChromiumAdapters.webIconDatabaseAdapter) {
                ChromiumAdapters.webIconDatabaseAdapter = ChromiumAdapters.loadAdapter("WebIconDatabaseAdapter");
            }
            Object vivoWebIconDatabase = ChromiumAdapters.webIconDatabaseAdapter.method("getInstance")
                    .invokeTarget();
            // A result that does not implement IWebIconDatabase, null included, is wrapped in a
            // proxy for that interface.
            if (vivoWebIconDatabase != null && vivoWebIconDatabase instanceof IWebIconDatabase) {
                sVivoWebIconDatabase = (IWebIconDatabase) vivoWebIconDatabase;
            } else {
                sVivoWebIconDatabase = ProxyFactory.createProxy(IWebIconDatabase.class, vivoWebIconDatabase);
            }
        } else {
            sVivoWebIconDatabase = WebIconDatabaseSystem.create();
        }
    }

    /**
     * Request the icons for the page URLs matching the given selection.
     *
     * @param listener Listener for handling the icon.
     */
    public void bulkRequestIconForPageUrl(ContentResolver cr, String where, final IconListener listener) {
        if (sVivoWebIconDatabase != null) {
            // The caller's listener is wrapped for the core interface. A null listener throws
            // NullPointerException only when an icon arrives.
            IWebIconDatabase.IconListener iconListener = new IWebIconDatabase.IconListener() {
                @Override
                public final void onReceivedIcon(String url, Bitmap icon) {
                    listener.onReceivedIcon(url, icon);
                }
            };
            sVivoWebIconDatabase.bulkRequestIconForPageUrl(cr, where, iconListener);
        }
    }

    /**
     * Close the icon database.
     */
    public void close() {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.close();
        }
    }

    /**
     * Returns the singleton instance of the WebIconDatabase.
     *
     * @return a singleton instance of the WebIconDatabase class.
     */
    public static WebIconDatabase getInstance() {
        // Created on the first call and reused afterwards.
        if (sWebIconDatabase == null) {
            sWebIconDatabase = new WebIconDatabase();
        }
        return sWebIconDatabase;
    }

    /**
     * Open the icon database.
     *
     * @param path The path to where the database is stored.
     */
    public void open(String path) {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.open(path);
        }
    }

    /**
     * Invoke releaseIconForPageUrl method on the underlying icon database
     */
    public void releaseIconForPageUrl(String url) {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.releaseIconForPageUrl(url);
        }
    }

    /**
     * Invoke removeAllIcons method on the underlying icon database
     */
    public void removeAllIcons() {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.removeAllIcons();
        }
    }

    /**
     * Request the icon for a given URL.
     *
     * @param listener Listener for handling the icon.
     */
    public void requestIconForPageUrl(String url, final IconListener listener) {
        if (sVivoWebIconDatabase != null) {
            IWebIconDatabase.IconListener iconListener = new IWebIconDatabase.IconListener() {
                @Override
                public final void onReceivedIcon(String url, Bitmap icon) {
                    listener.onReceivedIcon(url, icon);
                }
            };
            sVivoWebIconDatabase.requestIconForPageUrl(url, iconListener);
        }
    }

    /**
     * Invoke retainIconForPageUrl method on the underlying icon database
     */
    public void retainIconForPageUrl(String url) {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.retainIconForPageUrl(url);
        }
    }

    /**
     * Interface for receiving an icon from the database.
     */
    @Keep
    public interface IconListener {
        public void onReceivedIcon(String url, Bitmap icon);
    }

}
