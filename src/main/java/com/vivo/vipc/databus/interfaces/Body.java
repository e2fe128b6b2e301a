/*
 * Gives a request or response payload as raw bytes, as StringBody and ParcelBody do.
 */
package com.vivo.vipc.databus.interfaces;

/**
 * The payload of a request or response, as bytes.
 */
public interface Body {

    byte[] data();
}
