/*
 * Supplies the bus's two executors; Schedulers is the default, with a single io thread and a
 * cached calculate pool.
 */
package com.vivo.vipc.databus.interfaces;

import java.util.concurrent.Executor;

/**
 * Threads of the bus: io() for storage and provider work, calculate() for timeouts.
 */
public interface Scheduler {

    Executor io();

    Executor calculate();
}
