/*
 * Puts a platform WebView behind WebViewInterface by owning an EventWebView built in the
 * constructor and forwarding calls to it. Library callback types are wrapped in platform listener
 * or client adapters, and platform results (back-forward list, hit test, settings) are wrapped in
 * library types. Calls to APIs newer than the device are skipped and return false, 0 or null. The
 * protected compute*Scroll* metrics are read through reflection. Client objects are stored as
 * given so the getters return them, while the view holds only the wrappers.
 */
package com.vivo.ic.multiwebview.multi.sys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.textclassifier.TextClassifier;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import app.device.Reflector;

import com.vivo.ic.webkit.DownloadListener2;
import com.vivo.ic.webkit.EventInterceptor;
import com.vivo.ic.webkit.HistoryItem;
import com.vivo.ic.webkit.WebBackForwardList2;
import com.vivo.ic.webkit.WebChromeClient2;
import com.vivo.ic.webkit.WebSettings2;
import com.vivo.ic.webkit.WebViewClient2;
import com.vivo.ic.webkit.WebViewInterface;

public class WebViewAdapter implements WebViewInterface {

    /**
     * Created once in the constructor and never replaced; getWebView exposes it so callers can add
     * it to a layout.
     */
    private EventWebView webView;
    /**
     * Returned by getWebViewClient; the view itself holds a WebViewClientAdapter around it.
     */
    private WebViewClient2 webViewClient;
    private WebChromeClient2 webChromeClient;

