/*
 * Keeps one process-wide list of IKillProcess listeners and calls each one, in registration order,
 * when onKillProcess is fired.
 */
package com.vivo.vcodeimpl.process;

import com.vivo.vcode.interf.IKillProcess;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered part that the process is about to be killed, so each can save its
 * state.
 */
public final class KillProcessDispatcher {
    private static final KillProcessDispatcher INSTANCE = new KillProcessDispatcher();
    /**
     * A copy-on-write list, so a listener can register while a dispatch runs without breaking the
     * loop; the running loop does not see the new listener. addIfAbsent ignores a second
     * registration of an equal listener.
     */
    private final CopyOnWriteArrayList<IKillProcess> mListeners = new CopyOnWriteArrayList<>();

    private KillProcessDispatcher() {
    }

    public static KillProcessDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(IKillProcess listener) {
        mListeners.addIfAbsent(listener);
    }

    public void onKillProcess() {
        for (IKillProcess listener : mListeners) {
            // A listener that throws ends the loop, so the listeners after it are not called for
            // that dispatch.
            listener.onKillProcess();
        }
    }
}
