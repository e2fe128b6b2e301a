/*
 * Blocks the calling thread until the call's Response arrives; await(time) takes a bound on the
 * wait.
 */
package com.vivo.vipc.databus.interfaces;

import com.vivo.vipc.databus.request.Response;

/**
 * A request that blocks the calling thread until its response comes.
 */
public interface SyncCall {

    Response await();

    Response await(long time);
}
