/*
 * Hands HTTPS connections their hostname check from one place, here the default verifier of
 * HttpsURLConnection.
 */
package com.vivo.vcodeimpl.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * The hostname check for the SDK's HTTPS requests: the platform's default one.
 */
final class HostnameVerifierProvider {
    private HostnameVerifierProvider() {
    }

    static HostnameVerifier getVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
