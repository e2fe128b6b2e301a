/*
 * Stand-in for the security-key SDK's entry class (com.vivo.seckeysdk.SecurityKeyCipher), which
 * cannot be had. An app gets an instance with its access key, a constructor entry that
 * ProtocolPackage checks (tag, this app's package, CRC). The work is done by the SDK's own ciphers
 * in the tree: PlatformCipher (through its proxy) where the phone has the ROM key service, else
 * SecurityKeyCipher2 over the SDKCipherNative stand-in. Request parameters become a sorted query
 * string, encrypted with the AES key into a key packet and sent as Base64 text; a response is
 * such text, decrypted the same way.
 */
package com.vivo.seckeysdk;

import android.content.Context;
import android.util.Base64;

import com.vivo.seckeysdk.utils.SecurityKeyCipher2;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import cipher.platform.PlatformCipher;
import cipher.platform.PlatformCipherProxy;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.crypto2.NetUtil;
import app.crypto2.ProtocolPackage;
import app.crypto2.SecurityKeyService;
import app.crypto2.UrlParamUtils;
import app.util2.TwsLog;

public class SecurityKeyCipher {
    private static final Map<String, SecurityKeyCipher> instances = new HashMap<>();
    private final SecurityKeyService cipher;

    private SecurityKeyCipher(SecurityKeyService cipher) {
        this.cipher = cipher;
    }

    /** Null when the access key is not a valid constructor entry of this app, or the cipher fails to start. */
    public static synchronized SecurityKeyCipher getInstance(Context context, String accessKey) {
        SecurityKeyCipher instance = instances.get(accessKey);
        if (instance != null) {
            return instance;
        }
        try {
            ProtocolPackage.fromConstructorString(context, null, accessKey);
        } catch (SecurityKeyException e) {
            TwsLog.error("SecurityKey", "access key refused: " + e.getMessage() + " (" + e.getErrorCode() + ")");
            return null;
        }
        SecurityKeyService cipher = PlatformCipher.isPlatformSupported()
                ? PlatformCipherProxy.createProxy(context) : SecurityKeyCipher2.getInstance(context, false);
        if (cipher == null) {
            return null;
        }
        instance = new SecurityKeyCipher(cipher);
        instances.put(accessKey, instance);
        return instance;
    }

    /** Mode 3 is the soft mode that the ciphers switch to; the others are named by ProtocolPackage. */
    public static String modeToString(int mode) {
        return mode == 3 ? "SOFT_PROTECTION" : ProtocolPackage.protectionModeName(mode);
    }

    /** The parameters (empty values dropped, keys sorted, URL-encoded) encrypted in the given cipher mode. */
    public byte[] toSecurityBytes(Map<String, String> params, int mode) throws SecurityKeyException {
        if (!cipher.isModeSupported(mode)) {
            throw new SecurityKeyException("operate mode not match", 152);
        }
        try {
            String query = UrlParamUtils.buildQueryString(UrlParamUtils.filterEmptyParams(params), true, true, false);
            return NetUtil.toText(cipher.encryptWithAlias(query.getBytes(StandardCharsets.UTF_8), "{}")).getBytes(StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new SecurityKeyException(e, -1000);
        }
    }

    public String decryptResponse(String response) throws SecurityKeyException {
        byte[] packet;
        try {
            packet = Base64.decode(response, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
        return new String(cipher.decryptWithKey(packet), StandardCharsets.UTF_8);
    }
}
