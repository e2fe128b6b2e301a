package com.vivo.v5.interfaces;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a client certificate request.
 */
public interface IClientCertRequest {
    void cancel();

    String getHost();

    String[] getKeyTypes();

    int getPort();

    Principal[] getPrincipals();

    void ignore();

    void proceed(PrivateKey privateKey, X509Certificate[] chain);
}
