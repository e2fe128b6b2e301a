/*
 * Holds two public static ReflectorWithError slots, both starting null and open to assignment by
 * any code.
 */
package com.vivo.v5.extension;

import app.reflect.Reflector;

/**
 * 反射信息的Holder
 */
public final class ReflectorHolder {
    public static  Reflector.ReflectorWithError primaryReflector = null;

    public static Reflector.ReflectorWithError fallbackReflector = null;

}
