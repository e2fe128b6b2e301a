/*
 * Adapts platform WebView callbacks to an IWebViewClient. The platform WebView calls each
 * overridden WebViewClient method, and the adapter passes it on to the stored client, giving the
 * client the stored IWebView in place of the platform WebView argument. Some callbacks are
 * forwarded only from API 21. Platform objects that carry actions or data, such as certificate
 * requests, SSL and auth handlers, and resource requests and responses, are wrapped in
 * implementations of the client-side interfaces before forwarding. Client answers to interception
 * are turned back into platform WebResourceResponse objects. Without a client, most callbacks do
 * nothing or return false or null, and onRenderProcessGone defers to the superclass.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.v5.interfaces.IClientCertRequest;
import com.vivo.v5.interfaces.ISslErrorHandler;
import com.vivo.v5.interfaces.IWebResourceRequest;
import com.vivo.v5.interfaces.IWebResourceResponse;
import com.vivo.v5.interfaces.IWebView;
import com.vivo.v5.interfaces.IWebViewClient;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * 把系统WebViewClient的回调转发给IWebViewClient，回调中的WebView替换为对应的IWebView
 */
public final class WebViewClientAdapter extends WebViewClient {

    /**
     * The IWebView handed to the client in every callback instead of the platform WebView
     * parameter; it is set once in the constructor and never checked for null here.
     */
    private IWebView webView;
    /**
     * Receives all forwarded callbacks; it may be null, in which case each override skips
     * forwarding.
     */
    private IWebViewClient client;

    /**
     * 构造函数，需要IWebViewClient回调接口和IWebView
     */
    WebViewClientAdapter(IWebViewClient client, IWebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // Pattern shared by the simple callbacks: forward only when a client exists, otherwise
        // drop the event without calling super.
        if (client != null) {
            client.doUpdateVisitedHistory(this.webView, url, isReload);
        }
    }

