/*
 * Configures a native sine generator at construction. Samples are then pulled with getSamples, and
 * channel volumes are changed with setVolume.
 */
package com.vivo.audiofx.earadaptor.utils;

import java.lang.ref.WeakReference;

public class SineGenUtil {
    static {
        System.loadLibrary("native-vafx");
    }

    public SineGenUtil(int sampleRate, int channel, int bits, int mode, int freq, int duration, int volume) {
        // Volume is clamped to 0..100 before it reaches native code, so 150 becomes 100 and -5
        // becomes 0.
        nativeInit(new WeakReference<>(this), sampleRate, channel, bits, mode, freq, duration, volume > 100 ? 100 : volume < 0 ? 0 : volume);
    }

    public static native int getSamples(byte[] data, int len);

    private static native void nativeInit(Object object, int sampleRate, int channel, int bits, int mode, int freq, int duration, int volume);

    public static native void setVolume(int left, int right);
}
