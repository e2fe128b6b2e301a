/*
 * Abstract handle whose cancel declines a server's client-certificate request.
 */
package com.vivo.v5.webkit;

/**
 * A server's request for a client certificate.
 */
public abstract class ClientCertRequest {
    public abstract void cancel();
}
