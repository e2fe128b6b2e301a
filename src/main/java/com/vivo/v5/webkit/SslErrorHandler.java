/*
 * Handle a WebViewClient gets for an SSL error; cancel goes on to the core's handler.
 */
package com.vivo.v5.webkit;

/**
 * Answer to an SSL error: go on or stop.
 */
public abstract class SslErrorHandler {
    public abstract void cancel();
}
