/*
 * Engine-neutral contract for a web view. It covers navigation and loading, scroll metrics, page
 * state such as title, URL, progress, favicon and certificate, renderer priority, and the
 * attaching of clients and listeners. getWebView exposes the underlying Android View, which
 * WebCookieManager checks and casts to a concrete WebView class. getSettings, getWebViewClient and
 * getWebChromeClient link it to WebSettings2, WebViewClient2 and WebChromeClient2.
 */
package com.vivo.ic.webkit;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.view.View;
import android.view.textclassifier.TextClassifier;

public interface WebViewInterface
{
    boolean canGoBack();
    
    int computeHorizontalScrollOffset();
    
    int computeHorizontalScrollRange();
    
    int computeVerticalScrollExtent();
    
    int computeVerticalScrollOffset();
    
    int computeVerticalScrollRange();
    
    /**
     * Returns a list from which only the current HistoryItem can be read.
     */
    WebBackForwardList2 copyBackForwardList();
    
    void destroy();
    
    SslCertificate getCertificate();
    
    int getContentHeight();
    
    Bitmap getFavicon();
    
    HitTestResult getHitTestResult();
    
    String getOriginalUrl();
    
    int getProgress();
    
    boolean getRendererPriorityWaivedWhenNotVisible();
    
    int getRendererRequestedPriority();
    
    float getScale();
    
    WebSettings2 getSettings();
    
    TextClassifier getTextClassifier();
    
    String getTitle();
    
    String getUrl();
    
    WebChromeClient2 getWebChromeClient();
    
    /**
     * Can be either engine's WebView or null, so callers check its type before casting, as
     * WebCookieManager does.
     */
    View getWebView();
    
    WebViewClient2 getWebViewClient();
    
    void goBack();
    
    void loadUrl(final String p0);
    
    void setCertificate(final SslCertificate p0);
    
    void setDownloadListener(final DownloadListener2 p0);
    
    /**
     * Attaches an EventInterceptor, which carries its own parent link for chaining.
     */
    void setEventInterceptor(final EventInterceptor p0);
    
    void setFindListener(final FindListener p0);
    
    void setHorizontalScrollbarOverlay(final boolean p0);
    
    void setInitialScale(final int p0);
    
    void setNetworkAvailable(final boolean p0);
    
    void setPictureListener(final PictureListener p0);
    
    void setTextClassifier(final TextClassifier p0);
    
    void setVerticalScrollbarOverlay(final boolean p0);
    
    void setWebChromeClient(final WebChromeClient2 p0);
    
    void setWebViewClient(final WebViewClient2 p0);
    
    public interface FindListener
    {
        void onFindResultReceived(final int p0, final int p1, final boolean p2);
    }
    
    public interface HitTestResult
    {
    }
    
    public interface PictureListener
    {
        /**
         * Receives the WebViewInterface along with the new Picture, so a single listener can serve
         * several views.
         */
        void onNewPicture(final WebViewInterface p0, final Picture p1);
    }
}
