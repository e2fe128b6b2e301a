/*
 * Handle for an SSL error, which WebViewClient2 cancels by default.
 */
package com.vivo.ic.webkit;

public interface SslErrorHandler2
{
    void cancel();
}
