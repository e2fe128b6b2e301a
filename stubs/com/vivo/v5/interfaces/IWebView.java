package com.vivo.v5.interfaces;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import com.vivo.v5.interfaces.extension.IExtension;
import java.io.File;
import java.util.Map;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the core's web view, as the V5 WebView hands its calls on to it.
 */
public interface IWebView {
    interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    interface PictureListener {
        void onNewPicture(IWebView view, Picture picture);
    }

    /**
     * Where a long press landed, for block (ad) picking.
     */
    interface HitTestResultForBlock {
        float getPageScale();

        int getViewX();

        int getViewY();

        boolean hasBackgroundImage();

        void setBackgroundImage(boolean hasImage);

        void setPageScale(float pageScale);

        void setViewX(int viewX);

        void setViewY(int viewY);
    }

    interface HitTestResult {
        String getAllPictureModeUrls();

        String getExtra();

        HitTestResultForBlock getHitTestResultForBlock();

        String getImageAnchorUrlExtra();

        String getLinkUrl();

        int getType();

        boolean isPictureModeImage();

        void setAllPictureModeUrls(String allUrls);

        void setExtra(String extra);

        void setImageAnchorUrlExtra(String imageUrl);

        void setIsPictureModeImage(boolean b);

        void setLinkUrl(String linkUrl);

        void setType(int type);
    }

    interface WebViewTransport {
        IWebView getWebView();

        void setWebView(IWebView webView);
    }

    void addJavascriptInterface(Object obj, String interfaceName);

    boolean canGoBack();

    boolean canGoBackOrForward(int steps);

    boolean canGoForward();

    boolean canScrollHorizontallySelf(int direction);

    boolean canScrollVerticallySelf(int direction);

    boolean canZoomIn();

    boolean canZoomOut();

    Picture capturePicture();

    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void clearHistory();

    void clearMatches();

    void clearSslPreferences();

    void clearView();

    IWebBackForwardList copyBackForwardList();

    void debugDump();

    void destroy();

    void documentHasImages(Message response);

    void emulateShiftHeld();

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    IExtension getExtension();

    int findAll(String find);

    void findAllAsync(String find);

    void findNext(boolean forward);

    void flingScroll(int vx, int vy);

    void freeMemory();

    SslCertificate getCertificate();

    int getContentHeight();

    int getContentWidth();

    Bitmap getFavicon();

    HitTestResult getHitTestResult();

    String[] getHttpAuthUsernamePassword(String host, String realm);

    String getOriginalUrl();

    int getProgress();

    float getScale();

    IWebSettings getSettings();

    String getTitle();

    String getTouchIconUrl();

    String getUrl();

    int getVisibleTitleHeight();

    ViewGroup getWebView();

    View getZoomControls();

    void goBack();

    void goBackOrForward(int steps);

    void goForward();

    void invokeZoomPicker();

    boolean isPaused();

    boolean isPrivateBrowsingEnabled();

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void onPause();

    void onResume();

    boolean overlayHorizontalScrollbar();

    boolean overlayVerticalScrollbar();

    boolean pageDown(boolean bottom);

    boolean pageUp(boolean top);

    void pauseTimers();

    void postUrl(String url, byte[] postData);

    void reload();

    void removeJavascriptInterface(String interfaceName);

    void requestFocusNodeHref(Message hrefMsg);

    void requestImageRef(Message msg);

    boolean restorePicture(Bundle b, File src);

    IWebBackForwardList restoreState(Bundle inState);

    void resumeTimers();

    void savePassword(String host, String username, String password);

    boolean savePicture(Bundle b, File dest);

    IWebBackForwardList saveState(Bundle outState);

    void saveWebArchive(String filename);

    void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);

    void setCertificate(SslCertificate certificate);

    void setDownloadListener(IDownloadListener listener);

    void setFindListener(FindListener listener);

    void setHorizontalScrollbarOverlay(boolean overlay);

    void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

    void setInitialScale(int scaleInPercent);

    void setMapTrackballToArrowKeys(boolean setMap);

    void setNetworkAvailable(boolean networkUp);

    void setPictureListener(PictureListener pictureListener);

    void setVerticalScrollbarOverlay(boolean overlay);

    void setWebChromeClient(IWebChromeClient chromeClient);

    void setWebViewClient(IWebViewClient client);

    boolean showFindDialog(String text, boolean showIme);

    void stopLoading();

    void zoomBy(float zoomFactor);

    boolean zoomIn();

    boolean zoomOut();

    void loadUrl(String url);
}
