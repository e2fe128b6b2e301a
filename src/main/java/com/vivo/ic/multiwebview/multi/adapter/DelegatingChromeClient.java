/*
 * Wraps a WebChromeClient2 so it can be installed on the engine's own web view. Each engine
 * callback is converted to its WebChromeClient2 form and forwarded to the delegate. For callbacks
 * that carry an engine view, findWindow first maps that view to its WebViewInterface wrapper, the
 * view's direct parent. If there is no delegate, or the parent is not such a wrapper, the base
 * class handles the call. Result, callback and parameter objects are wrapped in small adapters
 * that pass the delegate's answers back to the engine's originals.
 */
package com.vivo.ic.multiwebview.multi.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.vivo.ic.webkit.ConsoleMessage2;
import com.vivo.ic.webkit.GeolocationCallback;
import com.vivo.ic.webkit.JsPromptResult2;
import com.vivo.ic.webkit.JsResult2;
import com.vivo.ic.webkit.PermissionRequest2;
import com.vivo.ic.webkit.WebChromeClient2;
import com.vivo.ic.webkit.WebViewInterface;
import com.vivo.v5.webkit.ConsoleMessage;

public class DelegatingChromeClient extends com.vivo.v5.webkit.WebChromeClient {

    /**
     * When null, every callback goes to the base class. The field is package-private, so code in
     * this package can replace it.
     */
    WebChromeClient2 delegate;

    public DelegatingChromeClient(WebChromeClient2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Only works when the engine view sits directly inside a WebViewInterface container. Any other
     * parent, or none, yields null, and the caller falls back to the base class.
     */
    private WebViewInterface findWindow(com.vivo.v5.webkit.WebView view) {
        android.view.ViewParent parent = view.getParent();
        if (parent instanceof WebViewInterface) {
            return (WebViewInterface) parent;
        }

        return null;
    }

    /**
     * This callback has no view argument, so only whether a delegate exists decides who answers;
     * the delegate's poster replaces the base class's.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        if (delegate != null) {
            return delegate.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    /**
     * Forwarded as is; the delegate's loading view replaces the base class's.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (delegate != null) {
            return delegate.getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * The engine's callback goes to the delegate unchanged, so the delegate delivers the history
     * itself.
     */
    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        if (delegate != null) {
            delegate.getVisitedHistory(callback);
        } else {
            super.getVisitedHistory(callback);
        }
    }

