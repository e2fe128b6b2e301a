/*
 * Implements WebViewInterface on top of a CompatWebView created in the constructor. Most calls go
 * straight to that view, with conversion between com.vivo.v5.webkit types and their
 * com.vivo.ic.webkit counterparts. Scroll metrics are read by reflection and fall back to -1.
 * Back-forward lists, hit-test results, settings and listeners are wrapped in small adapter
 * objects. The chrome and view clients passed in are kept in fields so the getters return the
 * caller's own objects, while the view receives wrappers around them; picture callbacks reach the
 * caller only when the v5 WebView's direct parent implements WebViewInterface.
 */
package com.vivo.ic.multiwebview.multi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.textclassifier.TextClassifier;

import app.device.Reflector;

import com.vivo.ic.webkit.DownloadListener2;
import com.vivo.ic.webkit.EventInterceptor;
import com.vivo.ic.webkit.WebBackForwardList2;
import com.vivo.ic.webkit.WebChromeClient2;
import com.vivo.ic.webkit.HistoryItem;
import com.vivo.ic.webkit.WebSettings2;
import com.vivo.ic.webkit.WebViewInterface;
import com.vivo.ic.webkit.WebViewClient2;
import com.vivo.v5.webkit.DownloadListener;
import com.vivo.v5.webkit.WebBackForwardList;
import com.vivo.v5.webkit.WebHistoryItem;
import com.vivo.v5.webkit.WebView;

/**
 * 将WebViewInterface的调用转发给com.vivo.v5.webkit.WebView
 */

public class WebViewAdapter implements WebViewInterface {
    /**
     * The wrapped view, created once in the constructor and returned as is by getWebView; every
     * forwarding method goes through it.
     */
    private CompatWebView webView;
    /**
     * The caller's unwrapped chrome client, kept only so getWebChromeClient returns the same
     * object that was given to setWebChromeClient; null until set or after it is cleared with
     * null.
     */
    private WebChromeClient2 webChromeClient;
    /**
     * The caller's unwrapped view client, mirroring webChromeClient: setWebViewClient assigns it
     * and getWebViewClient returns it.
     */
    private WebViewClient2 webViewClient;

