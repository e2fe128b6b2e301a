/*
 * Back-forward list copied from WebViewInterface, which exposes only its current HistoryItem.
 */
package com.vivo.ic.webkit;

public interface WebBackForwardList2
{
    HistoryItem getCurrentItem();
}
