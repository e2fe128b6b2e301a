/*
 * One method taking the failing thread, the error and a force flag.
 */
package com.vivo.vcode.interf.exception;

/**
 * Records a crash of the SDK's code as an event.
 */
public interface IExceptionHandler {
    void handle(Thread thread, Throwable error, boolean force);
}
