/*
 * One back-forward history entry, which exposes only its original URL.
 */
package com.vivo.ic.webkit;

public interface HistoryItem
{
    String getOriginalUrl();
}
