/*
 * Wrapper that forwards cancel and confirm to the core's dialog result.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IJsResult;

/**
 * Answer to a JavaScript dialog, handed on to the core's result.
 */
public class JsResult {
    /**
     * May be null, in which case both calls do nothing.
     */
    private final IJsResult result;

    JsResult(IJsResult result) {
        this.result = result;
    }

    public final void cancel() {
        if (result != null) {
            result.cancel();
        }
    }

    public final void confirm() {
        if (result != null) {
            result.confirm();
        }
    }
}
