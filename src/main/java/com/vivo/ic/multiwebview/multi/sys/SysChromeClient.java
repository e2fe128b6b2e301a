/*
 * Adapts Android's WebChromeClient callbacks to a WebChromeClient2 delegate. Each override first
 * checks the delegate; with none, it runs the WebChromeClient default through super. Callbacks
 * that carry a WebView also need that view's direct parent to implement WebViewInterface, and they
 * pass that parent to the delegate in place of the view; when the parent does not qualify, super
 * runs instead. System objects the delegate answers through, such as JsResult, geolocation and
 * custom view callbacks, permission requests and file chooser parameters, are wrapped in anonymous
 * ic.webkit types that hold the original and relay each answer back to it.
 */
package com.vivo.ic.multiwebview.multi.sys;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.vivo.ic.webkit.ConsoleMessage2;
import com.vivo.ic.webkit.GeolocationCallback;
import com.vivo.ic.webkit.JsPromptResult2;
import com.vivo.ic.webkit.JsResult2;
import com.vivo.ic.webkit.PermissionRequest2;
import com.vivo.ic.webkit.WebChromeClient2;
import com.vivo.ic.webkit.WebViewInterface;

/**
 * WebChromeClient2->WebChromeClient
 * 第一个参数将webview转为接口类型
 */
public class SysChromeClient extends WebChromeClient {

    /**
     * Target of every callback. It may be null, in which case each override behaves like a plain
     * WebChromeClient.
     */
    WebChromeClient2 delegate;

