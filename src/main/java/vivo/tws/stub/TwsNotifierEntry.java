/*
 * Pairs a notifier with the pid it came from, as an immutable holder. Both fields are final and
 * public, and toString prints both for logs.
 */
package vivo.tws.stub;

import tws.ipc.TwsNotifier;

/**
 * A registered IVivoTws notifier and the pid of the client that registered it; the stub keeps one
 * per calling pid and drops it when the client's binder dies.
 */
public class TwsNotifierEntry {
    public final TwsNotifier notifier;
    public final int pid;

    public TwsNotifierEntry(TwsNotifier notifier, int pid) {
        this.notifier = notifier;
        this.pid = pid;
    }

    @Override
    public String toString() {
        return "TwsNotifierEntry{pid=" + pid + ", notifier=" + notifier + "}";
    }
}
