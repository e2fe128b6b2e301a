/*
 * Passes network listeners through to the single NetworkReceiver instance. register and
 * addListener are the same call, and each method returns whatever the receiver's own add or remove
 * returns.
 */
package com.vivo.vcodeimpl.network;

/**
 * Adds and removes listeners of network type changes (NetworkListener.NetworkReceiver).
 */
public final class ListenerRegistry {
    private ListenerRegistry() {
    }

    public static boolean register(NetworkListener listener) {
        return addListener(listener);
    }

    public static boolean addListener(NetworkListener listener) {
        return NetworkListener.NetworkReceiver.getInstance().addListener(listener);
    }

    public static boolean removeListener(NetworkListener listener) {
        return NetworkListener.NetworkReceiver.getInstance().removeListener(listener);
    }
}
