/*
 * Its one method, cancel, is how a client refuses the request it was handed.
 */
package com.vivo.ic.webkit;

/**
 * A request from the page that a client may refuse, passed to
 * WebViewClient2.onReceivedCancelRequest.
 */
public interface CancelableRequest
{
    void cancel();
}