    /**
     * Returns after the delegate so the base class is not also called. Without a wrapper view, the
     * call falls through to the base class.
     */
    @Override
    public void onCloseWindow(com.vivo.v5.webkit.WebView window) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                delegate.onCloseWindow(view);
                return;
            }
        }

        super.onCloseWindow(window);
    }

    /**
     * Older three-argument console callback, forwarded under the delegate's onAddMessageToConsole
     * name.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        if (delegate != null) {
            delegate.onAddMessageToConsole(message, lineNumber, sourceId);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceId);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (delegate != null) {
            String message = consoleMessage.message();
            String sourceId = consoleMessage.sourceId();
            int lineNumber = consoleMessage.lineNumber();
            ConsoleMessage2.MessageLevel messageLevel = ConsoleMessage2.MessageLevel.LOG;
            switch (consoleMessage.messageLevel()) {
                case ERROR:
                    messageLevel = ConsoleMessage2.MessageLevel.ERROR;
                    break;
                case WARNING:
                    messageLevel = ConsoleMessage2.MessageLevel.WARNING;
                    break;
                case DEBUG:
                    messageLevel = ConsoleMessage2.MessageLevel.DEBUG;
                    break;
                case TIP:
                    messageLevel = ConsoleMessage2.MessageLevel.TIP;
            }

            ConsoleMessage2 message2 = new ConsoleMessage2(message, sourceId, lineNumber, messageLevel);
            return delegate.onConsoleMessage(message2);
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * The delegate gets the wrapper of the opening view and the engine's resultMsg unchanged. Its
     * return value goes straight back to the engine.
     */
    @Override
    public boolean onCreateWindow(com.vivo.v5.webkit.WebView window, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        }

        return super.onCreateWindow(window, isDialog, isUserGesture, resultMsg);
    }

    /**
     * No view argument here, so the presence of a delegate alone decides the target.
     */
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (delegate != null) {
            delegate.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    /**
     * The delegate's answer reaches the engine through a GeolocationCallback adapter. That adapter
     * drops the answer when the engine supplied a null callback.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, com.vivo.v5.webkit.GeolocationPermissions.Callback callback) {
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, new GeolocationCallback() {
                @Override
                public void invoke(String s, boolean b, boolean b1) {
                    if (callback != null) {
                        callback.invoke(s, b, b1);
                    }
                }
            });
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Pairs with onShowCustomView below; both go to the delegate whenever one exists.
     */
    @Override
    public void onHideCustomView() {
        if (delegate != null) {
            delegate.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    /**
     * The delegate gets an adapter from toJsResult2, so its confirm or cancel completes the
     * engine's dialog. Its return value goes back to the engine as is.
     */
    @Override
    public boolean onJsAlert(com.vivo.v5.webkit.WebView window, String url, String message, final com.vivo.v5.webkit.JsResult result) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                JsResult2 result2 = toJsResult2(result);

                return delegate.onJsAlert(view, url, message, result2);
            }
        }

        return super.onJsAlert(window, url, message, result);
    }

    /**
     * Same handling as onJsAlert, for the dialog shown before a page unloads.
     */
    @Override
    public boolean onJsBeforeUnload(com.vivo.v5.webkit.WebView window, String url, String message, final com.vivo.v5.webkit.JsResult result) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                JsResult2 result2 = toJsResult2(result);

                return delegate.onJsBeforeUnload(view, url, message, result2);
            }
        }

        return super.onJsBeforeUnload(window, url, message, result);
    }

    /**
     * Same handling as onJsAlert; the delegate's confirm or cancel becomes the engine's answer.
     */
    @Override
    public boolean onJsConfirm(com.vivo.v5.webkit.WebView window, String url, String message, final com.vivo.v5.webkit.JsResult result) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                JsResult2 result2 = toJsResult2(result);

                return delegate.onJsConfirm(view, url, message, result2);
            }
        }

        return super.onJsConfirm(window, url, message, result);
    }

    /**
     * Hands the delegate's confirm or cancel on to the V5 core's result.
     */
    private static JsResult2 toJsResult2(final com.vivo.v5.webkit.JsResult result) {
        return new JsResult2() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        };
    }

    /**
     * Same pattern as the other dialogs, plus a confirm(String) that passes the entered text back
     * to the engine.
     */
    @Override
    public boolean onJsPrompt(com.vivo.v5.webkit.WebView window, String url, String message, String defaultValue, final com.vivo.v5.webkit.JsPromptResult result) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                JsPromptResult2 result2 = new JsPromptResult2() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }

                    @Override
                    public void confirm(String text) {
                        result.confirm(text);
                    }
                };

                return delegate.onJsPrompt(view, url, message, defaultValue, result2);
            }
        }

        return super.onJsPrompt(window, url, message, defaultValue, result);
    }

    /**
     * No view argument, so only the delegate's presence decides who answers.
     */
    @Override
    public boolean onJsTimeout() {
        if (delegate != null) {
            return delegate.onJsTimeout();
        } else {
            return super.onJsTimeout();
        }
    }

    /**
     * The delegate receives an adapter that implements only deny. It passes deny on for a non-null
     * request on API 21 and later, and ignores it otherwise.
     */
    @Override
    public void onPermissionRequest(final com.vivo.v5.webkit.PermissionRequest request) {
        if (delegate != null) {
            delegate.onPermissionRequest(new PermissionRequest2() {
                @Override
                public void deny() {
                    if (request != null && Build.VERSION.SDK_INT >= 21) {
                        request.deny();
                    }
                }
            });
        } else {
            super.onPermissionRequest(request);
        }
    }

    /**
     * A cancelled request reaches the delegate in the same deny-only adapter used for a new
     * request.
     */
    @Override
    public void onPermissionRequestCanceled(final com.vivo.v5.webkit.PermissionRequest request) {
        if (delegate != null) {
            delegate.onPermissionRequestCanceled(new PermissionRequest2() {
                @Override
                public void deny() {
                    if (request != null && Build.VERSION.SDK_INT >= 21) {
                        request.deny();
                    }
                }
            });
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    /**
     * Progress, icon, title, touch-icon and focus callbacks all follow one rule: with a delegate
     * and a wrapper view, the delegate alone handles the call; otherwise the base class does.
     */
    @Override
    public void onProgressChanged(com.vivo.v5.webkit.WebView window, int progress) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                delegate.onProgressChanged(view, progress);
                return;
            }
        }

        super.onProgressChanged(window, progress);
    }

    @Override
    public void onReceivedIcon(com.vivo.v5.webkit.WebView window, Bitmap icon) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                delegate.onReceivedIcon(view, icon);
                return;
            }
        }

        super.onReceivedIcon(window, icon);
    }

    @Override
    public void onReceivedTitle(com.vivo.v5.webkit.WebView window, String title) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                delegate.onReceivedTitle(view, title);
                return;
            }
        }

        super.onReceivedTitle(window, title);
    }

    @Override
    public void onReceivedTouchIconUrl(com.vivo.v5.webkit.WebView window, String url, boolean precomposed) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                delegate.onReceivedTouchIconUrl(view, url, precomposed);
                return;
            }
        }

        super.onReceivedTouchIconUrl(window, url, precomposed);
    }

    @Override
    public void onRequestFocus(com.vivo.v5.webkit.WebView window) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                delegate.onRequestFocus(view);
                return;
            }
        }

        super.onRequestFocus(window);
    }

    /**
     * The custom view passes through unchanged. The hide callback is wrapped, and the wrapper does
     * nothing when the engine gave no callback.
     */
    @Override
    public void onShowCustomView(View customView, final com.vivo.v5.webkit.WebChromeClient.CustomViewCallback callback) {
        if (delegate != null) {
            delegate.onShowCustomView(customView, new WebChromeClient2.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    if (callback != null) {
                        callback.onCustomViewHidden();
                    }
                }
            });

        } else {
            super.onShowCustomView(customView, callback);
        }
    }

    /**
     * The delegate gets the engine's filePathCallback unchanged, plus a parameter view that reads
     * the engine's chooser options. Without those options, or below API 21, it reports no accept
     * types, mode 0 and capture off.
     */
    @Override
    public boolean onShowFileChooser(com.vivo.v5.webkit.WebView window, ValueCallback<Uri[]> filePathCallback, final com.vivo.v5.webkit.WebChromeClient.FileChooserParams chooserParams) {
        if (delegate != null) {
            WebViewInterface view = findWindow(window);
            if (view != null) {
                WebChromeClient2.FileChooserParams params = new WebChromeClient2.FileChooserParams() {
                    @Override
                    public String[] getAcceptTypes() {
                        if (chooserParams != null && Build.VERSION.SDK_INT >= 21) {
                            return chooserParams.getAcceptTypes();
                        }

                        return new String[0];
                    }

                    @Override
                    public int getMode() {
                        if (chooserParams != null && Build.VERSION.SDK_INT >= 21) {
                            return chooserParams.getMode();
                        }

                        return 0;
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        if (chooserParams != null && Build.VERSION.SDK_INT >= 21) {
                            return chooserParams.isCaptureEnabled();
                        }

                        return false;
                    }
                };

                // The delegate's return value goes back to the engine unchanged.
                return delegate.onShowFileChooser(view, filePathCallback, params);
            }
        }

        return super.onShowFileChooser(window, filePathCallback, chooserParams);
    }

}
