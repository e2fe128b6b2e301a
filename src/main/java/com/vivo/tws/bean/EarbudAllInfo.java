/*
 * Groups an earbud's attributes, settings and status as three nested objects that Gson fills from
 * the attr, settings and status keys.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class EarbudAllInfo {
    /**
     * Any of the three objects stays null when its key is missing, so each getter's result needs a
     * null check.
     */
    @SerializedName("attr")
    private EarbudAttr attr;
    @SerializedName("settings")
    private EarbudSettings settings;
    @SerializedName("status")
    private EarbudStatus status;

    public EarbudAttr getAttr() {
        return attr;
    }

    public EarbudSettings getSettings() {
        return settings;
    }

    public EarbudStatus getStatus() {
        return status;
    }

    public void setAttr(EarbudAttr attr) {
        this.attr = attr;
    }

    public void setSettings(EarbudSettings settings) {
        this.settings = settings;
    }

    public void setStatus(EarbudStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Lists settings first, which is a different order from the field declarations.
        return "EarbudAllInfo{" +
                "settings = '" + settings + '\'' +
                ",attr = '" + attr + '\'' +
                ",status = '" + status + '\'' +
                '}';
    }
}
