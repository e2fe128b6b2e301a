/*
 * Handle for an HTTP auth request, which WebViewClient2 cancels by default.
 */
package com.vivo.ic.webkit;

public interface HttpAuthHandler2
{
    void cancel();
}
