package com.vivo.ic.webkit;

/**
 * Result handle of a JavaScript dialog (alert, confirm, before-unload), handed to
 * WebChromeClient2; it declares no members.
 */
public interface JsResult2
{
}
