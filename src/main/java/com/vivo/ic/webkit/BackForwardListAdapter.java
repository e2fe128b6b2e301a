package com.vivo.ic.webkit;

/**
 * Detail handed to WebViewClient2.onRenderProcessGone; it declares no members.
 */
public interface BackForwardListAdapter
{
}
