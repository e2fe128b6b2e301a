/*
 * Parser hook that maps the raw response text to a result object of any type.
 */
package com.vivo.upgrade.library.parse;

/**
 * Turns a server's response text into the object a request hands to its listener.
 */
public interface ResultCallback {
    Object onResult(String response);
}