    @Override
    public final void onFormResubmission(WebView webView, final Message dontResend, final Message resend) {
        if (client != null) {
            client.onFormResubmission(this.webView, dontResend, resend);
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        if (client != null) {
            client.onLoadResource(this.webView, url);
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (client != null) {
            client.onPageFinished(this.webView, url);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (client != null) {
            client.onPageStarted(this.webView, url, favicon);
        }
    }

    /**
     * 客户端证书请求的回调，仅在API 21及以上转发
     */
    @Override
    public final void onReceivedClientCertRequest(WebView webView, final ClientCertRequest certRequest) {
        // ClientCertRequest is used only from API 21; on older levels, and when no client is set,
        // the request is neither forwarded nor answered here and super is not called.
        if (Build.VERSION.SDK_INT >= 21) {
            if (client == null)
                return;
            // Wraps the platform request so the client can cancel, ignore, or proceed with a key
            // and chain; each method guards against a null request, returning null, or 0 for the
            // port, instead of throwing.
            IClientCertRequest clientCertRequest = new IClientCertRequest() {

                @Override
                public final void cancel() {
                    if (certRequest != null) {
                        certRequest.cancel();
                    }
                }

                @Override
                public final String getHost() {
                    if (certRequest != null) {
                        return certRequest.getHost();
                    }
                    return null;
                }

                @Override
                public final String[] getKeyTypes() {
                    if (certRequest != null) {
                        return certRequest.getKeyTypes();
                    }
                    return null;
                }

                @Override
                public final int getPort() {
                    if (certRequest != null) {
                        return certRequest.getPort();
                    }
                    return 0;
                }

                @Override
                public final Principal[] getPrincipals() {
                    if (certRequest != null) {
                        return certRequest.getPrincipals();
                    }
                    return null;
                }

                @Override
                public final void ignore() {
                    if (certRequest != null) {
                        certRequest.ignore();
                    }
                }

                @Override
                public final void proceed(PrivateKey privateKey, X509Certificate[] chain) {
                    if (certRequest != null) {
                        certRequest.proceed(privateKey, chain);
                    }
                }}; 
                // The client owns the decision: this adapter never calls cancel, ignore or proceed
                // itself.
                client.onReceivedClientCertRequest(this.webView, clientCertRequest);
        }
    }

    /**
     * 加载错误的回调
     */
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(this.webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
        if (client != null) {
            // The platform handler is wrapped in AuthHandlerAdapter so the client receives the
            // interface type it expects.
            client.onReceivedHttpAuthRequest(this.webView, new AuthHandlerAdapter(handler), host, realm);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, final WebResourceRequest webResourceRequest, final WebResourceResponse errorResponse) {
        // WebResourceRequest is used only from API 21, so lower levels skip forwarding HTTP errors
        // entirely.
        if (Build.VERSION.SDK_INT >= 21) {
            if (client == null)
                return;
            // Request view for the error callback; unlike the views built for interception, a null
            // request here yields an empty method and an empty header map rather than null.
            IWebResourceRequest request = new IWebResourceRequest() {

                @Override
                public final String getMethod() {
                    if(webResourceRequest != null)
                    return webResourceRequest.getMethod();
                    return "";
                }

                @Override
                public final Map<String, String> getRequestHeaders() {
                    if(webResourceRequest != null)
                    return webResourceRequest.getRequestHeaders();
                    return new HashMap<String,String>();
                }

                @Override
                public final Uri getUrl() {
                    if(webResourceRequest != null)
                    return webResourceRequest.getUrl();
                    return null;
                }

                @Override
                public final boolean hasGesture() {
                    if(webResourceRequest != null)
                    return webResourceRequest.hasGesture();
                    return false;
                }

                @Override
                public final boolean isForMainFrame() {
                    if(webResourceRequest != null)
                    return webResourceRequest.isForMainFrame();
                    return false;
                }
            };
            // Only the MIME type, encoding and body data are carried into the adapter; the status
            // code, reason phrase and headers of the error response are not passed on.
            ResourceResponseAdapter response;
            if (errorResponse != null) {
                response = new ResourceResponseAdapter(errorResponse.getMimeType(), errorResponse.getEncoding(), errorResponse.getData());
            } else {
                // A null response still produces a non-null adapter with empty MIME type and
                // encoding and null data, so the client never receives null here.
                response = new ResourceResponseAdapter("","",null); 
            }
            client.onReceivedHttpError(this.webView, request, response);
        }
    }

    @Override
    public final void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        if (client != null) {
            client.onReceivedLoginRequest(this.webView, realm, account, args);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public final void onReceivedSslError(WebView webView, final SslErrorHandler errorHandler, SslError error) {
        if (client != null) {
            // Bridges the platform SslErrorHandler to ISslErrorHandler; the client must call
            // cancel or proceed, since the adapter answers neither itself, and when no client is
            // set nothing is called.
            ISslErrorHandler handler = new ISslErrorHandler() {

                @Override
                public final void cancel() {
                    if (errorHandler != null) {
                        errorHandler.cancel();
                    }
                }

                @Override
                public final void proceed() {
                    if (errorHandler != null) {
                        errorHandler.proceed();
                    }
                }};
                client.onReceivedSslError(this.webView, handler, error);
        }
    }
    /**
     * 渲染进程crash回调
     */
    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        if (client != null) {
            // The detail is wrapped before forwarding, and the client's boolean is handed straight
            // back to the platform.
            return client.onRenderProcessGone(this.webView, new RenderGoneDetailAdapter(detail));
        }
        // Without a client the superclass decides the return value.
        return super.onRenderProcessGone(webView, detail);
    }

    @Override
    public final void onScaleChanged(WebView webView, float oldScale, float newScale) {
        if (client != null) {
            client.onScaleChanged(this.webView, oldScale, newScale);
        }
    }

    @Override
    public final void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
        if (client != null) {
            client.onTooManyRedirects(this.webView, cancelMsg, continueMsg);
        }
    }

    @Override
    public final void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        if (client != null) {
            client.onUnhandledKeyEvent(this.webView, keyEvent);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // URL-only interception: the platform gives just a string, so the request view fills in
        // the other fields with fixed values.
        if (client != null) {
            // 请求拦截
            IWebResourceRequest iWebResourceRequest = new IWebResourceRequest() {

                // The method is unknown in this overload, so an empty string is reported, along
                // with an empty header map, no gesture and not the main frame, whatever the real
                // request was.
                @Override
                public final String getMethod() {
                    return "";
                }

                @Override
                public final Map<String, String> getRequestHeaders() {
                    return new HashMap<String,String>();
                }

                @Override
                public final Uri getUrl() {
                    // A null URL is parsed as an empty string, so getUrl returns a Uri in every
                    // case.
                    if (url == null)
                        return Uri.parse("");
                    return Uri.parse(url);
                }

                @Override
                public final boolean hasGesture() {
                    return false;
                }

                @Override
                public final boolean isForMainFrame() {
                    return false;
                }};
                // 返回值是null的时候IWebView系统会自身处理，非空会用我们自己的值加载内容
                IWebResourceResponse iWebResourceResponse = client.shouldInterceptRequest(this.webView, iWebResourceRequest);
                if (iWebResourceResponse != null) {
                    // Converts the client's answer back into a platform response from MIME type,
                    // encoding and data only; a null answer falls through to return null, which
                    // lets the WebView load the resource itself.
                    return new WebResourceResponse(iWebResourceResponse.getMimeType(), iWebResourceResponse.getEncoding(), iWebResourceResponse.getData());
                }
        }
        return null;
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        if (client != null) {
            return client.shouldOverrideKeyEvent(this.webView, keyEvent);
        }
        // With no client, false lets the WebView handle the key itself.
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (client != null) {
            return client.shouldOverrideUrlLoading(this.webView, url);
        }
        // Returning false without a client means the WebView goes on loading the URL itself.
        return false;
    }

    /**
     * 根据WebResourceRequest拦截资源加载，仅在API 21及以上转发
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest webResourceRequest) {
        // The request-object overload is forwarded only from API 21; on lower levels it returns
        // null and the WebView loads normally.
        if (Build.VERSION.SDK_INT >= 21) {
            if (client == null)
                return null;
            // 请求拦截
            IWebResourceRequest iWebResourceRequest = new IWebResourceRequest() {

                @Override
                public final String getMethod() {
                    // Here a null request gives a null method, headers and URL, unlike the
                    // HTTP-error view, which substitutes empty values.
                    if(webResourceRequest != null)
                    return webResourceRequest.getMethod();
                    return null;
                }

                @Override
                public final Map<String, String> getRequestHeaders() {
                    if(webResourceRequest != null)
                    return webResourceRequest.getRequestHeaders();
                    return null;
                }

                @Override
                public final Uri getUrl() {
                    if(webResourceRequest != null)
                    return webResourceRequest.getUrl();
                    return null;
                }

                @Override
                public final boolean hasGesture() {
                    if(webResourceRequest != null)
                    return webResourceRequest.hasGesture();
                    return false;
                }

                @Override
                public final boolean isForMainFrame() {
                    if(webResourceRequest != null)
                    return webResourceRequest.isForMainFrame();
                    return false;
                }
            };
            // 返回值是null的时候IWebView系统会自身处理，非空会用我们自己的值加载内容
            IWebResourceResponse iWebResourceResponse = client.shouldInterceptRequest(this.webView, iWebResourceRequest);
            if (iWebResourceResponse != null) {
                // Same conversion as the URL overload: only the MIME type, encoding and data reach
                // the platform response.
                return new WebResourceResponse(iWebResourceResponse.getMimeType(), iWebResourceResponse.getEncoding(), iWebResourceResponse.getData());
            }
        }
        // null means no interception; this covers a missing client, a null client answer, and API
        // levels below 21.
        return null; 
    }
}
