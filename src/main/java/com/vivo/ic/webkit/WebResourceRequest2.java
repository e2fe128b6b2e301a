/*
 * A resource request's method, headers, URL and main-frame flag, as read by WebViewClient2.
 */
package com.vivo.ic.webkit;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest2
{
    String getMethod();
    
    Map<String, String> getRequestHeaders();
    
    Uri getUrl();
    
    boolean isForMainFrame();
}
