/*
 * Compresses a byte array to GZIP in memory.
 */
package com.vivo.vcodecommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of request bodies.
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIP stream at the end of the try block writes its trailer before the buffer
        // is read; read any earlier and the stream would be incomplete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }
}
