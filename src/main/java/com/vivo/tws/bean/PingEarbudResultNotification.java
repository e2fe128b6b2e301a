/*
 * Holds a Boolean result and an EarbudAttr, which Gson maps to the result and attr JSON keys.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class PingEarbudResultNotification {
    @SerializedName("result")
    private Boolean result;

    @SerializedName("attr")
    private EarbudAttr attr;

    public PingEarbudResultNotification(){
    }

    public PingEarbudResultNotification(boolean result, EarbudAttr attr) {
        this.result = result;
        this.attr = attr;
    }

    public EarbudAttr getAttr() {
        return attr;
    }

    /**
     * Unboxes the Boolean field, so it throws NullPointerException when result was never set, for
     * example after the no-argument constructor or after parsing JSON without a result key.
     */
    public boolean isResult() {
        return result;
    }

    public void setAttr(EarbudAttr attr) {
        this.attr = attr;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "PingEarbudResultNotification{" +
                "result = '" + result + '\'' +
                ",attr = '" + attr + '\'' +
                '}';

    }
}
