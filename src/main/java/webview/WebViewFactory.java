package webview;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.ic.multiwebview.multi.adapter.e_2;
import com.vivo.ic.multiwebview.multi.sys.d_2;
import com.vivo.ic.webkit.w_2;

public class WebViewFactory {

    /**
     * Picks the web view class by V5LoaderHelper state, so initV5 must run first for e_2 to be
     * chosen.
     */
    public static w_2 create(Context context, AttributeSet attrs, int defStyleAttr) {
        w_2 webView = null;
        if (V5LoaderHelper.isV5Enabled()) {
            webView = new e_2(context, attrs, defStyleAttr);
        } else {
            webView = new d_2(context, attrs, defStyleAttr);
        }
        return webView;
    }

}
