/*
 * Subclasses supply a traffic category, a RequestConfig, the raw body and a ResponseParser, and
 * execute() drives the rest. execute() builds the config and parser on the calling thread, rejects
 * illegal or disabled modules with an immediate onError(3, ...), then hands a task to
 * RequestExecutor. That task runs doRequest(), which compresses and encrypts the body as the
 * config says, appends query parameters, posts it, and returns the decoded text of an HTTP 200
 * reply. The text is parsed as JSON, and its "code" field chooses between onSuccess with the
 * parser's result and onError. config and parser are fields shared with the helpers, so buildUrl
 * and doRequest need execute() to have set them first.
 */
package com.vivo.vcodeimpl.http;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.ZipUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.quality.TrafficRecorder;
import com.vivo.vcodeimpl.net.RequestExecutor;
import com.vivo.vcodeimpl.security.SecUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base HTTP request that builds URLs and bodies, performs blocking network I/O, counts traffic,
 * parses JSON responses, and dispatches callbacks through the shared request executor.
 *
 * @param <T> the typed response produced by the concrete request
 */
public abstract class HttpRequest<T> {
    private static final String TAG = RuleUtil.genTag(HttpRequest.class);

    protected String moduleId;
    protected String eventId;

    protected int connectTimeout;
    protected int readTimeout;

    /**
     * Number of extra attempts doRequest makes after a failed one; a value of 2 would allow three
     * attempts in all.
     */
    protected int maxRetries;

    protected ResponseCallback<T> listener;

    protected RequestConfig config;
    protected ResponseParser<T> parser;

    public HttpRequest(String moduleId, String eventId, ResponseCallback<T> listener) {
        // Passes 0, so requests built through this constructor are attempted once.
        this(moduleId, eventId, listener, 0);
    }

    /**
     * Returns a category from 1 to 4 that countTraffic maps to a recorder scene; any other value
     * leaves the traffic unrecorded.
     */
    protected abstract int getTrafficType();

    /**
     * Called at the start of each execute(); its URL, content type and compression and encryption
     * flags drive buildUrl, configureConnection and doRequest.
     */
    protected abstract RequestConfig createConfig();

    /**
     * Read again on every attempt in doRequest; a null or empty result fails the request with code
     * 6 and no retry.
     */
    protected abstract byte[] getRequestBody() throws UnsupportedEncodingException;

    /**
     * Created alongside the config in execute(); its parse() runs only when the reply's "code" is
     * 200.
     */
    protected abstract ResponseParser<T> createParser();

    private HttpRequest(String moduleId, String eventId, ResponseCallback<T> listener, int maxRetries) {
        // Construction fails on a null listener, since every outcome of execute() is reported
        // through it.
        Objects.requireNonNull(listener, "Request construct unetListener cannot be null!!!");

        this.moduleId = moduleId;
        this.eventId = eventId;

        // Both timeouts are in milliseconds and are applied to every connection by
        // configureConnection.
        this.connectTimeout = 20000;
        this.readTimeout = 10000;

        // A negative retry count is ignored and leaves 0.
        this.maxRetries = 0;
        if (maxRetries >= 0) {
            this.maxRetries = maxRetries;
        }

        this.listener = listener;
    }

    private void countTraffic(int count) {
        // Nothing is recorded while FuseManager reports this module as fusing.
        if (FuseManager.getInstance().isFusing(moduleId)) {
            LogUtil.d(TAG, moduleId + " is fusing, can not countTraffic");
            return;
        }
        int type;
        int trafficType = getTrafficType();
        // Maps the request type to the scene code used by the traffic recorder
        switch (trafficType) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 0;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 5;
                break;
            // Any category outside 1 to 4 is logged and left uncounted.
            default:
                LogUtil.w(TAG, "do not support this type httpRequest yet!");
                return;
        }

