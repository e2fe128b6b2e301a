/*
 * Adapts web view navigation and loading callbacks for a host app. It forwards page start, page
 * visible and error events to a WebViewCallback, and routes each clicked URL to an intercept
 * handler, to the listener, or out to an activity. It can also serve bitmaps a subclass supplies
 * in place of network loads. Device and app facts from the abstract and overridable getters are
 * gathered by buildReportParams, and syncCookies writes them as cookies, but only for the host of
 * the first page started. JavaScript calls reach the JsApiBridge built by createBridge through
 * invokeBridgeMethod, which looks up the handler by method name.
 */
package com.vivo.ic.multiwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.ic.webkit.CookieSyncHelper;
import com.vivo.ic.webkit.WebCookieManager;
import com.vivo.ic.webkit.WebResourceRequest2;
import com.vivo.ic.webkit.WebResourceResponse2;
import com.vivo.ic.webkit.WebViewClient2;
import com.vivo.ic.webkit.WebViewInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.device.UiUtils;
import webview.common.UrlUtils;
import webview.common.WebEventListener;
import webview.common.WebLog;
import webview.common.WebViewCallback;

public abstract class HtmlWebViewClient extends WebViewClient2 {

    /**
     * Scheme-to-package table that getTargetPackage reads through getSchemePackages. When a deep
     * link's scheme is a key here, the launch is pinned to that package. The map is static and
     * mutable, so a change made through one client is seen by every other client.
     */
    protected static HashMap<String, String> schemePackages = new HashMap<String, String>() {
        {
            put("space", "com.vivo.space");
            put("vivospace", "com.vivo.space");
            put("vivomarket", "com.bbk.appstore");
            put("vivogame", "com.vivo.game");
        }
    };

    /**
     * Percent-encodes a value as UTF-8 form data, so a space becomes '+' and '&' becomes '%26';
     * for example "a b&c" yields "a+b%26c". Null or empty input gives "". If encoding throws, the
     * raw value is returned unchanged.
     */
    public static String encodeUrlParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Gate checked in shouldOverrideUrl after the intercept-URL test. Returning false sends
     * intercept URLs down the normal cookie, listener and intent path instead of to urlHandler.
     */
    public boolean shouldHandleUrl(WebViewInterface webView) {
        return true;
    }

    /**
     * Default for vvc_elapsedtime: milliseconds since boot, counting deep sleep. buildReportParams
     * falls back to this same clock if an override returns empty.
     */
    public String getElapsedTime() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public String getDeviceModel() {
        return UiUtils.getVivoDeviceName();
    }

    /**
     * These optional report fields default to "" or false. Unless a subclass overrides them,
     * buildReportParams writes empty strings for them and vvc_has=0.
     */
    public String getEncodeType() {
        return "";
    }

    public String getCarrierCode() {
        return "";
    }

    public boolean hasSim() {
        return false;
    }

    public String getSource() {
        return "";
    }

    public String getNetwork() {
        return "";
    }

    public String getLocale() {
        return "";
    }

    /**
     * Identity values for the report params. vvc_u and, on API 29 and later, vvc_oaid, vvc_aaid
     * and vvc_vaid go in as returned; the rest pass through encodeUrlParam.
     */
    public abstract String getImei();

    public abstract String getUserId();

    public abstract String getOpenId();

    public abstract String getRegion();

    public abstract String getOaid();

    public abstract String getAaid();

    public abstract String getVaid();

    /**
     * Receives the params map as filled so far: only the model, elapsed time, identity, region and
     * API-29 entries. Its result is stored as vvc_s before the version, package, status and
     * network entries are added.
     */
    public abstract String getSignature(HashMap<String, String> params);

    public abstract String getProduct();

    /**
     * Reported as vvc_status, 1 for true and 0 for false.
     */
    public abstract boolean isOnline();

    /**
     * Null until setListener is called; every event callback checks it before forwarding.
     */
    protected WebViewCallback listener;
    protected Context context;
    protected WebEventListener urlHandler;
    /**
     * Used to find the Activity that launches external intents and to read the cookie-sync switch.
     * Null disables both.
     */
    protected CommonWebView webView;
    public static Pattern URL_PATTERN =
            Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    /**
     * createBridge is a virtual call made from the constructor, so an override runs before
     * subclass fields are initialised and before this.webView is set. The bridge gets the view
     * through its init argument instead.
     */
    public HtmlWebViewClient(Context context, WebEventListener urlHandler, CommonWebView webView) {
        this.context = context;
        this.urlHandler = urlHandler;
        bridge = createBridge();
        bridge.init(context, webView);
        bridge.setUrlHandler(this.urlHandler);
        this.webView = webView;
    }

