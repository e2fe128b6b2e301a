package com.vivo.v5.interfaces;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.view.ViewGroup;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the core's web view.
 */
public interface IWebView {
    interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    interface PictureListener {
        void onNewPicture(IWebView view, Picture picture);
    }

    interface HitTestResult {
        int getType();

        String getExtra();
    }

    interface WebViewTransport {
        IWebView getWebView();

        void setWebView(IWebView webView);
    }

    boolean canGoBack();
    IWebBackForwardList copyBackForwardList();
    void destroy();
    SslCertificate getCertificate();
    int getContentHeight();
    Bitmap getFavicon();
    HitTestResult getHitTestResult();
    String getOriginalUrl();
    int getProgress();
    float getScale();
    IWebSettings getSettings();
    String getTitle();
    String getUrl();
    ViewGroup getWebView();
    void goBack();
    void loadUrl(String url);
    void setCertificate(SslCertificate certificate);
    void setDownloadListener(IDownloadListener listener);
    void setFindListener(FindListener listener);
    void setHorizontalScrollbarOverlay(boolean overlay);
    void setInitialScale(int scaleInPercent);
    void setNetworkAvailable(boolean networkUp);
    void setPictureListener(PictureListener listener);
    void setVerticalScrollbarOverlay(boolean overlay);
    void setWebChromeClient(IWebChromeClient client);
    void setWebViewClient(IWebViewClient client);
}
