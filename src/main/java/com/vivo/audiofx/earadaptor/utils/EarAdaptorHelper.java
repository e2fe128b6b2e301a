/*
 * Turns a BinauralParam into a flat int array and runs that array through the native EAParamsCalc
 * to get left and right arrays. parseParams builds the array. applyParams feeds one such array
 * through initialize, setParameters, both view getters and release, all under one lock.
 */
package com.vivo.audiofx.earadaptor.utils;

import audio.hearing.BinauralParam;
import audio.hearing.ChannelPair;

import java.util.Arrays;

import app.util2.TwsLog;

public class EarAdaptorHelper {

    private EAParamsCalc calc;

    private final Object lock = new Object();

    public EarAdaptorHelper() {
        try {
            // Creation goes through the factory, whose class initializer loads the native library
            // first; a failure is only logged and leaves calc null.
            calc = NativeObjectFactory.createParamsCalc();
        } catch (Exception e) {
            TwsLog.debug("EAParamsSet", " EAParamsSet error =>" + e.getMessage());
        }
    }

    public ChannelPair applyParams(int[] param) {
        if (param == null) {
            return null;
        }
        // The lock stops the initialize, set, read and release steps of concurrent callers from
        // interleaving on the static native calls.
        synchronized (lock) {
            // The calculator is initialized at 48000 Hz on every call, since the previous call
            // ended with release.
            calc.initialize(48000);
            EAParamsCalc.setParameters(param);
            ChannelPair cp = new ChannelPair(EAParamsCalc.getViewLeft(), EAParamsCalc.getViewRight());
            TwsLog.debug("EAParamsSet", Arrays.toString(param));
            TwsLog.debug("EAParamsSet", "left: " + cp.getLeft().length);
            TwsLog.debug("EAParamsSet", Arrays.toString(cp.getLeft()));
            calc.release();
            return cp;
        }
    }


    public int[] parseParams(BinauralParam param) {
        if (param == null) {
            return null;
        }
        int cnt = param.getTotalCount();
        TwsLog.verbose("EAParamsSet", "parseParams: cnt " + cnt);
        int i = 0, j = 0;
        // The length is four header slots plus three blocks of cnt; for cnt 2 the result is [2, 0,
        // -6, 9, f1, f2, l1, l2, r1, r2]. Each source array must hold at least cnt entries.
        int[] adaptorParam = new int[cnt * 3 + 4];
        // header: band count followed by fixed values, then frequencies, left and right levels
        adaptorParam[i++] = cnt;
        adaptorParam[i++] = 0;
        adaptorParam[i++] = -6;
        adaptorParam[i++] = 9;
        j = i;
        // Each loop fills cnt slots starting at j, where the previous block ended, copying source
        // element i - j.
        for (; i < cnt + j; i++) {
            adaptorParam[i] = param.getFreqs()[i - j];
            TwsLog.verbose("EAParamsSet", "Freq(" + (i - j + 1) + "): " + adaptorParam[i]);
        }
        j = i;
        for (; i < cnt + j; i++) {
            adaptorParam[i] = param.getNormLeft()[i - j];
            TwsLog.verbose("EAParamsSet", "Left(" + (i - j + 1) + "): " + adaptorParam[i]);
        }
        j = i;
        for (; i < cnt + j; i++) {
            adaptorParam[i] = param.getNormRight()[i - j];
            TwsLog.verbose("EAParamsSet", "Right(" + (i - j + 1) + "): " + adaptorParam[i]);
        }
        return adaptorParam;
    }
}
