/*
 * Stores and retrieves payloads, either as raw bytes or as Bundles, under an authority, schema and
 * key. put and putComplex report success as a boolean, take and takeComplex return what was
 * stored, and call dispatches the same operations by method name.
 */
package com.vivo.vipc.databus.storage;

import android.os.Bundle;

/**
 * Where the bus keeps request and response payloads, keyed by authority, schema and key.
 * call(method, extras) serves the same operations for the provider ("put", "putComplex", "take",
 * "takeComplex").
 */
public interface Storage {

    boolean put(String authority, String schema, String key, byte[] data);

    byte[] take(String authority, String schema, String key);

    boolean putComplex(String authority, String schema, String key, Bundle complexData);

    Bundle takeComplex(String authority, String schema, String key);

    Bundle call(String method, Bundle extras);
}
