/*
 * Decides whether a URL is a bridge call by its scheme alone; the host, path and query play no
 * part in the check.
 */
package webview.common;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL rules of the common web view. A page calls the app's JsApiBridge by loading a bridge URL,
 * {@code vivobridge://<method>?callback=<function>&params=<data>}, which HtmlWebViewClient
 * intercepts instead of loading.
 */
public class UrlUtils {
    public static final String BRIDGE_SCHEME = "vivobridge";

    public static boolean isInterceptUrl(String url) {
        // A null or empty URL is never a bridge call.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return BRIDGE_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }
}
