/*
 * Sends a form-encoded POST to the address a ServerUrl builds and passes a 200 reply through a
 * parser to a listener. execute() calls requestWithRetry(), which calls createConnection() once
 * per attempt. createConnection() asks the subclass's buildParams() for the body and
 * applyHeaders() for timeouts and headers, and the caller then reads the status code.
 * readResponse() inflates gzip and rejects oversized bodies. Subclasses must set parser before
 * execute() whenever a callback is present, and may override onError() to observe failures.
 */
package com.vivo.upgrade.library.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import com.vivo.upgrade.library.common.UpgradeException;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.parse.ResultCallback;

public abstract class BaseRequest {

    /**
     * Connect and read timeout in milliseconds, which applyHeaders() applies to every connection.
     */
    private int timeout = 10000;

    /**
     * Number of retries after the first attempt; with 1, a request is tried at most twice.
     */
    private int maxRetries = 1;
    protected ServerUrl url;
    protected ResultCallback parser;
    protected ResultListener callback;

    /**
     * Form fields for the body. This is called again on each attempt, so values such as clock
     * readings are fresh for every attempt.
     */
    protected abstract Map buildParams();

    public BaseRequest(ServerUrl url, ResultListener callback) {
        this.url = url;
        this.timeout = 10000;
        this.maxRetries = 1;
        this.callback = callback;
    }

    /**
     * Returns the body of a 200 reply, or null when readResponse() rejects it as too large; every
     * other outcome throws UpgradeException with code 3. outUrl[0] is filled only once a
     * connection is returned, so it stays null if no attempt got one. Trace with maxRetries 1: a
     * timeout on attempt 0 is logged and retried, and a second timeout throws with its message. A
     * 3xx status on both attempts throws code 3 with no message.
     */
    private String requestWithRetry(String[] outUrl) {
        String response = null;
        int retryCount = 0;
        while (true) {
            Logger.debug("BaseRequest", "request retry time: " + retryCount);
            try {
                HttpURLConnection connection = createConnection();
                if (connection != null) {
                    outUrl[0] = connection.getURL().toString();
                    // Reading the status code completes the exchange, so timeouts and connection
                    // failures surface here as IOExceptions and reach the generic catch.
                    int statusCode = connection.getResponseCode();
                    Logger.debug("BaseRequest", "request() statusCode =", Integer.valueOf(statusCode),
                            " thread id:", Long.valueOf(Thread.currentThread().getId()));
                    // Client and server errors fail at once; other non-200 codes are retried.
                    boolean isErrorStatusCode = statusCode >= 400 && statusCode <= 499
                            || statusCode >= 500 && statusCode <= 599;
                    if (statusCode == 200) {
                        response = readResponse(connection);
                        Logger.debug("BaseRequest", "response");
                        break;
                    } else if (isErrorStatusCode) {
                        throw new UpgradeException(3, "status code: " + statusCode);
                    }
                } else {
                    throw new UpgradeException(3);
                }
            } catch (SSLException e) {
                throw new UpgradeException(3, e.getMessage());
            } catch (UpgradeException e) {
                throw e;
            } catch (Exception e) {
                Logger.error("BaseRequest", "doRequest error.", e.getMessage());
                // On the last allowed attempt the cause's message is kept in the thrown error.
                if (retryCount == this.maxRetries) {
                    throw new UpgradeException(3, e.getMessage());
                }
            }
            // Reached after a caught exception or after a non-200 status outside 400–599. The test
            // uses the old count, so attempts run for counts 0 through maxRetries.
            int retryCount2 = retryCount + 1;
            if (retryCount >= this.maxRetries) {
                throw new UpgradeException(3);
            }
            retryCount = retryCount2;
        }
        return response;
    }

