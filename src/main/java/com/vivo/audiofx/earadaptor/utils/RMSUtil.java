/*
 * Java handle for native level measurement: calculate returns a double for a byte buffer and
 * length, and getScoreDouble reads a score. This class loads no library of its own.
 */
package com.vivo.audiofx.earadaptor.utils;

import java.lang.ref.WeakReference;

public class RMSUtil {
    public RMSUtil() {
        nativeInit(new WeakReference<>(this));
    }

    public static native double calculate(byte[] data, int len);

    private static native void nativeInit(Object object);

    public static native double getScoreDouble();
}
