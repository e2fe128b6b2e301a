/*
 * Answers a geolocation prompt from WebChromeClient2 with a string and two flags.
 */
package com.vivo.ic.webkit;

public interface GeolocationCallback
{
    void invoke(final String p0, final boolean p1, final boolean p2);
}
