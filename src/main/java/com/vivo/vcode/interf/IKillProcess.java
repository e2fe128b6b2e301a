/*
 * One no-argument callback; each implementer decides what it saves before the process ends.
 */
package com.vivo.vcode.interf;

/**
 * Told when the process is about to be killed, to save what it holds.
 */
public interface IKillProcess {
    void onKillProcess();
}
