/*
 * Callback with a success path that takes the parsed type T and an error path that takes a code
 * and a message.
 */
package com.vivo.vcodeimpl.http;

/**
 * Result of an HttpRequest: the parsed response, or an error code with its message.
 */
public interface ResponseCallback<T> {
    void onSuccess(T data);

    void onError(int errCode, String errMsg);
}
