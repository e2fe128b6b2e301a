/*
 * Static URL helpers that choose a backend on every call: when V5Loader.useV5() is false (the
 * recorded load type is not 0), the call goes straight to android.webkit.URLUtil; otherwise it
 * looks up the method of the same name and parameter types on the reflective adapter from
 * ChromiumAdapters and invokes it. Nothing is cached here, so results follow whatever load type
 * V5Loader.Builder.build last recorded. Boolean checks turn a null reflective result into false.
 * Only decode reads the adapter's error field and reports it as an exception.
 */
package com.vivo.v5.webkit;

import androidx.annotation.Keep;

import app.reflect.Reflector;

import java.util.Objects;

/**
 * Final, with only static methods; the Keep annotation keeps its public names stable, so callers
 * can use it in place of the platform URLUtil.
 */
@Keep
public final class URLUtil {
    /**
     * The three strings reach the adapter in the same order as the platform signature. The untyped
     * result is cast to String, so a null from the reflective call is returned as null.
     */
    public static String composeSearchUrl(String inQuery, String template, String queryPlaceHolder) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.composeSearchUrl(inQuery, template, queryPlaceHolder);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        return (String) urlUtil
                .method("composeSearchUrl", String.class, String.class, String.class)
                .invokeTarget(inQuery, template, queryPlaceHolder);
    }

    public static byte[] decode(byte[] url) throws IllegalArgumentException {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.decode(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        // The byte array is wrapped explicitly in an Object[], so the target receives it as its
        // single argument.
        byte[] res = (byte[]) urlUtil.method("decode", byte[].class).invokeTarget(new Object[]{url});
        // Failures are read from the adapter's error field after the call. A non-null error is
        // rethrown as IllegalArgumentException with that text, which matches the declared throws
        // clause. With no error, res is returned even if it is null.
        if (urlUtil.error != null) throw new IllegalArgumentException(urlUtil.error);
        return res;
    }

    /**
     * The arguments keep the platform's order: url, then contentDisposition, then mimeType. The
     * result is cast straight to String.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        return (String) urlUtil
                .method("guessFileName", String.class, String.class, String.class)
                .invokeTarget(url, contentDisposition, mimeType);
    }

    public static String guessUrl(String inUrl) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.guessUrl(inUrl);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        // This null check runs only on the V5 path and after the adapter lookup. A null inUrl
        // therefore fails with NullPointerException before any reflective call, while on the
        // system path it is passed through unchanged.
        Objects.requireNonNull(inUrl, "inUrl is null!");
        return (String) urlUtil.method("guessUrl", String.class).invokeTarget(inUrl);
    }

    /**
     * Returns true if the url is an about: URL.
     */
    public static boolean isAboutUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isAboutUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isAboutUrl", String.class).invokeTarget(url);
        // A null reflective result is reported as false; otherwise the boxed Boolean is unboxed.
        // The other is*Url checks below repeat this mapping.
        return obj == null ? false : (Boolean) obj;
    }

    /**
     * Returns true if the url is an asset: URL.
     */
    public static boolean isAssetUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isAssetUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isAssetUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    /**
     * Returns true if the url is a content: URL.
     */
    public static boolean isContentUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isContentUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isContentUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    /**
     * Returns whether the given url is a cookieless proxy URL.
     */
    public static boolean isCookielessProxyUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isCookielessProxyUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isCookielessProxyUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    public static boolean isDataUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isDataUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isDataUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    public static boolean isFileUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isFileUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isFileUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    public static boolean isHttpUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isHttpUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isHttpUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    public static boolean isHttpsUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isHttpsUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isHttpsUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    public static boolean isJavaScriptUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isJavaScriptUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isJavaScriptUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    /**
     * @return Whether the given url is a network URL.
     */
    public static boolean isNetworkUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isNetworkUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isNetworkUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    /**
     * @return Whether the given url is an resource URL.
     */
    public static boolean isResourceUrl(String url) {
        // Unlike the other checks, this one has no platform fallback: without V5 it returns false
        // for any input.
        if (!V5Loader.useV5()) return false;
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isResourceUrl", String.class).invokeTarget(url);
        return obj == null ? false : (Boolean) obj;
    }

    /** Return true if the string passed in could be a valid URL. */
    public static boolean isValidUrl(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.isValidUrl(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        Object obj = urlUtil.method("isValidUrl", String.class).invokeTarget(url);
        // The result is false both when the adapter says the URL is invalid and when the
        // reflective call yields null.
        return obj == null ? false : (Boolean) obj;
    }

    public static String stripAnchor(String url) {
        if (!V5Loader.useV5()) return android.webkit.URLUtil.stripAnchor(url);
        Reflector.ReflectorWithError urlUtil = ChromiumAdapters.getUrlUtilAdapter();
        // The result is cast directly, with no null mapping, so callers may receive null from the
        // adapter path.
        return (String) urlUtil.method("stripAnchor", String.class).invokeTarget(url);
    }
}
