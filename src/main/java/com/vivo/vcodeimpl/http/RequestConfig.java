/*
 * Holds the target address, content type and compression and encryption flags that HttpRequest
 * reads; RequestConfigBuilder validates them before the private constructor derives the final URL.
 */
package com.vivo.vcodeimpl.http;

import android.text.TextUtils;

/**
 * Describes the target URL, payload-format flags, and content metadata for
 * an HTTP request.
 */
public class RequestConfig {
    private String host;
    private String path;

    /**
     * Defaults to true, so a URL assembled from host and path uses https unless setSecure(false)
     * was called.
     */
    private boolean secure = true;

    private boolean encrypted;
    private boolean compressed;

    private String contentType;

    /**
     * Either the builder's URL as given or one assembled from host and path; HttpRequest appends
     * its query parameters to it.
     */
    private String url;

    public String getContentType() {
        return contentType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isCompressed() {
        return compressed;
    }

    private RequestConfig(RequestConfigBuilder builder) {
        this.host = builder.host;
        this.path = builder.path;
        this.encrypted = builder.encrypted;
        this.compressed = builder.compressed;
        this.contentType = builder.contentType;
        // An explicit URL takes precedence over host and path, and its own prefix decides secure,
        // overriding any setSecure value.
        if (builder.url != null) {
            this.url = builder.url;
            this.secure = this.url.startsWith("https");
        } else {
            this.secure = builder.secure;
            StringBuilder urlBuilder = new StringBuilder();
            if (this.secure) {
                urlBuilder.append("https").append("://");
            } else {
                urlBuilder.append("http").append("://");
            }
            this.url = urlBuilder.append(this.host).append("/").append(this.path).toString();
        }
    }

    public static class RequestConfigBuilder {
        private String host;
        private String path;

        private boolean secure = true;

        private String contentType;

        private boolean encrypted;
        private boolean compressed;

        private String url;
        public RequestConfigBuilder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public RequestConfigBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestConfigBuilder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        public RequestConfigBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public RequestConfigBuilder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        /**
         * Requires a content type plus either a URL or both host and path, with empty strings
         * counted as missing; otherwise it throws NullPointerException rather than building a
         * partial config.
         */
        public RequestConfig build() {
            if (TextUtils.isEmpty(this.contentType) ||
                    (TextUtils.isEmpty(this.url) &&
                            (TextUtils.isEmpty(this.host) || TextUtils.isEmpty(this.path)))) {
                throw new NullPointerException("params illegal! plz check!");
            }
            return new RequestConfig(this);
        }
    }
}
