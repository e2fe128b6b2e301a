package com.vivo.v5.interfaces;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the answer to an SSL error.
 */
public interface ISslErrorHandler {
    void cancel();

    void proceed();
}
