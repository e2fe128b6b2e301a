/*
 * Holds three module-id lists read from the JSON keys F, K and N, and maps a module id to a layer.
 * getLayer checks F, then N, then K, so an id in several lists gets the highest match. For
 * example, an id in both K and N yields 2, and an id in none of the lists, or null lists, yields
 * 0.
 */
package com.vivo.vcodeimpl.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.FastJsonUtils;

import java.util.List;

/**
 * 兼容控制
 */
@Keep
public class CompatModulesId {
    @JSONField(name = "F")
    private List<String> fCompat;
    @JSONField(name = "K")
    private List<String> kCompat;
    @JSONField(name = "N")
    private List<String> nCompat;


    public int getLayer(String modId) {
        // The lookup holds this object's lock for the whole sequence of list checks.
        synchronized (this) {
            if (fCompat != null && fCompat.contains(modId)) {
                return 3;
            } else if (nCompat != null && nCompat.contains(modId)) {
                return 2;
            } else if (kCompat != null && kCompat.contains(modId)) {
                return 1;
            }
            return 0;
        }
    }


    public List<String> getfCompat() {
        return fCompat;
    }

    public List<String> getkCompat() {
        return kCompat;
    }

    public List<String> getnCompat() {
        return nCompat;
    }

    public void setfCompat(List<String> fCompat) {
        this.fCompat = fCompat;
    }

    public void setkCompat(List<String> kCompat) {
        this.kCompat = kCompat;
    }

    public void setnCompat(List<String> nCompat) {
        this.nCompat = nCompat;
    }

    @Override
    public String toString() {
        // Serialized with FastJsonUtils, so the output uses the JSONField names F, K and N.
        return FastJsonUtils.toJsonString(this);
    }
}
