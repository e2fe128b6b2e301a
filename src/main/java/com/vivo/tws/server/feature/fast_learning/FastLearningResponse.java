package com.vivo.tws.server.feature.fast_learning;

/**
 * A gesture the earbuds reported during the tutorial, as the fast_learning server sends it on
 * (JSON): the earbud's address, its peer's, and the event's name.
 */
public class FastLearningResponse {
    private String mac;
    private String peer;
    private String event;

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
