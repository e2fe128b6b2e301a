/*
 * Declares, without default bodies, the chrome callbacks the kernel's web view sends its host:
 * JavaScript dialogs, console messages, windows, progress, titles and icons, permissions, storage
 * quotas, custom views and file choosers, so an implementer must define each one.
 */
package com.vivo.v5.interfaces;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the browser-chrome callbacks the core calls.
 */
public interface IWebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }

    interface FileChooserParams {
        Intent createIntent();

        String[] getAcceptTypes();

        String getFilenameHint();

        int getMode();

        CharSequence getTitle();

        boolean isCaptureEnabled();
    }

    Bitmap getDefaultVideoPoster();
    View getVideoLoadingProgressView();
    void getVisitedHistory(ValueCallback<String[]> callback);
    void onCloseWindow(IWebView window);
    void onConsoleMessage(String message, int lineNumber, String sourceID);
    boolean onConsoleMessage(IConsoleMessage consoleMessage);
    boolean onCreateWindow(IWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
    void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, IWebStorage.QuotaUpdater updater);
    void onGeolocationPermissionsHidePrompt();
    void onGeolocationPermissionsShowPrompt(String origin, IGeolocationPermissions.Callback callback);
    void onHideCustomView();
    boolean onJsAlert(IWebView view, String msg, String msg2, IJsResult result);
    boolean onJsBeforeUnload(IWebView view, String msg, String msg2, IJsResult jsResult);
    boolean onJsConfirm(IWebView view, String msg, String msg2, IJsResult jsResult);
    boolean onJsPrompt(IWebView view, String msg, String msg2, String msg3, IJsPromptResult result);
    boolean onJsTimeout();
    void onPermissionRequest(IPermissionRequest request);
    void onPermissionRequestCanceled(IPermissionRequest request);
    void onProgressChanged(IWebView view, int newProgress);
    void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, IWebStorage.QuotaUpdater updater);
    void onReceivedIcon(IWebView view, Bitmap icon);
    void onReceivedTitle(IWebView view, String title);
    void onReceivedTouchIconUrl(IWebView view, String url, boolean precomposed);
    void onRequestFocus(IWebView view);
    void onShowCustomView(View view, IWebChromeClient.CustomViewCallback customViewCallback);
    boolean onShowFileChooser(IWebView webView, ValueCallback<Uri[]> filePathCallback, IWebChromeClient.FileChooserParams params);
    void setupAutoFill(Message msg);
    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);

}
