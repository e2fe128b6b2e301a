package com.vivo.v5.interfaces;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the answer to a JavaScript prompt.
 */
public interface IJsPromptResult extends IJsResult {
    void confirm(String result);
}
