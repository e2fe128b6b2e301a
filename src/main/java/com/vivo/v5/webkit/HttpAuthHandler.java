/*
 * Abstract handle whose cancel declines an HTTP authentication challenge.
 */
package com.vivo.v5.webkit;

/**
 * Answer to an HTTP authentication challenge.
 */
public abstract class HttpAuthHandler {
    public abstract void cancel();
}