        // Called once for the bytes written and once for the response text, so one successful
        // exchange produces two records.
        TrafficRecorder.record(moduleId, count, type);
    }

    /**
     * Appends module, event and protocol-version query parameters to the request URL.
     */
    protected String buildUrl(String url) {
        // A URL that already has a query gets "&mid=" and one without gets "?mid=", so the
        // parameters join an existing query instead of starting a second one.
        if (url.contains("?")) {
            url = url.concat("&mid=");
        } else {
            url = url.concat("?mid=");
        }
        url = url.concat(moduleId);
        // eid is URL-encoded and omitted when eventId is null, while moduleId is appended as
        // given.
        if (eventId != null) {
            url = url.concat("&").concat("eid=").concat(URLEncoder.encode(eventId));
        }
        // The prefix test runs before redirect(), so the version follows the configured address:
        // configuration URLs get ver=101, others get ver=3 when encrypted and ver=2 when not.
        // Example: base "x/y", moduleId "M", eventId "e", encrypted and not a configuration URL
        // gives "x/y?mid=M&eid=e&ver=3".
        if (url.startsWith(ConfigManager.getConfigUrl()) || url.startsWith(ConfigManager.getFnkConfigUrl())) {
            url = url.concat("&").concat("ver=").concat("101");
        } else {
            url = config.isEncrypted() ? url.concat("&ver=3") : url.concat("&ver=2");
        }
        return url;
    }

    /**
     * The setting "vcode.server" (a system property such as http://127.0.0.1:8080) sends every
     * request to that server in place of the address's own scheme and host; tests point it at
     * this machine. Unset, addresses are used as they are.
     */
    static String redirect(String url) {
        String server = System.getProperty("vcode.server");
        // The pattern matches the scheme and everything up to the first "/" or "?", so only the
        // origin is swapped while the path and query stay.
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https?://[^/?]+", server);
    }

    private void configureSsl(String url, HttpURLConnection connection) {
        // Only an address starting with "https" is cast to HttpsURLConnection; because this sees
        // the redirected address, a plain-http override server gets no hostname verifier.
        if (!TextUtils.isEmpty(url) && url.startsWith("https")) {
            HostnameVerifier hostnameVerifier = HostnameVerifierProvider.getVerifier();
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
    }

    /**
     * Runs before doRequest calls getOutputStream(), which is the point after which request
     * properties can no longer be set.
     */
    private void configureConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("Content-Type", config.getContentType());
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setUseCaches(false);
        // every request posts a body, which HttpURLConnection only writes when asked to
        connection.setDoOutput(true);
    }

    private String readResponse(HttpURLConnection connection) throws IOException {
        BufferedReader reader = null;
        InputStream is = null;
        InputStreamReader isr = null;
        GZIPInputStream gzipIs = null;
        try {
            // The length is -1 when the server sends none, and it is only logged.
            int length = connection.getContentLength();
            LogUtil.i(TAG, "getResponseData, size = " + length);
            is = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            // Only a "gzip" content encoding is unzipped; other replies are read as plain text in
            // the platform default charset.
            if (contentEncoding != null && contentEncoding.toLowerCase().equals("gzip")) {
                gzipIs = new GZIPInputStream(is);
                isr = new InputStreamReader(gzipIs);
            } else {
                isr = new InputStreamReader(is);
            }
            StringBuilder respBuilder = new StringBuilder();
            reader = new BufferedReader(isr);
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // separators, which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                respBuilder.append(line);
            }
            LogUtil.i(TAG, "getResponseData, read size = " + respBuilder.length());
            return respBuilder.toString();
        } finally {
            // Each layer is closed separately so the raw stream is still released when a wrapper
            // was never created.
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(isr);
            IoUtil.closeQuietly(gzipIs);
            IoUtil.closeQuietly(is);
        }
    }

    /**
     * Executes the HTTP call with retries, updating traffic counters for request and response sizes.
     */
    private String doRequest() throws NetworkException {
        // Counts failed attempts; the loop ends once it exceeds maxRetries.
        int retryTimes = 0;
        while (true) {
            HttpURLConnection conn = null;
            BufferedOutputStream bos = null;
            OutputStream ost = null;
            try {
                if (retryTimes > 0) {
                    LogUtil.d(TAG, "request retry time: " + retryTimes);
                }
                // The URL and body are fetched again on every attempt, so each retry rebuilds,
                // recompresses and re-encrypts the payload.
                String url = config.getUrl();
                byte[] data = getRequestBody();
                if (data == null || data.length == 0) {
                    throw new NetworkException(6, "GET POST DATA EMPTY!");
                }
                // The body is compressed before it is encrypted, so the receiver must decrypt
                // before unzipping; the null checks after each step turn a failed step into code 7
                // or code 5.
                if (config.isCompressed()) {
                    data = ZipUtil.compress(data);
                }

                if (data == null) {
                    LogUtil.e(TAG, "compress error!!!");
                    throw new NetworkException(7, "COMPRESS ERROR!!");
                }

                if (config.isEncrypted()) {
                    // 请求参数加密
                    data = SecUtils.encryptData(data, this.moduleId);
                    LogUtil.d(TAG, "encryptData");
                }

                if (data == null) {
                    throw new NetworkException(5, "ENCRYPT ERROR!!");
                }

                // The URL is logged before redirect(), so sensitive-mode logs show the configured
                // address.
                String requestUrl = buildUrl(url);
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.d(TAG, "request: " + requestUrl);
                }
                requestUrl = redirect(requestUrl);
                URL realUrl = new URL(requestUrl);
                URLConnection c = realUrl.openConnection();
                conn = (HttpURLConnection) c;
                configureSsl(requestUrl, conn);
                conn.setRequestMethod("POST");

                configureConnection(conn);
                ost = conn.getOutputStream();
                bos = new BufferedOutputStream(ost);
                bos.write(data);
                bos.flush();
                // The count is the payload after compression and encryption, the body bytes
                // actually sent, without headers.
                LogUtil.i(TAG, "traffic used " + data.length + " Bytes");
                countTraffic(data.length);

                // Waits for the reply status; a read timeout here ends the request with code 1.
                int statusCode = conn.getResponseCode();
                LogUtil.i(TAG, "response statusCode = " + statusCode);
                // A status other than 200 throws nothing and falls through to the retry counter,
                // so with no retries left it ends as "retry max error!".
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String response = readResponse(conn);
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, "response = " + response);
                    }
                    // Counts the decoded text re-encoded in the default charset, so for gzip
                    // replies this is the unzipped size, not the bytes received.
                    countTraffic(response.getBytes().length);
                    return response;
                }
            } catch (SSLException e) {
                // TLS failures end the request at once with code 2 and no retry; this catch has to
                // come before the general Exception one because SSLException is an IOException.
                throw new NetworkException(2, e.getMessage());
            } catch (NetworkException e) {
                // Rethrown unchanged so the body, compression and encryption errors raised above
                // are not swallowed by the catch-all and retried.
                throw e;
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException(6, "GET DATA ERROR!!");
            } catch (SocketTimeoutException e) {
                LogUtil.e(TAG, "doRequest timeout." + e.getMessage());
                throw new NetworkException(1, "Http timeout!!");
            } catch (AssertionError e) {
                LogUtil.e(TAG, "doRequest AssertionError.", e);
                throw new NetworkException(8, "Http assertion error");
            } catch (Exception e) {
                // Every other failure, such as a refused connection, is only logged and counts as
                // a retryable attempt.
                LogUtil.e(TAG, "doRequest error.", e);
            } finally {
                // Streams and the connection are released after each attempt, including the one
                // that returns a response.
                IoUtil.closeQuietly(bos);
                IoUtil.closeQuietly(ost);
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }
            }
            retryTimes++;
            if (retryTimes <= maxRetries) {
                continue;
            }
            break;
        }
        // Reached only when attempts run out through a non-200 status or a caught generic
        // exception; code 1 is shared with timeouts.
        throw new NetworkException(1, "retry max error!");
    }

    /**
     * Starts asynchronous execution and delivers success, parsed error, or transport error callbacks.
     */
    public void execute() {
        // Created before any check and stored in fields that buildUrl and doRequest read later
        // inside the executor task.
        config = this.createConfig();
        parser = this.createParser();
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "moduleId illegal!");
            // Both rejections call the listener synchronously on the caller's thread, before any
            // network work.
            listener.onError(3, "moduleId illegal!");
            return;
        }
        if(!ConfigSwitch.isModuleEnabled(this.moduleId)) {
            LogUtil.e(TAG, "is fusing or tracker not enable");
            listener.onError(3, "is fusing or tracker not enable");
            return;
        }

        // Network work runs inside RequestExecutor, so the callbacks below come from whatever
        // thread it uses.
        RequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseStr = doRequest();
                    JSONObject response = new JSONObject(responseStr);
                    // A reply with no "code" field reads as 0 and goes to onError; for
                    // {"code":500} the listener gets onError(500, "response code is 500").
                    int code = response.optInt("code", 0);
                    LogUtil.i(TAG, this + " response code = " + code);
                    if (code != 200) {
                        listener.onError(code, "response code is " + code);
                        return;
                    }
                    listener.onSuccess(parser.parse(response));
                } catch (NetworkException e) {
                    LogUtil.e(TAG, "request error: " + e.getMessage());
                    listener.onError(e.getCode(), e.getMessage());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "parse response error: ", e);
                    // A body that is not a JSON object reports code 1, the same code used for
                    // timeouts and exhausted retries.
                    listener.onError(1, e.getMessage());
                } catch (Exception e) {
                    LogUtil.e(TAG, "request unexpected error: ", e);
                    // Anything else, including an exception thrown by parser.parse, reports code
                    // 4.
                    listener.onError(4, e.getMessage());
                }
            }
        });
    }
}
