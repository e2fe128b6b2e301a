/*
 * Plain holder with a getter and a setter for each of its three strings; nothing is checked, so
 * any field can be null when the notification leaves it out.
 */
package com.vivo.tws.server.feature.fast_learning;

/**
 * A fast-learning event of the earbuds, as the notification carries it (JSON through gson): the
 * earbud's address, its peer's and the event name.
 */
public class FastLearningResponse {
    /**
     * The field names are the JSON keys the mapping matches.
     */
    private String mac;
    private String peer;
    private String event;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
