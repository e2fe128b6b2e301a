/*
 * Pairs a Nuwa layout path with the listener for its views. Both are set once, and either may be
 * null because nothing here checks them.
 */
package com.vivo.vipc.livedata;

/**
 * The layout a producer's LiveData is shown with, and who hears about its views.
 */
public class NuwaViewMeta {
    private final String mNuwaLayoutPath;
    private final NuwaViewListener mNuwaViewListener;

    public NuwaViewMeta(String nuwaLayoutPath, NuwaViewListener nuwaViewListener) {
        mNuwaLayoutPath = nuwaLayoutPath;
        mNuwaViewListener = nuwaViewListener;
    }

    public String getNuwaLayoutPath() {
        return mNuwaLayoutPath;
    }

    public NuwaViewListener getNuwaViewListener() {
        return mNuwaViewListener;
    }
}
