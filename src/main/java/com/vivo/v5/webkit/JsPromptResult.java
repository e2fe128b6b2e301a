/*
 * Prompt answer that adds confirming with the entered text to JsResult's cancel and confirm.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IJsPromptResult;

/**
 * Answer to a JavaScript prompt; confirm(String) hands the typed text to the core.
 */
public class JsPromptResult extends JsResult {
    /**
     * A second, typed reference to the same object as the base field, which is private there and
     * lacks confirm(String); when null, confirm does nothing.
     */
    private final IJsPromptResult promptResult;

    JsPromptResult(IJsPromptResult result) {
        super(result);
        this.promptResult = result;
    }

    public final void confirm(String result) {
        if (promptResult != null) {
            promptResult.confirm(result);
        }
    }
}
