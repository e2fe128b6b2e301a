/*
 * Holds the single listener that receives the earbud's voice events; the one path into it here is
 * notifyError, which logs the error and reports it to the listener as an abort.
 */
package ivor;

import app.util2.TwsLog;

import util.range.WakeupResult;

/**
 * The voice assistant's side of the earbud: what the earbud reports for always-on voice (a wake
 * word detected, voice data, its battery and EQ state, an aborted session) goes to one listener,
 * which passes it on to the assistant library.
 */
public class AssistantProxy {

    public interface AssistantListener {
        void onDetected(WakeupResult result);

        void onAborted();

        void onBatteryStatus(int status);

        void onEqStatus(int eqStatus);

        void onDataReceived(byte[] data);
    }

    /**
     * Fixed at construction with no null check, so a null listener fails on the first event.
     */
    private final AssistantListener listener;

    public AssistantProxy(AssistantListener listener) {
        this.listener = listener;
    }

    /**
     * An error on the earbud's side ends the running voice session, as an abort does.
     */
    public void notifyError(int error) {
        TwsLog.debug("AssistantProxy", "notifyError " + error);
        // The error value reaches only the log; the listener learns just that the session ended.
        listener.onAborted();
    }
}
