/*
 * Adapts a WebViewClient2 listener to the v5 WebViewClient callbacks. For each callback,
 * findWrapper looks up the WebViewInterface that is the v5 WebView's parent. When both the
 * listener and that parent exist, the call goes to the listener with the parent in place of the
 * raw view, converting handlers, requests and responses into the WebResourceRequest2,
 * SslErrorHandler2 and related types, and most callbacks then return without calling super. If
 * either is missing, the superclass default runs. A few callbacks map to differently named
 * listener methods, such as onPageFinished to onPageCommitVisible and onTooManyRedirects to
 * onFormResubmissionFallback.
 */
package com.vivo.ic.multiwebview.multi.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewParent;

import com.vivo.ic.webkit.BackForwardListAdapter;
import com.vivo.ic.webkit.ClientCertRequest2;
import com.vivo.ic.webkit.HttpAuthHandler2;
import com.vivo.ic.webkit.SslErrorHandler2;
import com.vivo.ic.webkit.WebResourceRequest2;
import com.vivo.ic.webkit.WebResourceResponse2;
import com.vivo.ic.webkit.WebViewClient2;
import com.vivo.ic.webkit.WebViewInterface;
import com.vivo.v5.webkit.ClientCertRequest;
import com.vivo.v5.webkit.HttpAuthHandler;
import com.vivo.v5.webkit.RenderProcessGoneDetail;
import com.vivo.v5.webkit.SslErrorHandler;
import com.vivo.v5.webkit.WebResourceRequest;
import com.vivo.v5.webkit.WebResourceResponse;
import com.vivo.v5.webkit.WebView;
import com.vivo.v5.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class WebViewClientWrapper extends WebViewClient {

    /**
     * Null means no forwarding: every callback then takes the superclass path, and
     * shouldOverrideUrlLoading returns false.
     */
    private WebViewClient2 listener = null;

    public WebViewClientWrapper(WebViewClient2 listener) {
        this.listener = listener;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.doUpdateVisitedHistory(findRet, url, isReload);
                return;
            }
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onFormResubmission(findRet, dontResend, resend);
                return;
            }
        }
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onLoadResource(findRet, url);
                return;
            }
        }
        super.onLoadResource(view, url);
    }

    /**
     * The listener is told through onPageCommitVisible, and super.onPageFinished is skipped in
     * that case.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onPageCommitVisible(findRet, url);
                return;
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onPageStarted(findRet, url, favicon);
                return;
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, final ClientCertRequest certRequest) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // The listener receives this object through onReceivedCancelRequest; it overrides
                // only cancel, which reaches the v5 request only on Lollipop (API 21) or later and
                // only when the request is non-null.
                ClientCertRequest2 param = new ClientCertRequest2() {
                    @Override
                    public void cancel() {
                        if (certRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            certRequest.cancel();
                        }
                    }
                };
                listener.onReceivedCancelRequest(findRet, param);
                return;
            }
        }
        super.onReceivedClientCertRequest(view, certRequest);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // Reaches the listener as onReceivedErrorLegacy with the same four values.
                listener.onReceivedErrorLegacy(findRet, errorCode, description, failingUrl);
                return;
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // This wrapper forwards cancel to the v5 handler, ignores a null handler and
                // overrides no other method.
                HttpAuthHandler2 httpAuthHandler2 = new HttpAuthHandler2() {
                    @Override
                    public void cancel() {
                        if (handler != null) {
                            handler.cancel();
                        }
                    }
                };
                listener.onReceivedHttpAuthRequest(findRet, httpAuthHandler2, host, realm);
                return;
            }
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                WebResourceRequest2 request2 = adaptRequest(request);
                WebResourceResponse2 response2;
                if (errorResponse != null) {
                    // Starts with the three-argument response of MIME type, encoding and body;
                    // this remains the result if the SDK is below 21 or the reflective lookup
                    // below fails.
                    response2 = new WebResourceResponse2(errorResponse.getMimeType(), errorResponse.getEncoding(), errorResponse.getData());
                    try {
                        // status, reason and headers are read reflectively
                        if (Build.VERSION.SDK_INT >= 21) {
                            // Each getter is looked up by name on the response's runtime class. A
                            // missing method, an access failure, a null status that cannot unbox
                            // or a wrong cast throws, lands in the catch and leaves the
                            // three-argument response in place, because response2 is reassigned
                            // only after all three reads succeed.
                            int status = (int) errorResponse.getClass().getMethod("getStatusCode").invoke(errorResponse);
                            String reason = (String) errorResponse.getClass().getMethod("getReasonPhrase").invoke(errorResponse);
                            Map<String, String> headers = (Map<String, String>) errorResponse.getClass().getMethod("getResponseHeaders").invoke(errorResponse);
                            response2 = new WebResourceResponse2(errorResponse.getMimeType(), errorResponse.getEncoding(), status, reason, headers, errorResponse.getData());
                        }
                    } catch (Exception e) {
                        // Failures are only printed; the listener is still called below.
                        e.printStackTrace();
                    }
                } else {
                    // A null error response becomes an empty MIME type and encoding with a null
                    // body, so the listener always receives a non-null response object.
                    response2 = new WebResourceResponse2("", "", null);
                }
                listener.onReceivedHttpError(findRet, request2, response2);
                return;
            }
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onReceivedLoginRequest(findRet, realm, account, args);
                return;
            }
        }
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // The SslError is passed through unconverted; like the auth wrapper, this handler
                // forwards only cancel.
                SslErrorHandler2 errorHandler2 = new SslErrorHandler2() {
                    @Override
                    public void cancel() {
                        if (handler != null) {
                            handler.cancel();
                        }
                    }
                };
                listener.onReceivedSslError(findRet, errorHandler2, error);
                return;
            }
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, final RenderProcessGoneDetail detail) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // The listener receives a new empty BackForwardListAdapter, not the v5
                // RenderProcessGoneDetail, and its boolean is returned directly without consulting
                // super.
                BackForwardListAdapter listAdapter = new BackForwardListAdapter() {};
                return listener.onRenderProcessGone(findRet, listAdapter);
            }
        }
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onScaleChanged(findRet, oldScale, newScale);
                return;
            }
        }
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onFormResubmissionFallback(findRet, cancelMsg, continueMsg);
            }
        }
        // Unlike the other callbacks, there is no return after notifying the listener, so
        // super.onTooManyRedirects runs in every case, after the listener when a wrapper was
        // found.
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                listener.onUnhandledKeyEvent(findRet, event);
                return;
            }
        }
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // A null result from shouldInterceptUrl falls through to super. A non-null one is
                // converted keeping only MIME type, encoding and body, so any status, reason or
                // headers it holds are not carried over.
                WebResourceResponse2 response2 = listener.shouldInterceptUrl(findRet, url);
                if (response2 != null) {
                    return new WebResourceResponse(response2.getMimeType(), response2.getEncoding(), response2.getData());
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                return listener.shouldOverrideKeyEvent(findRet, event);
            }
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // The listener's boolean is returned as is; with no listener or wrapper, the
                // method returns false without calling super.
                return listener.shouldOverrideUrl(findRet, url);
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (listener != null) {
            WebViewInterface findRet = findWrapper(view);
            if (findRet != null) {
                // The same conversion rule as the URL variant applies: the request is wrapped by
                // adaptRequest, and only a non-null listener response replaces the super result,
                // reduced to MIME type, encoding and body.
                WebResourceRequest2 request2 = adaptRequest(request);
                WebResourceResponse2 response2 = listener.shouldInterceptRequest(findRet, request2);
                if (response2 != null) {
                    return new WebResourceResponse(response2.getMimeType(), response2.getEncoding(), response2.getData());
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returns a view over the v5 request rather than a copy, so each getter reads from the request
     * when called. A null request or an SDK below Lollipop (API 21) yields fixed defaults: an
     * empty method string, a new empty header map, Uri.EMPTY, and false for isForMainFrame.
     */
    private WebResourceRequest2 adaptRequest(final WebResourceRequest request) {
        return new WebResourceRequest2() {
            @Override
            public String getMethod() {
                if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return request.getMethod();
                }
                return "";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return request.getRequestHeaders();
                }
                return new HashMap<String, String>();
            }

            @Override
            public Uri getUrl() {
                if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return request.getUrl();
                }
                return Uri.EMPTY;
            }

            @Override
            public boolean isForMainFrame() {
                if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return request.isForMainFrame();
                }
                return false;
            }
        };
    }


    // the wrapping view is expected to be the direct parent of the v5 WebView
    private WebViewInterface findWrapper(WebView view) {
        // A null view throws NullPointerException here. A null parent, or one of any other type,
        // fails the instanceof test and returns null, which sends the caller down its superclass
        // path.
        ViewParent parent = view.getParent();
        if (parent instanceof WebViewInterface) {
            return (WebViewInterface) parent;
        }
        return null;
    }
}
