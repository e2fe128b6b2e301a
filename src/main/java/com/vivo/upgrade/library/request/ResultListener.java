/*
 * Outcome callback for a request: a parsed result or an int error code.
 */
package com.vivo.upgrade.library.request;

/**
 * Told the parsed result of a request, or its error code.
 */
public interface ResultListener {
    void onSuccess(Object result);

    void onFailure(int errorCode);
}
