package com.vivo.v5.interfaces;

import java.io.InputStream;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a resource response.
 */
public interface IWebResourceResponse {
    InputStream getData();

    String getEncoding();

    String getMimeType();
}
