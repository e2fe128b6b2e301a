/*
 * Uploads a byte array for one module and event as an HTTP request. createConfig builds the URL
 * from ConfigManager's file upload address plus an fn parameter. It sends application/octet-stream
 * with encryption and compression off, so the body is the raw array from getRequestBody. The reply
 * is parsed by IdentityParser into a JSONObject and delivered through the callback given to the
 * constructor.
 */
package com.vivo.vcodeimpl.upload;

import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.IdentityParser;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.http.ResponseParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文件上传
 */
public class FileUploadRequest extends HttpRequest<JSONObject> {

    private String fileName;

    private byte[] data;

    /**
     * The data array is stored as passed and sent as the whole request body. fileName must be
     * non-null, because createConfig encodes it.
     */
    public FileUploadRequest(String moduleId, String eventId, byte[] data, String fileName, ResponseCallback<JSONObject> responseCallback) {
        super(moduleId, eventId, responseCallback);
        this.data = data;
        this.fileName = fileName;
    }

    @Override
    protected RequestConfig createConfig() {
        // The file name is URL-encoded and appended as the fn query parameter. The upload URL
        // must have no query string of its own.
        String encodedName;
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-name fallback is not
            // expected to run. For example, "a b.txt" becomes "a+b.txt".
            encodedName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = fileName;
        }
        String requestUrl = ConfigManager.getFileUploadUrl().concat("?fn=").concat(encodedName);
        return new RequestConfig.RequestConfigBuilder()
                .setContentType("application/octet-stream").setUrl(requestUrl)
                .setEncrypted(false).setCompressed(false).build();
    }

    @Override
    protected byte[] getRequestBody() {
        return data;
    }

    @Override
    protected ResponseParser<JSONObject> createParser() {
        return new IdentityParser();
    }

    @Override
    protected int getTrafficType() {
        return 3;
    }
}