    public WebViewAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        webView = new EventWebView(context, attrs, defStyleAttr);
    }

    /**
     * A null list gives null. The wrapper builds a fresh HistoryItem on each getCurrentItem call,
     * exposing the platform item's original URL, and returns null when there is no current item.
     */
    private WebBackForwardList2 wrapBackForwardList(final WebBackForwardList backForwardList) {
        if (backForwardList == null) {
            return null;
        }
        return new WebBackForwardList2() {
            @Override
            public HistoryItem getCurrentItem() {
                if (backForwardList != null) {
                    final WebHistoryItem currentItem = backForwardList.getCurrentItem();

                    if (currentItem != null) {
                        return new HistoryItem() {
                            @Override
                            public String getOriginalUrl() {
                                return currentItem.getOriginalUrl();
                            }
                        };
                    }
                }
                return null;
            }
        };
    }

    /**
     * Used so picture callbacks report the enclosing WebViewInterface instead of the bare platform
     * view; any other parent type gives null.
     */
    private WebViewInterface getParentWebView(WebView webView) {
        ViewParent parent = webView.getParent();
        if (parent instanceof WebViewInterface) {
            return (WebViewInterface) parent;
        } else {
            return null;
        }
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    // The compute* scroll methods are protected on View, so they are invoked reflectively; -1 on failure.
    @Override
    public int computeHorizontalScrollOffset() {
        Reflector.SafeReflector safeReflector = Reflector.SafeReflector.forInstance(webView).withMethod("computeHorizontalScrollOffset");
        // The first check covers method lookup failing; then no invoke is attempted and the result
        // is -1.
        if (!safeReflector.hasError()) {
            Integer res = (Integer) safeReflector.invoke(webView);
            // The second check covers invoke failing; on success the Integer result is unboxed and
            // returned.
            if (!safeReflector.hasError()) {
                return res;
            }
        }
        return -1;
    }

    /**
     * The four metrics below use the same lookup, invoke and -1 fallback, each with its own method
     * name.
     */
    @Override
    public int computeHorizontalScrollRange() {
        Reflector.SafeReflector safeReflector = Reflector.SafeReflector.forInstance(webView).withMethod("computeHorizontalScrollRange");
        if (!safeReflector.hasError()) {
            Integer res = (Integer) safeReflector.invoke(webView);
            if (!safeReflector.hasError()) {
                return res;
            }
        }
        return -1;
    }

    @Override
    public int computeVerticalScrollExtent() {
        Reflector.SafeReflector safeReflector = Reflector.SafeReflector.forInstance(webView).withMethod("computeVerticalScrollExtent");
        if (!safeReflector.hasError()) {
            Integer res = (Integer) safeReflector.invoke(webView);
            if (!safeReflector.hasError()) {
                return res;
            }
        }
        return -1;
    }

    @Override
    public int computeVerticalScrollOffset() {
        Reflector.SafeReflector safeReflector = Reflector.SafeReflector.forInstance(webView).withMethod("computeVerticalScrollOffset");
        if (!safeReflector.hasError()) {
            Integer res = (Integer) safeReflector.invoke(webView);
            if (!safeReflector.hasError()) {
                return res;
            }
        }
        return -1;
    }

    @Override
    public int computeVerticalScrollRange() {
        Reflector.SafeReflector safeReflector = Reflector.SafeReflector.forInstance(webView).withMethod("computeVerticalScrollRange");
        if (!safeReflector.hasError()) {
            Integer res = (Integer) safeReflector.invoke(webView);
            if (!safeReflector.hasError()) {
                return res;
            }
        }
        return -1;
    }

    @Override
    public WebBackForwardList2 copyBackForwardList() {
        // A null list from the platform becomes null through wrapBackForwardList.
        return wrapBackForwardList(webView.copyBackForwardList());
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    @Override
    public HitTestResult getHitTestResult() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Only null versus non-null carries over; the returned anonymous instance copies none of
        // the platform result's fields.
        if (hitTestResult == null) {
            return null;
        } else {
            return new HitTestResult() {
            };
        }
    }

    @Override
    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return this.webView.getProgress();
    }

    @Override
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        boolean ret = false;
        // Below API 26 the call is skipped and false is returned.
        if (Build.VERSION.SDK_INT >= 26) {
            ret = this.webView.getRendererPriorityWaivedWhenNotVisible();
        }
        return ret;
    }

    @Override
    public int getRendererRequestedPriority() {
        int ret = 0;
        // Below API 26 the call is skipped and 0 is returned.
        if (Build.VERSION.SDK_INT >= 26) {
            ret = this.webView.getRendererRequestedPriority();
        }
        return ret;
    }

    @Override
    public float getScale() {
        return this.webView.getScale();
    }

    @Override
    public WebSettings2 getSettings() {
        // Each call creates a new SysSettings around the platform settings object.
        return new SysSettings(this.webView.getSettings());
    }

    @Override
    public TextClassifier getTextClassifier() {
        TextClassifier textClassifier = null;
        // Below API 27 the call is skipped and null is returned.
        if (Build.VERSION.SDK_INT >= 27) {
            textClassifier = this.webView.getTextClassifier();
        }
        return textClassifier;
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public WebChromeClient2 getWebChromeClient() {
        return webChromeClient;
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public WebViewClient2 getWebViewClient() {
        return webViewClient;
    }

    @Override
    public void goBack() {
        this.webView.goBack();
    }

    @Override
    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        webView.setCertificate(certificate);
    }

    @Override
    public void setDownloadListener(final DownloadListener2 listener) {
        // A listener is always installed; if the given one is null, download callbacks are simply
        // dropped.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (listener != null) {
                    listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    @Override
    public void setEventInterceptor(EventInterceptor interceptor) {
        // Same non-null requirement as EventWebView.setEventInterceptor.
        this.webView.setEventInterceptor(interceptor);
    }

    @Override
    public void setFindListener(final FindListener listener) {
        // Below API 16 no listener is installed, so find results never reach the caller.
        if (Build.VERSION.SDK_INT >= 16) {
            this.webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    if (listener != null) {
                        listener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }
                }
            });
        }
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        this.webView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        webView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setNetworkAvailable(boolean networkAvailable) {
        this.webView.setNetworkAvailable(networkAvailable);
    }

    @Override
    public void setPictureListener(final PictureListener listener) {
        this.webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView webView, Picture picture) {
                if (listener != null) {
                    // The platform view's parent is looked up at callback time; if it is not a
                    // WebViewInterface, the picture is not reported.
                    WebViewInterface parentWebView = getParentWebView(webView);
                    if (parentWebView != null) {
                        listener.onNewPicture(parentWebView, picture);
                    }
                }
            }
        });
    }

    @Override
    public void setTextClassifier(TextClassifier textClassifier) {
        // Below API 27 this does nothing.
        if (Build.VERSION.SDK_INT >= 27) {
            this.webView.setTextClassifier(textClassifier);
        }
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        webView.setVerticalScrollbarOverlay(overlay);
    }

    @Override
    public void setWebChromeClient(WebChromeClient2 client) {
        // A null client clears the platform chrome client; otherwise the view gets a
        // SysChromeClient around the stored client.
        this.webChromeClient = client;
        this.webView.setWebChromeClient(client == null ? null : new SysChromeClient(client));

    }

    @Override
    public void setWebViewClient(WebViewClient2 client) {
        // Mirrors setWebChromeClient: null clears the platform client, otherwise a
        // WebViewClientAdapter wraps the stored one.
        this.webViewClient = client;
        this.webView.setWebViewClient(client == null ? null : new WebViewClientAdapter(client));
    }


}
