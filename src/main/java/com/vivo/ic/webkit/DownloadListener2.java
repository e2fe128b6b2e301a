package com.vivo.ic.webkit;

/**
 * Receives notice that a download starts, with four strings and a long.
 */
public interface DownloadListener2
{
    void onDownloadStart(final String p0, final String p1, final String p2, final String p3, final long p4);
}
