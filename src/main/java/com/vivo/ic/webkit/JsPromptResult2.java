package com.vivo.ic.webkit;

/**
 * Adds the entered text to JsResult2; a separate type keeps prompt handlers apart from alert and
 * confirm handlers.
 */
public interface JsPromptResult2 extends JsResult2
{
    void confirm(String result);
}
