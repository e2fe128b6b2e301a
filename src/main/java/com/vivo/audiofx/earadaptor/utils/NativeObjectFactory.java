/*
 * Loads the native-vafx library when the class is first initialized, then builds the native-backed
 * helpers. Creating them here makes sure the library is loaded before their constructors call
 * native code.
 */
package com.vivo.audiofx.earadaptor.utils;

public class NativeObjectFactory {
    static {
        System.loadLibrary("native-vafx");
    }

    public static EAParamsCalc createParamsCalc() {
        return new EAParamsCalc();
    }

    public static RMSUtil createRmsUtil() {
        return new RMSUtil();
    }

    public static SineGenUtil createSineGenUtil(int sampleRate, int channel, int bits, int mode, int freq, int duration, int volume) {
        return new SineGenUtil(sampleRate, channel, bits, mode, freq, duration, volume);
    }
}
