/*
 * Read, write and clear one persisted value of type T.
 */
package com.vivo.vcodecommon.cache;

/**
 * A single object kept in a file across runs.
 */
public interface ICache<T> {
    T read();

    boolean write(T value);

    void clear();
}
