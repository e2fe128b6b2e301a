package com.vivo.v5.interfaces;

import android.net.Uri;
import java.util.Map;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a resource request.
 */
public interface IWebResourceRequest {
    String getMethod();

    Map<String, String> getRequestHeaders();

    Uri getUrl();

    boolean hasGesture();

    boolean isForMainFrame();
}
