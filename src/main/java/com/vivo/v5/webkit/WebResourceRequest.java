/*
 * Read-only description of one web resource request, exposed through getters only. Every getter
 * carries the same ProxyMethod annotation with code 0.
 */
package com.vivo.v5.webkit;

import android.net.Uri;

import androidx.annotation.Keep;

import proxy.ProxyMethod;

import java.util.Map;

@Keep
public interface WebResourceRequest {
    @ProxyMethod(code = 0)
    Uri getUrl();

    @ProxyMethod(code = 0)
    boolean isForMainFrame();

    @ProxyMethod(code = 0)
    boolean hasGesture();

    @ProxyMethod(code = 0)
    String getMethod();

    @ProxyMethod(code = 0)
    Map<String, String> getRequestHeaders();
}
