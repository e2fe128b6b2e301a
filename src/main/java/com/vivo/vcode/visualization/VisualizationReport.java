/*
 * Sends one HTTPS POST of subclass-supplied bytes to a collector endpoint and logs the result.
 * Subclasses provide the payload, the stream closing and the verbose-logging switch, and doRequest
 * ties these together, reading the body only on status 200. A system property read by reflection
 * can replace the base address, and every failure is logged rather than thrown.
 */
package com.vivo.vcode.visualization;

import androidx.annotation.Keep;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import vivo.util.VLog;

@Keep
public abstract class VisualizationReport {
    public static final String TAG = "_V_VCode/VisualizationReport";

    public static final String URL = "https://collector.example";

    public static final String POST = "POST";
    public static final String CONTENT_TYPE_OCTET = "application/json";
    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    public static final int DEFAULT_READ_TIMEOUT = 5000;
    public static final String DEFAULT_ENCODED = "UTF-8";

    public static final int STATUS_CODE_OK = 200;

    /**
     * A null or empty array makes doRequest return before any connection is opened.
     */
    protected abstract byte[] getPostData() throws UnsupportedEncodingException;

    protected abstract void closeQuietly(AutoCloseable closeable);

    public abstract boolean isLogSensitiveTestMode();

    /**
     * Runs on the calling thread, and the connect and each read can block up to 5000 ms. Errors
     * are only logged, so the caller gets no result or failure signal.
     */
    protected void doRequest() {
        long start = System.currentTimeMillis();
        byte[] postData = null;
        OutputStream outStream = null;
        BufferedOutputStream out = null;
        HttpsURLConnection conn = null;
        try {
            postData = getPostData();
            if (postData == null || postData.length == 0) {
                return;
            }
            String url = getSystemProperties("vcode.visual.url", URL);
            // For example, with no property set the request goes to the default address followed
            // by ":10280/postData".
            url += ":10280/postData";
            if (isLogSensitiveTestMode()) VLog.d(TAG, "request: " + url);

            URL urlObj = new URL(url);
            conn = (HttpsURLConnection) urlObj.openConnection();
            conn.setRequestMethod(POST);
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            conn.setRequestProperty("Content-type", CONTENT_TYPE_OCTET);
            // Redirects are not followed, so a 3xx reply is logged as a non-200 status and its
            // body is not read.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setUseCaches(false);

            outStream = conn.getOutputStream();
            out = new BufferedOutputStream(outStream);
            out.write(postData);
            out.flush();

            int statusCode = conn.getResponseCode();
            VLog.i(TAG, "response statusCode = " + statusCode);
            if (statusCode == STATUS_CODE_OK) {
                String response = getResponseData(conn);
                VLog.d(TAG, "response = " + response);
            }
            if (isLogSensitiveTestMode()) VLog.d(TAG, "get response spend:" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            VLog.e(TAG, "doRequest error.", e);
        } finally {
            // The buffered wrapper is closed before the raw stream. Either may still be null after
            // the early return or an early exception, so closeQuietly must accept null.
            closeQuietly(out);
            closeQuietly(outStream);
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Joins lines without separators, so line breaks are dropped. The reader uses the platform
     * default charset rather than DEFAULT_ENCODED.
     */
    private String getResponseData(HttpsURLConnection conn) throws IOException {
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            VLog.i(TAG, "getResponseData, size = " + conn.getContentLength());

            in = conn.getInputStream();
            reader = new InputStreamReader(in);
            bufferedReader = new BufferedReader(reader);
            String line = null;
            StringBuilder data = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                data.append(line);
            }
            return data.toString();
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(reader);
            closeQuietly(in);
        }
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection and falls back to defVal if the
     * lookup fails or yields null or "". Only lookup failures are logged.
     */
    public static String getSystemProperties(String key, String defVal) {
        String value;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) get.invoke(null, key);
        } catch (Exception e) {
            value = defVal;
            VLog.e(TAG, "getSystemProperties key = " + key + " error ", e);
        }

        if (value == null || value.length() == 0) {
            value = defVal;
        }
        return value;
    }
}
