/*
 * Base class of browser-chrome callbacks that an app extends and passes to
 * WebView.setWebChromeClient, where it is wrapped before it reaches the core. Each default does
 * one of three things: it does nothing, it returns false so the event counts as not handled, or it
 * answers the core at once. The immediate answers keep the current storage quota, deny permission
 * requests and return true on a script timeout. Callback objects handed in are never invoked by
 * the defaults, so nothing is sent back through them unless an override does it. This covers the
 * custom view callback, the file path callback, the geolocation callback and the visited-history
 * callback.
 */
package com.vivo.v5.webkit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * Browser-chrome callbacks of a V5 WebView (dialogs, progress, title, windows, file choosing).
 * The defaults do what the platform's WebChromeClient does: nothing, and false where a callback
 * asks whether the client handled it.
 */
public class WebChromeClient {
    /**
     * Called to leave the full-screen custom view.
     */
    public interface CustomViewCallback {
        void onCustomViewHidden();
    }

    /**
     * What a page's file input asks for.
     */
    public abstract static class FileChooserParams {
        public abstract Intent createIntent();

        public abstract String[] getAcceptTypes();

        public abstract String getFilenameHint();

        public abstract int getMode();

        public abstract CharSequence getTitle();

        public abstract boolean isCaptureEnabled();
    }

    public Bitmap getDefaultVideoPoster() {
        // Null, so no poster image is supplied for a video.
        return null;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * The callback is never invoked here, so no visited URLs are returned.
     */
    public void getVisitedHistory(ValueCallback<String[]> callback) {
    }

    public void onCloseWindow(WebView window) {
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }

    /**
     * This does not call the three-argument overload, so each overload must be overridden on its
     * own.
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * Returns false and never sends resultMsg, so no new window is made for the page.
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                        long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Answers with the quota the database already has, so it gets no more room; quotaUpdater
        // is dereferenced and must not be null.
        quotaUpdater.updateQuota(quota);
    }

    public void onGeolocationPermissionsHidePrompt() {
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    public void onHideCustomView() {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onJsTimeout() {
        // Returns true, while the other script callbacks here default to false.
        return true;
    }

    public void onPermissionRequest(PermissionRequest request) {
        // Every request is denied unless this is overridden.
        request.deny();
    }

    public void onPermissionRequestCanceled(PermissionRequest request) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Keeps the current quota, as onExceededDatabaseQuota does; quotaUpdater must not be null.
        quotaUpdater.updateQuota(quota);
    }

    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
    }

    public void onRequestFocus(WebView view) {
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    /**
     * False: the client shows no chooser, so the page's file input gets nothing.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    public void setupAutoFill(Message msg) {
    }
}
