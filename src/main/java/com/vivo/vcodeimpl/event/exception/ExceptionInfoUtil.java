/*
 * Static helpers that turn a Throwable into text: its full stack trace through Log, its exception
 * class name, and an MD5 hex digest of a string.
 */
package com.vivo.vcodeimpl.event.exception;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text of a crash: its stack trace, its exception's name, and a short hash to tell crashes
 * apart.
 */
final class ExceptionInfoUtil {
    private ExceptionInfoUtil() {
    }

    static String getStackTraceString(Throwable error) {
        return Log.getStackTraceString(error);
    }

    static String getExceptionName(Throwable error) {
        // A null Throwable gives "" rather than throwing.
        return error == null ? "" : error.getClass().getName();
    }

    /** MD5 of the text, in hex. */
    static String hash(String text) {
        try {
            // getBytes uses the platform's default charset, so the digest depends on that
            // encoding.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte as its unsigned value, so -1 gives "ff"; the 16 digest bytes
                // make 32 hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, the result is the decimal String.hashCode instead; for
            // example, "a" gives "97".
            return String.valueOf(text.hashCode());
        }
    }
}