    /**
     * Joins the whole body into one string with line breaks dropped, because readLine() strips
     * terminators. Returns null when the declared length is 1048576 bytes or more; a missing
     * length reads as -1, so such a body is read in full. Bytes are decoded with the platform
     * default charset.
     */
    private static String readResponse(HttpURLConnection connection) throws IOException {
        GZIPInputStream gisCloseable = null;
        BufferedReader readerCloseable = null;
        InputStreamReader isrCloseable = null;
        InputStream inputStream = null;
        try {
            int size = connection.getContentLength();
            Logger.debug("BaseRequest", "getResponseData, size = ", Integer.valueOf(size));
            if (size >= 1048576) {
                Logger.debug("BaseRequest", "getResponseData, content length =", Integer.valueOf(size),
                        ", beyond max size", Integer.valueOf(1048576), ", illegal size, abort.");
                return null;
            }
            inputStream = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            // Only a Content-Encoding of gzip, compared case-insensitively, is inflated; any other
            // encoding is read as is.
            if (contentEncoding == null || !contentEncoding.toLowerCase().equals("gzip")) {
                gisCloseable = null;
                isrCloseable = new InputStreamReader(inputStream);
            } else {
                gisCloseable = new GZIPInputStream(inputStream);
                isrCloseable = new InputStreamReader(gisCloseable);
            }
            readerCloseable = new BufferedReader(isrCloseable);
            StringBuilder responseData = new StringBuilder();
            while (true) {
                String tmp = readerCloseable.readLine();
                if (tmp == null) {
                    break;
                }
                responseData.append(tmp);
            }
            Logger.debug("BaseRequest", "getResponseData, read size = ", Integer.valueOf(responseData.length()));
            return responseData.toString();
        } finally {
            if (readerCloseable != null) {
                try {
                    readerCloseable.close();
                } catch (IOException e) {
                }
            }
            if (isrCloseable != null) {
                try {
                    isrCloseable.close();
                } catch (IOException e2) {
                }
            }
            if (gisCloseable != null) {
                try {
                    gisCloseable.close();
                } catch (IOException e3) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                }
            }
        }
    }

    /**
     * Runs on the calling thread and reports through callback when one is set. A null body gives
     * onFailure(3), a body gives onSuccess with the parser's result, and an UpgradeException gives
     * onError() followed by onFailure with its code. With no callback the parser is never called.
     * Other runtime exceptions from the parser or listener propagate to the caller.
     */
    public final void execute() {
        // One-element holder that requestWithRetry() fills with the URL it reached, for use by
        // onError().
        String[] urls = new String[1];
        try {
            String response = requestWithRetry(urls);
            if (response == null) {
                if (this.callback != null) {
                    this.callback.onFailure(3);
                }
            } else if (this.callback != null) {
                this.callback.onSuccess(this.parser.onResult(response));
            }
        } catch (UpgradeException e) {
            onError(e, urls[0]);
            if (this.callback != null) {
                this.callback.onFailure(e.getErrorCode());
            }
        }
    }

    /**
     * Hook that runs before onFailure; url is null when no attempt opened a connection.
     */
    protected void onError(UpgradeException e, String url) {
    }

    /**
     * Performs the same POST as createConnection() but to a URL the caller supplies. The timeouts
     * passed in win over those from applyHeaders() because they are set after it. Content-Length
     * is the encoded body's byte count. The body is written and the stream closed, but no response
     * is read. Any failure is rethrown unchanged through sneakyThrow().
     */
    protected final HttpURLConnection postToUrl(URL url, int connectTimeout, int timeout) {
        HttpURLConnection connection = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            applyHeaders(connection);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(timeout);
            String params = RequestParams.toQueryString(buildParams());
            connection.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            output = connection.getOutputStream();
            output.write(params.getBytes());
            output.flush();
            try {
                output.close();
            } catch (IOException e) {
            }
            return connection;
        } catch (Throwable th) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e2) {
                }
            }
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds the address from url, writes the buildParams() body and returns the open connection
     * for the caller to read. A failure while writing closes the stream and propagates to
     * requestWithRetry(), which retries it.
     */
    private HttpURLConnection createConnection() throws IOException {
        OutputStream output = null;
        HttpURLConnection connection = null;
        String urlStr = this.url.buildUrl();
        URL url = new URL(urlStr);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        applyHeaders(connection);
        connection.setDoOutput(true);
        try {
            output = connection.getOutputStream();
            output.write(RequestParams.toQueryString(buildParams()).getBytes());
            output.flush();
            try {
                output.close();
            } catch (IOException e) {
            }
            return connection;
        } catch (Throwable th) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e2) {
                }
            }
            throw th;
        }
    }

    /**
     * Setup shared by both POST paths: the timeout field for both limits, a fixed browser
     * User-Agent, gzip accepted, form content type and no caching.
     */
    private void applyHeaders(HttpURLConnection connection) {
        connection.setConnectTimeout(this.timeout);
        connection.setReadTimeout(this.timeout);
        connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setUseCaches(false);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Under erasure the cast checks nothing at run time, so the original throwable leaves as
        // is. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
