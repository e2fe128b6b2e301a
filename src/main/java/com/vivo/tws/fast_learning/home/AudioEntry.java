/*
 * Holds only the asset path of that sound; the private constructor keeps the class from being
 * instantiated.
 */
package com.vivo.tws.fast_learning.home;

/**
 * The tutorial's own sound, played from the app's assets while it has audio focus.
 */
final class AudioEntry {

    private AudioEntry() {
    }

    static String getAudioPath() {
        return "fast_learning/learning.ogg";
    }
}