    public SysChromeClient(WebChromeClient2 delegate){
        this.delegate = delegate;
    }
    /**
     * Older console callback without a level: forwarded as onAddMessageToConsole with message,
     * line number and source in that order.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if(delegate != null){
            delegate.onAddMessageToConsole(message,lineNumber,sourceID);
        }else {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if(delegate != null){
            // LOG is the starting value so the variable is definitely assigned before use. The
            // switch then maps each of the five system levels to the level of the same name, e.g.
            // WARNING becomes ConsoleMessage2.MessageLevel.WARNING.
            ConsoleMessage2.MessageLevel messageLevel = ConsoleMessage2.MessageLevel.LOG;
            switch (consoleMessage.messageLevel()){
                case ERROR:
                    messageLevel = ConsoleMessage2.MessageLevel.ERROR;
                    break;
                case LOG:
                    messageLevel = ConsoleMessage2.MessageLevel.LOG;
                    break;
                case TIP:
                    messageLevel = ConsoleMessage2.MessageLevel.TIP;
                    break;
                case DEBUG:
                    messageLevel = ConsoleMessage2.MessageLevel.DEBUG;
                    break;
                case WARNING:
                    messageLevel = ConsoleMessage2.MessageLevel.WARNING;
                    break;
            }
            // ConsoleMessage2 takes the source id before the line number, the reverse of the order
            // in onConsoleMessage(String, int, String). The delegate's boolean becomes the return
            // value.
            ConsoleMessage2 consoleMessage2 = new ConsoleMessage2(consoleMessage.message(),consoleMessage.sourceId(),
                    consoleMessage.lineNumber(), messageLevel);
            return delegate.onConsoleMessage(consoleMessage2);
        }else{
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Checks only the direct parent. Any other parent, or none, gives null, which makes each
     * caller fall back to super.
     */
    private WebViewInterface findParentWebView(WebView webView){
        ViewParent parent = webView.getParent();
        if (parent instanceof WebViewInterface) {
            return (WebViewInterface) parent;
        }
        return null;
    }
    @Override
    public void onCloseWindow(WebView webView) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                delegate.onCloseWindow(parentWebView);
                // Returning here keeps super from also running once the delegate has handled the
                // close.
                return;
            }
        }
        super.onCloseWindow(webView);
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean dialog, boolean userGesture, Message resultMsg) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null){
                // The delegate's boolean is the answer to the system, and resultMsg is handed over
                // unchanged.
                return delegate.onCreateWindow(parentWebView,dialog,userGesture,resultMsg);
            }
        }
        return super.onCreateWindow(webView, dialog, userGesture, resultMsg);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if(delegate != null){
            return delegate.getDefaultVideoPoster();
        }else{
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if(delegate != null){
            return delegate.getVideoLoadingProgressView();
        }else{
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        if(delegate != null){
            // The system ValueCallback is passed through as is, without conversion.
            delegate.getVisitedHistory(valueCallback);
        }else{
            super.getVisitedHistory(valueCallback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if(delegate != null){
            delegate.onGeolocationPermissionsHidePrompt();
        }else{
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
        if(delegate != null){
            // Wraps the system callback so the delegate's invoke(s, b, b1) is relayed with the
            // same arguments; with a null callback the answer is dropped.
            GeolocationCallback geolocationCallback = new GeolocationCallback() {
                @Override
                public void invoke(String s, boolean b, boolean b1) {
                    if(callback != null){
                        callback.invoke(s,b,b1);
                    }
                }
            };
            delegate.onGeolocationPermissionsShowPrompt(s, geolocationCallback);
        }else{
            super.onGeolocationPermissionsShowPrompt(s, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if(delegate != null){
            delegate.onHideCustomView();
        }else{
            super.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
        if(delegate != null){
            // The delegate's answer on the JsResult2 is handed on to the system result.
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                JsResult2 jsResult2 = toJsResult2(jsResult);
                return delegate.onJsAlert(parentWebView,s,s1, jsResult2);
            }
        }
        // Reached when there is no delegate or the parent is not a WebViewInterface; the default
        // WebChromeClient behavior then applies.
        return super.onJsAlert(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                JsResult2 jsResult2 = toJsResult2(jsResult);
                return delegate.onJsBeforeUnload(parentWebView,s,s1, jsResult2);
            }
        }
        return super.onJsBeforeUnload(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                JsResult2 jsResult2 = toJsResult2(jsResult);
                return delegate.onJsConfirm(parentWebView,s,s1, jsResult2);
            }
        }
        return super.onJsConfirm(webView, s, s1, jsResult);
    }

    /**
     * Hands the delegate's confirm or cancel on to the system result.
     */
    private static JsResult2 toJsResult2(JsResult jsResult) {
        return new JsResult2(){
            @Override
            public void cancel() {
                jsResult.cancel();
            }

            @Override
            public void confirm() {
                jsResult.confirm();
            }
        };
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                // As with the alerts, the answer is handed on to jsPromptResult.
                JsPromptResult2 jsPromptResult2 = new JsPromptResult2() {
                    @Override
                    public void cancel() {
                        jsPromptResult.cancel();
                    }

                    @Override
                    public void confirm() {
                        jsPromptResult.confirm();
                    }

                    @Override
                    public void confirm(String result) {
                        // Text given here becomes the prompt's result, while confirm() without an
                        // argument is relayed separately.
                        jsPromptResult.confirm(result);
                    }
                };
                return delegate.onJsPrompt(parentWebView,s,s1,s2, jsPromptResult2);
            }
        }
        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    @Override
    public boolean onJsTimeout() {
        if(delegate != null){
            // This callback has no WebView argument, so no parent lookup is needed and the
            // delegate's answer is returned directly.
            return delegate.onJsTimeout();
        }
        return super.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        if(delegate != null){
            // PermissionRequest2 exposes only deny here. The API-level check keeps
            // PermissionRequest.deny from being called below LOLLIPOP, where that class is not
            // available.
            PermissionRequest2 permissionRequest2 = new PermissionRequest2() {
                @Override
                public void deny() {
                    if(permissionRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        permissionRequest.deny();
                    }
                }
            };
            delegate.onPermissionRequest(permissionRequest2);
        }else{
            super.onPermissionRequest(permissionRequest);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        if(delegate != null){
            // Same deny-only wrapper as in onPermissionRequest, built around the request being
            // cancelled.
            PermissionRequest2 permissionRequest2 = new PermissionRequest2() {
                @Override
                public void deny() {
                    if(permissionRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        permissionRequest.deny();
                    }
                }
            };
            delegate.onPermissionRequestCanceled(permissionRequest2);
        }else{
            super.onPermissionRequestCanceled(permissionRequest);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                // The progress value i is forwarded unchanged, and the return then skips super.
                delegate.onProgressChanged(parentWebView,i);
                return;
            }
        }
        super.onProgressChanged(webView, i);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                delegate.onReceivedIcon(parentWebView,bitmap);
                return;
            }
        }
        super.onReceivedIcon(webView, bitmap);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Same parent lookup and fallback as onProgressChanged; the title string is passed through
        // as given.
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                delegate.onReceivedTitle(parentWebView,title);
                return;
            }
        }
        super.onReceivedTitle(webView, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String s, boolean b) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                delegate.onReceivedTouchIconUrl(parentWebView,s,b);
                return;
            }
        }
        super.onReceivedTouchIconUrl(webView, s, b);
    }

    @Override
    public void onRequestFocus(WebView webView) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                delegate.onRequestFocus(parentWebView);
                return;
            }
        }
        super.onRequestFocus(webView);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        if(delegate != null){
            // The wrapper relays onCustomViewHidden to the system callback and ignores a null one,
            // so the delegate can end the custom view through it.
            WebChromeClient2.CustomViewCallback customViewCallback1 = new WebChromeClient2.CustomViewCallback(){
                @Override
                public void onCustomViewHidden() {
                    if(customViewCallback != null){
                        customViewCallback.onCustomViewHidden();
                    }
                }
            };
            delegate.onShowCustomView(view,customViewCallback1);
        }else{
            super.onShowCustomView(view, customViewCallback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        if(delegate != null){
            WebViewInterface parentWebView = findParentWebView(webView);
            if(parentWebView != null ){
                // Each getter reads fileChooserParams at call time. If it is null or the API level
                // is below LOLLIPOP, defaults are returned instead: false for capture, 0 for the
                // mode and an empty array for the accept types.
                WebChromeClient2.FileChooserParams fileChooserParams1 = new WebChromeClient2.FileChooserParams() {

                    @Override
                    public boolean isCaptureEnabled() {
                        if(fileChooserParams != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            return fileChooserParams.isCaptureEnabled();
                        }else{
                            return false;
                        }
                    }

                    @Override
                    public int getMode() {
                        if(fileChooserParams != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            return fileChooserParams.getMode();
                        }else{
                            return 0;
                        }
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        if(fileChooserParams != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            return fileChooserParams.getAcceptTypes();
                        }else{
                            return new String[0];
                        }
                    }

                };
                // valueCallback is handed over in its system form, ValueCallback of Uri[], so the
                // delegate answers it directly.
                return delegate.onShowFileChooser(parentWebView,valueCallback,fileChooserParams1);
            }
        }
        return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
    }

    @Override
    public void onShowCustomView(View view, int i, CustomViewCallback customViewCallback) {
        if(delegate != null){
            WebChromeClient2.CustomViewCallback customViewCallback1 = new WebChromeClient2.CustomViewCallback(){
                @Override
                public void onCustomViewHidden() {
                    if(customViewCallback != null){
                        customViewCallback.onCustomViewHidden();
                    }
                }
            };
            // The overload with an orientation i goes to onShowCustomViewWithOrientation, with the
            // same callback wrapping as the two-argument form.
            delegate.onShowCustomViewWithOrientation(view,i,customViewCallback1);
        }else{
            super.onShowCustomView(view, i, customViewCallback);
        }
    }
}
