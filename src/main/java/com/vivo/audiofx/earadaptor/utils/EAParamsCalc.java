/*
 * Java handle over native parameter-calculation code. Every native method is static, so the
 * instance itself holds no state. The native side receives only a weak reference to the instance,
 * which does not keep it reachable. Callers initialize with a sample rate, set parameters, read
 * the left and right view arrays, then release.
 */
package com.vivo.audiofx.earadaptor.utils;

import java.lang.ref.WeakReference;

class EAParamsCalc {
    EAParamsCalc() {
        nativeCreate(new WeakReference<>(this));
    }

    public void release() {
        nativeDeinit();
    }

    private static native void nativeCreate(Object object);

    private static native void nativeDeinit();

    private static native void nativeInit(int sampleRate);

    public static native short[] getViewLeft();

    public static native short[] getViewRight();

    public static native int setParameters(int[] parameters);

    public void initialize(int sampleRate) {
        nativeInit(sampleRate);
    }
}