    protected JsApiBridge bridge;

    /**
     * Default bridge: exit keeps the base behaviour, while login and share only log an error and
     * never answer the callback.
     */
    protected JsApiBridge createBridge() {
        return new JsApiBridge() {
            @Override
            public void exit(String arg, String cb) throws Exception {
                super.exit(arg, cb);
            }

            @Override
            public void login(String arg, String cb) {
                WebLog.logError("HtmlWebViewClient", "login not impl");
            }

            @Override
            public void share(String arg, String cb) {
                WebLog.logError("HtmlWebViewClient", "share not impl");
            }

        };
    }

    /**
     * These hooks are used only by shouldInterceptRequest. The default loadBitmap returns null,
     * which leaves every request to the web view, so the MIME type and encoding matter only once a
     * subclass supplies bitmaps.
     */
    protected String getMimeType(String url, String method, Map<String, String> headers) {
        return "image/*";
    }

    protected String getEncoding(String url, String method, Map<String, String> headers) {
        return "utf-8";
    }

    protected Bitmap loadBitmap(String url, String method, Map<String, String> headers) {
        return null;
    }

    /**
     * Calls the public bridge method named method that takes two Strings, passing params (null or
     * empty becomes "") and the callback id. If the name is missing or the handler throws, the
     * failure goes back through notifyResult(false, message, null) and null is returned. A null
     * bridge also gives null.
     */
    protected Object invokeBridgeMethod(final String method, final String callback,
                                        final String params) {
        if (null == bridge) {
            return null;
        }
        try {
            String param = TextUtils.isEmpty(params) ? "" : params;
            // The bridge is often an anonymous class of the host, which reflection cannot reach
            // without setAccessible even though the method is public.
            java.lang.reflect.Method bridgeMethod = bridge.getClass().getMethod(method, String.class, String.class);
            bridgeMethod.setAccessible(true);
            return bridgeMethod.invoke(bridge, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
            bridge.notifyResult(false, e.getMessage(), null);
        }
        return null;
    }

    /**
     * Builds the name-to-value pairs that syncCookies writes as cookies. Most values pass through
     * encodeUrlParam; vvc_u, the API-29 identifiers, vvc_s, vvc_encode and vvc_locale go in as
     * returned. On a duplicate key the later put wins, which is what lets getExtraParams replace
     * any entry.
     */
    protected HashMap<String, String> buildReportParams() {
        HashMap<String, String> params = new HashMap<>();
        String imei = getImei();
        String deviceModel = getDeviceModel();
        // Cached after the first successful lookup. When it is null, the version entries below
        // become empty strings.
        PackageInfo info = getPackageInfo2();

        String elapsedTime = getElapsedTime();
        if (TextUtils.isEmpty(elapsedTime)) {
            elapsedTime = String.valueOf(SystemClock.elapsedRealtime());
        }

        params.put("vvc_model", encodeUrlParam(deviceModel));
        params.put("vvc_elapsedtime", encodeUrlParam(elapsedTime));
        params.put("vvc_imei", encodeUrlParam(imei));
        params.put("vvc_u", getUserId());
        params.put("vvc_openid", encodeUrlParam(getOpenId()));
        params.put("vvc_r", encodeUrlParam(getRegion()));
        int av = Build.VERSION.SDK_INT;
        // The three identifiers are added only when SDK_INT is 29 or higher.
        if (av > 28) {
            params.put("vvc_oaid", getOaid());
            params.put("vvc_aaid", getAaid());
            params.put("vvc_vaid", getVaid());
        }

        // The signature covers only the entries put above this line; everything added below is
        // outside it.
        params.put("vvc_s", getSignature(params));
        // vvc_app_version and vvc_ac both carry versionCode; vvc_app_name carries versionName.
        params.put("vvc_app_version", info == null ? "" : String.valueOf(info.versionCode));
        params.put("vvc_pn", context == null ? "" : encodeUrlParam(context.getPackageName()));
        params.put("vvc_an", encodeUrlParam(Build.VERSION.RELEASE));
        params.put("vvc_ac", info == null ? "" : String.valueOf(info.versionCode));
        params.put("vvc_app_name", info == null ? "" : String.valueOf(info.versionName));
        params.put("vvc_av", String.valueOf(av));

        params.put("vvc_p", encodeUrlParam(getProduct()));
        params.put("vvc_status", String.valueOf(isOnline() ? 1 : 0));
        params.put("vvc_cc", encodeUrlParam(getCarrierCode()));
        params.put("vvc_has", String.valueOf(hasSim() ? 1 : 0));
        params.put("vvc_q", encodeUrlParam(getSource()));
        params.put("vvc_n", encodeUrlParam(getNetwork()));
        params.put("vvc_encode", getEncodeType());
        params.put("vvc_locale", getLocale());
        params.putAll(getExtraParams());        // 单独放到最末端，保证可以重写父类方法

        return params;
    }

    /**
     * Empty by default. Entries returned here replace any built-in key of the same name.
     */
    protected Map<String, String> getExtraParams() {
        return Collections.emptyMap();
    }

    /**
     * Loads this app's PackageInfo on first use and caches it. If context is null or the lookup
     * throws, the field stays null and the next call tries again.
     */
    public PackageInfo getPackageInfo2() {
        if (null == packageInfo) {
            if (context != null) {
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_ACTIVITIES
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return packageInfo;
    }

    protected HashMap<String, String> getSchemePackages() {
        return schemePackages;
    }

    /**
     * Cache for getPackageInfo2; once set it is never cleared.
     */
    private PackageInfo packageInfo;

    /**
     * Host of the first page this client starts, the one the app loads; only it gets the cookies.
     */
    private String cookieHost;

    /**
     * Reports the page as loaded when its first content becomes visible, after the base class has
     * run.
     */
    @Override
    public void onPageCommitVisible(final WebViewInterface webView, String url) {
        super.onPageCommitVisible(webView, url);
        if (listener != null) {
            listener.onPageLoaded(url);
        }
    }

    @Override
    public void onPageStarted(final WebViewInterface webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Only the first start with a non-null URL sets this host; later navigations, even to
        // other hosts, leave it alone. A URL without a host, such as a data URL, leaves it null,
        // so a later start can still set it.
        if (cookieHost == null && url != null) {
            cookieHost = Uri.parse(url).getHost();
        }
        if (listener != null) {
            listener.onPageStarted(url);
        }
    }

    /**
     * Writes every report param as its own "key=value" cookie for the scheme and host of url. It
     * does nothing unless the view exists and allows cookie sync, context is set, and the URL's
     * host equals cookieHost ignoring case. While cookieHost is still null, no host matches.
     */
    public void syncCookies(String url) {
        CommonWebView webView = this.webView;
        if (webView == null || !webView.isCookieSyncEnabled() || context == null) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host == null || !host.equalsIgnoreCase(cookieHost)) {
                return;
            }

            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
                url = scheme + "://" + Uri.parse(url).getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null url makes Uri.parse throw, which is caught above; this check then stops before
        // any cookie is written.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Created before the cookie manager is used, because the pre-Lollipop sync2 call below
        // relies on this helper instance.
        CookieSyncHelper.create(context);

        WebCookieManager manager = WebCookieManager.getInstance();
        HashMap<String, String> cookies = buildReportParams();
        String key;
        String value;
        for (Map.Entry<String, String> enties : cookies.entrySet()) {
            key = enties.getKey();
            value = enties.getValue();
            manager.setCookie2(url, key + "=" + value);
        }

        // Persists the new cookies: flush2 on API 21 and later, the helper's sync2 before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.flush2();
        } else {
            CookieSyncHelper.getInstance().sync2();
        }
    }

    /**
     * Hook checked just before launch. Returning false makes shouldOverrideUrl return false, so
     * the web view handles the URL.
     */
    protected boolean canStartActivity(Intent intent) {
        return true;
    }

    /**
     * Runs after the flags and target package are set, so an override can still change the intent.
     */
    protected void onBeforeStartActivity(String url, Intent intent) {
    }

    /**
     * Returns the package mapped to the URL's scheme, or null when the scheme is not a key or
     * parsing fails. Keys are matched exactly, so an upper-case scheme does not hit a lower-case
     * key.
     */
    protected String getTargetPackage(String url) {
        try {
            String scheme = Uri.parse(url).getScheme();
            HashMap<String, String> schemes = getSchemePackages();
            if (schemes.containsKey(scheme)) {
                return schemes.get(scheme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Gives the listener the failing URL before the base class handles the error.
     */
    @Override
    public void  onReceivedErrorLegacy(final WebViewInterface view, final int errorCode, final String description, final String failingUrl) {
        WebLog.logError("HtmlWebViewClient", "onReceivedError, errorCode = " + errorCode);

        if (listener != null) {
            listener.onError(failingUrl);
        }

        super.onReceivedErrorLegacy(view, errorCode, description, failingUrl);
    }

    protected Bitmap.CompressFormat getCompressFormat(String url) {
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * Encodes the whole bitmap into memory in the format from getCompressFormat and returns a
     * stream over a copy of those bytes. Lossless formats such as PNG ignore quality.
     */
    protected InputStream compressBitmap(final Bitmap bitmap, final int quality, final String url) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(getCompressFormat(url), quality, baos);
        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        try {
            baos.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return isBm;
    }

    /**
     * Serves a subclass-supplied bitmap in place of a network load. If loadBitmap returns an
     * image, it is re-encoded at quality 100 and returned with the hook-provided MIME type and
     * encoding; otherwise the request goes to the base class.
     */
    @Override
    @TargetApi(21)
    public WebResourceResponse2 shouldInterceptRequest(final WebViewInterface view, WebResourceRequest2 request) {
        Bitmap bitmap = loadBitmap(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());

        if (bitmap != null) {
            String mimeType = getMimeType(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
            String encoding = getEncoding(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
            final InputStream data = compressBitmap(bitmap, 100, request.getUrl().toString());
            return new WebResourceResponse2(mimeType, encoding, data);
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returns false to let the web view load url, or true when the URL was handled here. The steps
     * run in order: intercept URLs go to urlHandler; then cookies are synced; then the listener
     * may claim the URL; then the URL is parsed as an intent, web schemes are left to the web
     * view, and anything else is launched as an activity when one resolves.
     */
    @Override
    public boolean shouldOverrideUrl(final WebViewInterface webView, String url) {
        WebLog.logDebug("HtmlWebViewClient", "commonWebView shouldOverrideUrlLoading " + url);

        // For an intercept URL, urlHandler gets the percent-decoded form. A malformed escape such
        // as a lone '%' throws IllegalArgumentException, and the raw URL is used instead. Any
        // other failure leaves deepLinkUrl null, and the URL falls through to the steps below.
        if (urlHandler != null && UrlUtils.isInterceptUrl(url) && shouldHandleUrl(webView)) {
            String deepLinkUrl = null;
            try {
                deepLinkUrl = URLDecoder.decode(url, "utf-8");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                deepLinkUrl = url;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(deepLinkUrl)) {
                urlHandler.onUrlLoading(deepLinkUrl);
                urlHandler.reset();
                return true;
            }
        }

        // 同步Cookies
        syncCookies(url);

        if (listener != null) {
            // 处理自定义协议
            if (listener.handleScheme(url)) {
                return true;
            }

            // 其他回调
            if (listener.shouldOverrideUrl(webView, url)) {
                return true;
            }
        }

        Intent intent;
        try {
            // URI_INTENT_SCHEME reads "intent:" URLs with their extras and turns other URLs into
            // VIEW intents. Adding BROWSABLE and clearing the component and selector leave
            // resolution to activities that accept browsable links, not to one named in the URL. A
            // parse failure returns false, leaving the URL to the web view.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        } catch (Exception e) {
            WebLog.logError("HtmlWebViewClient", "Bad URI " + url + ": " + e.getMessage());
            return false;
        }

        // 通用判断出来的标准协议
        Matcher m = URL_PATTERN.matcher(url);
        // Web schemes are loaded by the web view itself, and the intent built above is discarded.
        if (m.matches()) {
            return false;
        }

        if (null == context) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        // When no activity handles the URL, it is still reported as handled, so the web view does
        // not try to load an unknown scheme; nothing is launched.
        if (info == null) {
            return true;
        }

        try {
            // A mapped scheme pins the intent to its package. NEW_TASK is added whenever the
            // launch leaves this app, judged by the mapped package or, without one, by the
            // resolved activity's resolvePackageName.
            String targetPackage = getTargetPackage(url);
            if (!TextUtils.isEmpty(targetPackage)) {
                if (!targetPackage.equals(context.getPackageName())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                intent.setPackage(targetPackage);
            } else if (!context.getPackageName().equals(info.resolvePackageName)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            onBeforeStartActivity(url, intent);

            // Returns true even when no Activity is available and nothing starts; the URL is then
            // dropped rather than loaded.
            if (canStartActivity(intent)) {
                Activity activity = null;
                if (this.webView != null) {
                    activity = this.webView.getActivity();
                }

                if (activity != null) {
                    activity.startActivity(intent);
                }
                return true;
            }
        } catch (Exception e) {
            // Any launch failure is logged here, and the URL goes back to the web view.
            WebLog.logInfo("HtmlWebViewClient", "cannot start activity");
        }

        return false;
    }
}
