/*
 * Stand-in for the security-key SDK's facade (com.vivo.seckeysdk.SecurityKeyCipher), which is not
 * served anywhere: the real one seals request parameters with keys held by the phone's key service
 * and opens the server's sealed answers. No key service exists here, so this one does the plain
 * part of the work: the parameters go out as a URL-encoded form (UTF-8), whatever the security
 * level asked for, and an answer is taken as plain text.
 */
package com.vivo.seckeysdk;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SecurityKeyCipher {

    /** No key service to reach: the context and access key are not needed. */
    public static SecurityKeyCipher getInstance(Context context, String accessKey) {
        return new SecurityKeyCipher();
    }

    /** Encodes the parameters as a form body; type is the requested security level. */
    public byte[] toSecurityBytes(Map<String, String> params, int type) throws SecurityKeyException {
        if (params == null) {
            throw new SecurityKeyException("no parameters", 101);
        }
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new SecurityKeyException(e, 101);
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The server's answer, which reaches this stand-in unsealed. */
    public String decryptResponse(String response) throws SecurityKeyException {
        if (response == null) {
            throw new SecurityKeyException("no response", 102);
        }
        return response;
    }
}
