package com.vivo.ic.webkit;

/**
 * A client certificate request; the client can only refuse it.
 */
public interface ClientCertRequest2 extends CancelableRequest
{
}