    /**
     * Context, attributes and the style argument i go straight to CompatWebView. The adapter
     * itself is not a View; the view to place in a layout is the one getWebView returns.
     */
    public WebViewAdapter(Context context, AttributeSet attributeSet, int i) {
        this.webView = new CompatWebView(context, attributeSet, i);
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    // 通过反射调用，出错时返回-1
    @Override
    public int computeHorizontalScrollOffset() {
        // hasError is checked twice, once after the method is looked up on the instance and again
        // after invoke, so a failed lookup and a failed call both end in -1; otherwise the Integer
        // result is unboxed and returned.
        Reflector.SafeReflector invoke = Reflector.SafeReflector.forInstance(this.webView).withMethod("computeHorizontalScrollOffset");
        if(!invoke.hasError()){
            Integer result = (Integer) invoke.invoke(this.webView);
            if(invoke.hasError()){
                return -1;
            }
            return result;
        }
        return -1;
    }

    @Override
    public int computeHorizontalScrollRange() {
        // Same lookup-then-invoke pattern with both error checks as computeHorizontalScrollOffset;
        // only the method name differs.
        Reflector.SafeReflector invoke = Reflector.SafeReflector.forInstance(this.webView).withMethod("computeHorizontalScrollRange");
        if(!invoke.hasError()){
            Integer result = (Integer) invoke.invoke(this.webView);
            if(invoke.hasError()){
                return -1;
            }
            return result;
        }
        return -1;
    }

    @Override
    public int computeVerticalScrollExtent() {
        // Vertical counterpart with the same two error checks and the same -1 fallback.
        Reflector.SafeReflector invoke = Reflector.SafeReflector.forInstance(this.webView).withMethod("computeVerticalScrollExtent");
        if(!invoke.hasError()){
            Integer result = (Integer) invoke.invoke(this.webView);
            if(invoke.hasError()){
                return -1;
            }
            return result;
        }
        return -1;
    }

    @Override
    public int computeVerticalScrollOffset() {
        Reflector.SafeReflector invoke = Reflector.SafeReflector.forInstance(this.webView).withMethod("computeVerticalScrollOffset");
        if(!invoke.hasError()){
            Integer result = (Integer) invoke.invoke(this.webView);
            if(invoke.hasError()){
                return -1;
            }
            return result;
        }
        return -1;
    }

    @Override
    public int computeVerticalScrollRange() {
        // Last of the five reflective scroll getters, built the same way, so a change to the error
        // handling has to be made in all five.
        Reflector.SafeReflector invoke = Reflector.SafeReflector.forInstance(this.webView).withMethod("computeVerticalScrollRange");
        if(!invoke.hasError()){
            Integer result = (Integer) invoke.invoke(this.webView);
            if(invoke.hasError()){
                return -1;
            }
            return result;
        }
        return -1;
    }

    /**
     * Exposes only the current entry of a v5 back-forward list, and a null list maps to null. Each
     * getCurrentItem call builds a fresh HistoryItem whose getOriginalUrl reads the captured
     * WebHistoryItem when it is called.
     */
    private WebBackForwardList2 wrapBackForwardList(WebBackForwardList webBackForwardList) {
        if (webBackForwardList == null) {
            return null;
        }
        return new WebBackForwardList2() {
            @Override // com.vivo.ic.webkit.WebBackForwardList2
            public HistoryItem getCurrentItem() {
                WebHistoryItem currentItem;
                // Returns null when the list reports no current item, so callers of getCurrentItem
                // must handle null.
                if (webBackForwardList != null && (currentItem = webBackForwardList.getCurrentItem()) != null) {
                    return new HistoryItem() {
                        @Override // com.vivo.ic.webkit.HistoryItem
                        public String getOriginalUrl() {
                            return currentItem.getOriginalUrl();
                        }
                    };
                }
                return null;
            }
        };
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public WebBackForwardList2 copyBackForwardList() {
        // The list returned by the v5 view is converted at once; a null list gives null.
        return wrapBackForwardList(this.webView.copyBackForwardList());
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void destroy() {
        this.webView.destroy();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public SslCertificate getCertificate() {
        return this.webView.getCertificate();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public int getContentHeight() {
        return this.webView.getContentHeight();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public Bitmap getFavicon() {
        return this.webView.getFavicon();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public WebViewInterface.HitTestResult getHitTestResult() {
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // A null v5 hit-test result stays null; any other result gives an anonymous HitTestResult
        // that overrides no members.
        if (hitTestResult == null) {
            return null;
        }
        return new WebViewInterface.HitTestResult() {
        };
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public String getOriginalUrl() {
        return this.webView.getOriginalUrl();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public int getProgress() {
        return this.webView.getProgress();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        return false;
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public int getRendererRequestedPriority() {
        return 0;
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public float getScale() {
        return this.webView.getScale();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public WebSettings2 getSettings() {
        // A new SettingsWrapper is built on every call, so two calls return different wrapper
        // objects around whatever the view's getSettings returns.
        return new SettingsWrapper(this.webView.getSettings());
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public TextClassifier getTextClassifier() {
        return null;
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public String getTitle() {
        return this.webView.getTitle();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public String getUrl() {
        return this.webView.getUrl();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public View getWebView() {
        // Returns the CompatWebView itself, the only View this adapter owns.
        return this.webView;
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public WebChromeClient2 getWebChromeClient() {
        return this.webChromeClient;
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public WebViewClient2 getWebViewClient() {
        return this.webViewClient;
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void goBack() {
        this.webView.goBack();
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void loadUrl(String str) {
        this.webView.loadUrl(str);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setCertificate(SslCertificate sslCertificate) {
        this.webView.setCertificate(sslCertificate);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setDownloadListener(final DownloadListener2 downloadListener2) {
        // A wrapper is installed even when downloadListener2 is null; its null check then drops
        // every download event, so a null argument leaves a listener in place that ignores
        // downloads.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override // com.vivo.v5.webkit.DownloadListener
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (downloadListener2 != null) {
                    downloadListener2.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setEventInterceptor(EventInterceptor eventInterceptor) {
        this.webView.setEventInterceptor(eventInterceptor);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setFindListener(final WebViewInterface.FindListener findListener) {
        // On API levels below 16 the call does nothing, so no find results are reported there and
        // any listener set earlier stays in place.
        if (Build.VERSION.SDK_INT >= 16) {
            this.webView.setFindListener(new WebView.FindListener() {
                @Override // com.vivo.v5.webkit.WebView.FindListener
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    if (findListener != null) {
                        findListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }
                }
            });
        }
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        this.webView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setInitialScale(int scaleInPercent) {
        this.webView.setInitialScale(scaleInPercent);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setNetworkAvailable(boolean networkUp) {
        this.webView.setNetworkAvailable(networkUp);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setPictureListener(final WebViewInterface.PictureListener pictureListener) {
        // Each new picture is reported with the parent WebViewInterface of the v5 view in place of
        // the view itself. If the listener is null or the parent does not implement
        // WebViewInterface, the event is dropped.
        this.webView.setPictureListener(new WebView.PictureListener() {
            @Override // com.vivo.v5.webkit.WebView.PictureListener
            public void onNewPicture(WebView webView, Picture picture) {
                WebViewInterface findParentWebView;
                if (pictureListener != null && (findParentWebView = findParentWebView(webView)) != null) {
                    pictureListener.onNewPicture(findParentWebView, picture);
                }
            }
        });
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setVerticalScrollbarOverlay(boolean overlay) {
        this.webView.setVerticalScrollbarOverlay(overlay);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setWebChromeClient(WebChromeClient2 webChromeClient2) {
        DelegatingChromeClient delegatingChromeClient;
        // The field is assigned before wrapping so getWebChromeClient hands back the caller's
        // object. Passing null clears both the field and the view's chrome client.
        this.webChromeClient = webChromeClient2;
        CompatWebView compatWebView = this.webView;
        if (webChromeClient2 == null) {
            delegatingChromeClient = null;
        } else {
            delegatingChromeClient = new DelegatingChromeClient(webChromeClient2);
        }
        compatWebView.setWebChromeClient(delegatingChromeClient);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setWebViewClient(WebViewClient2 webViewClient2) {
        WebViewClientWrapper webViewClientWrapper;
        // Same pattern as setWebChromeClient: the raw client goes into the field and a
        // WebViewClientWrapper, or null, goes to the view.
        this.webViewClient = webViewClient2;
        CompatWebView compatWebView = this.webView;
        if (webViewClient2 == null) {
            webViewClientWrapper = null;
        } else {
            webViewClientWrapper = new WebViewClientWrapper(webViewClient2);
        }
        compatWebView.setWebViewClient(webViewClientWrapper);
    }

    @Override // com.vivo.ic.webkit.WebViewInterface
    public void setTextClassifier(TextClassifier textClassifier) {
    }

    /**
     * Looks one level up only: the direct parent must implement WebViewInterface, otherwise the
     * result is null and the picture event is dropped.
     */
    private WebViewInterface findParentWebView(WebView webView) {
        ViewParent parent = webView.getParent();
        if (parent instanceof WebViewInterface) {
            return (WebViewInterface) parent;
        }
        return null;
    }
}
