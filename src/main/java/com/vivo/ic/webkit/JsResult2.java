package com.vivo.ic.webkit;

/**
 * Result handle of a JavaScript dialog (alert, confirm, before-unload), handed to
 * WebChromeClient2; a handler that takes the dialog answers the page through it.
 */
public interface JsResult2
{
    void cancel();

    void confirm();
}
