package com.vivo.vipc.databus.interfaces;

/**
 * Marks the two ends of the bus: the client's call proxy and the server's proxy.
 */
public interface Bus {
}
