/*
 * Receives each Response of a call. Default() supplies a subscriber that ignores them, for calls
 * subscribed without one.
 */
package com.vivo.vipc.databus.interfaces;

import com.vivo.vipc.databus.request.Response;

/**
 * Receives the replies of a call, and for action 2 every notification the server pushes.
 */
public interface Subscriber {

    void onResponse(Response response);

    /**
     * A subscriber that drops what it receives, used when a call is subscribed without one.
     */
    static Subscriber Default() {
        // A new anonymous instance on every call, not a shared one.
        return new Subscriber() {
            @Override
            public void onResponse(Response response) {
            }
        };
    }
}
