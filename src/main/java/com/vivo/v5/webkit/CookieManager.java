/*
 * Process-wide cookie manager reached by reflection. The first getInstance loads the adapter, asks
 * it for the core's own manager and keeps that object. Each method then looks up the same-named
 * method on that object and invokes it.
 */
package com.vivo.v5.webkit;

import app.reflect.Reflector.ReflectorWithError;

/**
 * Cookies of the V5 core, reached through the core's CookieManagerAdapter; every call is handed on
 * to the core's cookie manager by reflection.
 */
public class CookieManager {
    private static CookieManager sInstance;
    private final Object core;

    private CookieManager(Object core) {
        this.core = core;
    }

    /**
     * Synchronized, so concurrent first calls load the adapter and build the instance only once.
     */
    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            if (ChromiumAdapters.cookieManagerAdapter == null) {
                ChromiumAdapters.cookieManagerAdapter = ChromiumAdapters.loadAdapter("CookieManagerAdapter");
            }
            sInstance = new CookieManager(ChromiumAdapters.cookieManagerAdapter.copy().method("getInstance").invokeTarget());
        }
        return sInstance;
    }

    /**
     * The lookup is redone on every call; the types must match the core method's parameter types
     * exactly, with primitives given as boolean.class.
     */
    private ReflectorWithError method(String name, Class... types) {
        return ReflectorWithError.forObject(core).method(name, types);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        method("setAcceptFileSchemeCookies", boolean.class).invoke(core, accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        // The parameter type is this package's WebView, so the core's method must take that class.
        method("setAcceptThirdPartyCookies", WebView.class, boolean.class).invoke(core, webView, accept);
    }

    public void setCookie(String url, String value) {
        method("setCookie", String.class, String.class).invoke(core, url, value);
    }

    public void flush() {
        method("flush").invoke(core);
    }
}
