/*
 * Stand-in for the security-key SDK's cipher (com.vivo.seckeysdk.SecurityKeyCipher), which cannot
 * be had: it seals request parameters and opens server answers with the device's keys. This
 * stand-in holds no keys and seals nothing: parameters go out form-encoded in UTF-8 and answers are
 * taken as the plain text they are.
 */
package com.vivo.seckeysdk;

import android.content.Context;
import android.net.Uri;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SecurityKeyCipher {
    private static SecurityKeyCipher instance;

    private SecurityKeyCipher() {
    }

    public static synchronized SecurityKeyCipher getInstance(Context context, String accessKey) {
        if (instance == null) {
            instance = new SecurityKeyCipher();
        }
        return instance;
    }

    public String decryptResponse(String response) throws SecurityKeyException {
        if (response == null) {
            throw new SecurityKeyException("no response", 0);
        }
        return response;
    }

    /**
     * The parameters as a form body; the type names the SDK's key and is not used here.
     */
    public byte[] toSecurityBytes(Map<String, String> params, int type) throws SecurityKeyException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
