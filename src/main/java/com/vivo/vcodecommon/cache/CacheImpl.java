/*
 * Stores one value of the given class as JSON text in a single file; read, write and clear lock on
 * the instance only, so two instances on the same file do not exclude each other.
 */
package com.vivo.vcodecommon.cache;

import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.io.FileUtil;

import java.io.File;

/**
 * Keeps one object as JSON text in a file (JsonUtil); a missing or unreadable file reads as null.
 */
public class CacheImpl<T> implements ICache<T> {
    private final Class<T> mClass;
    private final File mFile;

    public CacheImpl(Class<T> clazz, File file) {
        mClass = clazz;
        mFile = file;
    }

    @Override
    public synchronized T read() {
        if (mFile == null || !mFile.isFile()) {
            return null;
        }
        String text = FileUtil.readFile(mFile);
        // An empty file reads as null, just like a missing one or a path that is a directory.
        return text == null || text.isEmpty() ? null : JsonUtil.fromJson(text, mClass);
    }

    @Override
    public synchronized boolean write(T value) {
        if (mFile == null || value == null) {
            // A null file or value returns false without touching disk; otherwise the result is
            // the file write's own.
            return false;
        }
        return FileUtil.writeFile(mFile, JsonUtil.toJson(value));
    }

    @Override
    public synchronized void clear() {
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
    }
}
