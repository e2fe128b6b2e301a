/*
 * Starts a call whose replies go to the subscriber given to onSubscribe; unSubscribe ends that
 * subscription.
 */
package com.vivo.vipc.databus.interfaces;

/**
 * A request that answers through its subscriber.
 */
public interface AsyncCall {

    void onSubscribe(Subscriber subscriber);

    void unSubscribe();
}
