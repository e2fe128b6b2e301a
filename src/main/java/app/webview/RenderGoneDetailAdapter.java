/*
 * Wraps the platform's renderer-gone detail so V5 code can read it; when the wrapped detail is
 * null, no crash is reported.
 */
package app.webview;

import android.webkit.RenderProcessGoneDetail;

/**
 * Why the system web view's renderer went away, as the V5 RenderProcessGoneDetail.
 */
final class RenderGoneDetailAdapter extends com.vivo.v5.webkit.RenderProcessGoneDetail {
    private final RenderProcessGoneDetail detail;

    RenderGoneDetailAdapter(RenderProcessGoneDetail detail) {
        this.detail = detail;
    }

    @Override
    public boolean didCrash() {
        return detail != null && detail.didCrash();
    }
}
