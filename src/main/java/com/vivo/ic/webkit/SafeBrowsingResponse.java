/*
 * Answers a safe-browsing hit; by default WebViewClient2 shows an interstitial.
 */
package com.vivo.ic.webkit;

public interface SafeBrowsingResponse
{
    void showInterstitial(final boolean p0);
}
