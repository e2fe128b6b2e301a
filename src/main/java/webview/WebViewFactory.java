/*
 * Builds a web view through the V5 engine adapter when V5LoaderHelper reports the engine enabled,
 * and through the system web view adapter otherwise. initV5 must run first, or the system adapter
 * is always chosen.
 */
package webview;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.ic.webkit.WebViewInterface;

public class WebViewFactory {

    public static WebViewInterface create(Context context, AttributeSet attrs, int defStyleAttr) {
        WebViewInterface webView = null;
        if (V5LoaderHelper.isV5Enabled()) {
            webView = new com.vivo.ic.multiwebview.multi.adapter.WebViewAdapter(context, attrs, defStyleAttr);
        } else {
            webView = new com.vivo.ic.multiwebview.multi.sys.WebViewAdapter(context, attrs, defStyleAttr);
        }
        return webView;
    }

}
