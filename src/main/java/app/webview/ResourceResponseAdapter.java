/*
 * Holds a MIME type, an encoding and a body stream, all set once at construction, and returns them
 * unchanged through the IWebResourceResponse getters.
 */
package app.webview;

import com.vivo.v5.interfaces.IWebResourceResponse;

import java.io.InputStream;

/**
 * A response made by the app (not by a V5 core), as ChromiumAdapters.createWebResourceResponse
 * hands it out while the system web view is in use.
 */
public final class ResourceResponseAdapter implements IWebResourceResponse {
    private final String mimeType;
    private final String encoding;
    /**
     * The stream is handed out as it is and is never opened, read or closed here, so closing it is
     * left to whoever reads the response.
     */
    private final InputStream data;

    public ResourceResponseAdapter(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    @Override
    public InputStream getData() {
        return data;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }
}
