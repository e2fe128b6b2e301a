/*
 * Holds the MIME type, encoding and body stream of a response. The stream is kept as given and is
 * never read or closed here; WebView's client adapter copies all three values into the core's own
 * response.
 */
package com.vivo.v5.webkit;

import java.io.InputStream;

/**
 * A response a client returns in place of loading from the network.
 */
public class WebResourceResponse {
    private String mimeType;
    private String encoding;
    private InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
