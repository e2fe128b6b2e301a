/*
 * Receives the error code and message of a request that could not be served.
 */
package com.vivo.vipc.databus.interfaces;

/**
 * Told of a request that could not be served.
 */
public interface IOnError {

    void onError(int errorCode, String errorMsg);
}
