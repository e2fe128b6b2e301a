/*
 * Holds a response that WebViewClient2.shouldInterceptUrl can return: MIME type, encoding and body
 * stream. The longer constructor also takes a status code, reason phrase and headers. Both
 * constructors send the stream through setData, which rejects StringBufferInputStream.
 */
package com.vivo.ic.webkit;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Map;

public class WebResourceResponse2
{
    private String mimeType;
    private String encoding;
    private int statusCode;
    private String reasonPhrase;
    private Map<String, String> responseHeaders;
    private InputStream data;
    
    public WebResourceResponse2(final String mimeType, final String encoding, final InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.setData(data);
    }
    
    public InputStream getData() {
        return this.data;
    }
    
    public String getEncoding() {
        return this.encoding;
    }
    
    public String getMimeType() {
        return this.mimeType;
    }
    
    public void setData(final InputStream data) {
        // isAssignableFrom on the runtime class also catches subclasses of
        // StringBufferInputStream, while a null stream passes the check and is stored as null.
        if (data != null && StringBufferInputStream.class.isAssignableFrom(data.getClass())) {
            throw new IllegalArgumentException("StringBufferInputStream is deprecated and must not be passed to a WebResourceResponse");
        }
        this.data = data;
    }
    
    public WebResourceResponse2(final String mimeType, final String encoding, final int statusCode, final String reasonPhrase, final Map<String, String> responseHeaders, final InputStream data) {
        // Chains to the three-argument constructor first, so the stream check runs before the
        // status fields are set; if that check throws, no object is built.
        this(mimeType, encoding, data);
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.responseHeaders = responseHeaders;
    }
}
