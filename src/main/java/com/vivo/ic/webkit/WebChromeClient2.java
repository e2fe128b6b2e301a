/*
 * Gives default answers to browser-chrome callbacks of a WebViewInterface: JavaScript dialogs,
 * window creation and closing, permissions, custom views, file choosing, icons, titles and focus.
 * Most defaults are empty or return false or null. Permission requests are denied outright, and
 * onJsTimeout returns true. The nested FileChooserParams describes what a file chooser must
 * honour, and CustomViewCallback lets a custom view report that it has been hidden.
 */
package com.vivo.ic.webkit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

public class WebChromeClient2
{
    public void onPermissionRequest(final PermissionRequest2 permissionRequest2) {
        // Every permission request is denied unless a subclass overrides this, and the matching
        // onPermissionRequestCanceled does nothing by default.
        permissionRequest2.deny();
    }
    
    public Bitmap getDefaultVideoPoster() {
        return null;
    }
    
    public View getVideoLoadingProgressView() {
        return null;
    }
    
    public void getVisitedHistory(final ValueCallback<String[]> valueCallback) {
    }
    
    /**
     * Takes a String[] callback, unlike onShowFileChooser, which reports chosen files as Uri[].
     */
    public void openFileChooser(final ValueCallback<String[]> valueCallback) {
    }
    
    public void onCloseWindow(final WebViewInterface webViewInterface) {
    }
    
    public void onAddMessageToConsole(final String s, final int n, final String s2) {
    }
    
    public boolean onConsoleMessage(final ConsoleMessage2 consoleMessage2) {
        throw null;
    }
    
    public boolean onCreateWindow(final WebViewInterface webViewInterface, final boolean b, final boolean b2, final Message message) {
        // False reports that no window was created, and the Message argument goes unused here.
        return false;
    }
    
    public void onHideCustomView() {
    }
    
    public void onGeolocationPermissionsShowPrompt(final String s, final GeolocationCallback geolocationCallback) {
        throw null;
    }
    
    public void onGeolocationPermissionsHidePrompt() {
    }
    
    public boolean onJsAlert(final WebViewInterface webViewInterface, final String s, final String s2, final JsResult2 jsResult) {
        // Returning false from the onJs dialog methods leaves the JsResult2 untouched here and
        // reports the dialog as not handled by this client.
        return false;
    }
    
    public boolean onJsConfirm(final WebViewInterface webViewInterface, final String s, final String s2, final JsResult2 jsResult) {
        return false;
    }
    
    public boolean onJsBeforeUnload(final WebViewInterface webViewInterface, final String s, final String s2, final JsResult2 jsResult) {
        return false;
    }
    
    public boolean onJsPrompt(final WebViewInterface webViewInterface, final String s, final String s2, final String s3, final JsPromptResult2 jsPromptResult2) {
        // The prompt variant receives a JsPromptResult2, so an override can hand back entered text
        // through confirm(String).
        return false;
    }
    
    public boolean onJsTimeout() {
        // Unlike the dialog callbacks, which default to false, this default is true.
        return true;
    }
    
    public void onPermissionRequestCanceled(final PermissionRequest2 permissionRequest2) {
    }
    
    public void onProgressChanged(final WebViewInterface webViewInterface, final int n) {
        throw null;
    }
    
    public void onReceivedIcon(final WebViewInterface webViewInterface, final Bitmap bitmap) {
    }
    
    public void onReceivedTitle(final WebViewInterface webViewInterface, final String s) {
    }
    
    public void onReceivedTouchIconUrl(final WebViewInterface webViewInterface, final String s, final boolean b) {
    }
    
    public void onRequestFocus(final WebViewInterface webViewInterface) {
    }
    
    /**
     * The orientation int arrives alongside the view and callback, and the empty default ignores
     * all three.
     */
    public void onShowCustomViewWithOrientation(final View view, final int n, final CustomViewCallback customViewCallback) {
    }
    
    public void onShowCustomView(final View view, final CustomViewCallback customViewCallback) {
    }
    
    public boolean onShowFileChooser(final WebViewInterface webViewInterface, final ValueCallback<Uri[]> valueCallback, final FileChooserParams val) {
        throw null;
    }
    
    /**
     * Abstract, so whoever calls onShowFileChooser supplies a concrete instance with the accept
     * types, mode and capture flag.
     */
    public abstract static class FileChooserParams
    {
        public abstract String[] getAcceptTypes();
        
        public abstract int getMode();
        
        public abstract boolean isCaptureEnabled();
    }
    
    /**
     * Lets the code showing a custom view report that the view has been hidden.
     */
    public interface CustomViewCallback
    {
        void onCustomViewHidden();
    }
}
