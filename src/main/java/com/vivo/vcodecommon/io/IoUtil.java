/*
 * Closes resources for cleanup code; a stream's close failure is swallowed.
 */
package com.vivo.vcodecommon.io;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Closing of streams and cursors without letting a failure escape.
 */
public final class IoUtil {
    private IoUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do: the resource is gone either way
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        // Cursor close errors are not caught; a null or already closed cursor is left alone.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
