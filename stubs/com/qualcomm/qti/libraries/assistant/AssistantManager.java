/*
 * Stand-in for Qualcomm's voice-assistant library (com.qualcomm.qti.libraries.assistant), which no
 * registry serves. The library runs an earbud's always-on voice session; here only its state keeping
 * is rebuilt: the assistant is started and stopped, a wake word that the earbud reports opens a
 * voice session (while the app's listener allows it), voice data is handed on while the session
 * streams, and an abort, a cancel or a release ends the session. No voice goes anywhere else.
 */
package com.qualcomm.qti.libraries.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import connection.EarbudConnection;
import ivor.AssistantProxy;
import util.range.WakeupResult;

public class AssistantManager {

    /** The app's listener: what the library reports, and whether it may run a session. */
    public interface d_2 {
        /** Voice data of the running session. */
        void a(byte[] data);

        /** A wake word was detected. */
        void b(WakeupResult result);

        /** The session of this id ended. */
        void c(int sessionId);

        /** The state of the voice link: 0 none, 1 ready, 7 streaming. */
        void d(int state);

        /** The assistant stopped on this error. */
        void e(int error);

        /** A state reported by one party of the session. */
        void g(int who, int state);

        /** Whether a session may run now. */
        boolean h();

        /** The assistant's state: 0 stopped, 1 started, 7 in a session. */
        void i(int state);

        /** The session's state: 10 when a session has started. */
        void j(int state);
    }

    /** The streaming of the running session's voice data. */
    public final class c_2 {
        private volatile boolean streaming;

        public void d() {
            streaming = true;
        }

        public void e() {
            streaming = false;
        }
    }

    private final d_2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final c_2 streamer = new c_2();
    private b_2 config;
    private int assistantState = 0;
    private int linkState = 0;
    private int sessionId = 0;
    private boolean inSession = false;

    /**
     * The earbud connection and the proxy are where the library's earbud side runs; this stand-in
     * gets the earbud's reports through u.
     */
    public AssistantManager(d_2 listener, EarbudConnection connection, AssistantProxy proxy) {
        this.listener = listener;
    }

    /** The handler the library reports on, for its configuration. */
    public Handler r() {
        return handler;
    }

    public void C(b_2 config) {
        this.config = config;
    }

    /** Readies the voice link of the connected earbud. */
    public synchronized void v(Context context) {
        setLinkState(1);
    }

    /** Starts the assistant. */
    public synchronized void p() {
        if (assistantState == 0) {
            setAssistantState(1);
        }
    }

    /** Stops the assistant, ending a running session. */
    public synchronized void B() {
        endSession();
        setAssistantState(0);
    }

    /** Restarts the assistant. */
    public synchronized void D() {
        B();
        p();
    }

    /** Cancels the running session for this reason. */
    public synchronized void m(int reason) {
        if (inSession) {
            endSession();
            listener.e(reason);
        }
    }

    /** Releases the assistant and the voice link. */
    public synchronized void n() {
        B();
        setLinkState(0);
    }

    public synchronized int s() {
        return assistantState;
    }

    /** The wake-up mode: 11 while a voice session runs, 14 otherwise. */
    public synchronized int t() {
        return inSession ? 11 : 14;
    }

    public c_2 q() {
        return streamer;
    }

    /**
     * What the earbud reported through the proxy: 0 a wake word, 1 voice data, 2 its battery, 3 an
     * abort, 4 its EQ state (battery and EQ change nothing here).
     */
    public synchronized void u(int kind, Object value) {
        switch (kind) {
            case 0:
                if (assistantState != 0 && !inSession && listener.h()) {
                    inSession = true;
                    sessionId++;
                    setAssistantState(7);
                    setLinkState(7);
                    listener.j(10);
                    listener.b((WakeupResult) value);
                }
                break;
            case 1:
                if (inSession && streamer.streaming) {
                    listener.a((byte[]) value);
                }
                break;
            case 3:
                endSession();
                break;
            default:
                break;
        }
    }

    private void endSession() {
        if (!inSession) {
            return;
        }
        inSession = false;
        setLinkState(1);
        setAssistantState(1);
        listener.c(sessionId);
    }

    private void setAssistantState(int state) {
        if (assistantState != state) {
            assistantState = state;
            listener.i(state);
        }
    }

    private void setLinkState(int state) {
        if (linkState != state) {
            linkState = state;
            listener.d(state);
        }
    }
}
