/*
 * Receives tooHeavyFetch with the count of the fetch judged too large.
 */
package com.vivo.vipc.consumer.api;

/**
 * Told when a consumer fetches more LiveData than a producer can serve.
 */
public interface ConsumerExceptionHandler {
    void tooHeavyFetch(int fetchCount);
}
