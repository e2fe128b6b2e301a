/*
 * Holds earbud identity values that Gson reads: mac, model, peer, platform, project and sn.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

public class EarbudAttr {
    /**
     * Gson builds this class through its no-argument constructor, so the initial values stay when
     * a key is missing: strings read as empty and model reads as -1. An explicit JSON null still
     * sets a string field to null.
     */
    @SerializedName("mac")
    private String mac = "";
    /**
     * -1 lies outside every range EarbudModels tests, so each of its checks returns false for an
     * unset model.
     */
    @SerializedName("model")
    private int model = -1;
    @SerializedName("peer")
    private String peer = "";
    @SerializedName("platform")
    private String platform = "";
    @SerializedName("project")
    private String project = "";
    @SerializedName("sn")
    private String sn = "";

    public String getMac() {
        return mac;
    }

    public int getModel() {
        return model;
    }

    public String getPeer() {
        return peer;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProject() {
        return project;
    }

    public String getSn() {
        return sn;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "EarbudAttr{" +
                "peer = '" + peer + '\'' +
                ",project = '" + project + '\'' +
                ",model = '" + model + '\'' +
                ",sn = '" + sn + '\'' +
                ",mac = '" + mac + '\'' +
                ",platform = '" + platform + '\'' +
                '}';
    }
}
