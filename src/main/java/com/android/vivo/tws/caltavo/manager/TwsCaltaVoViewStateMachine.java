/*
 * Drives the CaltaVo view through named states on Android's hierarchical StateMachine, reporting
 * each state it enters to a TwsCaltaVoStateListener as the matching MSG_REQUEST_* code. The
 * request methods only queue a message, which the machine's own thread then handles in the current
 * state. That state either transitions, notifies again when the request names the state it is
 * already in, or returns false. Every state is a child of DefaultState, which turns
 * MSG_REQUEST_DISMISS into a move to dismissState and logs and swallows anything else. The machine
 * starts in dismissState and is started from the constructor.
 */
package com.android.vivo.tws.caltavo.manager;

import android.os.Message;

import app.util2.TwsLog;
import callback.TwsCaltaVoStateListener;
import com.android.internal.util.State;
import com.android.internal.util.StateMachine;

public class TwsCaltaVoViewStateMachine extends StateMachine {
    private static final String TAG = "TwsCaltaVoViewStateMachine";
    /**
     * These codes serve both as message codes and as the state code passed to onStateChanged, so
     * they must stay distinct: the switches and the listener both tell them apart by value.
     */
    public static final int MSG_REQUEST_BIND = 30;
    public static final int MSG_REQUEST_BIND_WITH_ACCOUNT = 40;
    public static final int MSG_REQUEST_CONNECTING = 60;
    public static final int MSG_REQUEST_WAIT_OPEN_SCAN = 50;
    public static final int MSG_REQUEST_FIRSTTIME_CONNECTED = 70;
    public static final int MSG_REQUEST_RECONNECT = 80;
    public static final int MSG_REQUEST_DISMISS = 90;
    public static final int MSG_REQUEST_UNBIND = 1;
    public static final int MSG_REQUEST_UNBIND_WITH_ACCOUNT = 20;

    // 所有状态机的默认状态，处理未定义的状态
    private State defaultState;
    // 动画dismiss
    private State dismissState;
    // 未绑定
    private State unbindState;
    // 未绑定，带有账号
    private State unbindWithAccountState;
    // 已绑定，未带有账号
    private State bindUnconnectState;
    // 等待开启扫描
    private State waitOpenScanState;
    // 连接中状态
    private State connectingState;
    // 首次连接成功
    private State firstConnectedState;
    // 回连状态
    private State reConnectedState;
    // 已绑定，已经带有账号
    private State bindUnconnectedWithAccountState;

    /**
     * May be null; every notification checks it first.
     */
    private TwsCaltaVoStateListener listener;

    private TwsCaltaVoViewStateMachine() {
        super(TAG);

        defaultState = new DefaultState();
        dismissState = new DismissState();
        unbindState = new UnbindState();
        unbindWithAccountState = new UnbindWithAccountState();
        bindUnconnectState = new BindUnConnectState();
        waitOpenScanState = new WaitOpenScanState();
        connectingState = new ConnectingState();
        firstConnectedState = new FirstConnectedState();
        reConnectedState = new ReConnectedState();
        bindUnconnectedWithAccountState = new BindUnConnectedWithAccount();

        // Giving every state defaultState as its parent gives them all the same fallback for
        // unhandled requests, including dismissal.
        addState(defaultState);
        addState(dismissState, defaultState);
        addState(unbindState, defaultState);
        addState(unbindWithAccountState, defaultState);
        addState(bindUnconnectState, defaultState);
        addState(waitOpenScanState, defaultState);
        addState(connectingState, defaultState);
        addState(firstConnectedState, defaultState);
        addState(reConnectedState, defaultState);
        addState(bindUnconnectedWithAccountState, defaultState);

        // Starting in dismissState leaves the first real request to choose the view; from there
        // every request except MSG_REQUEST_WAIT_OPEN_SCAN leads to a state.
        setInitialState(dismissState);
        start();
    }

    public TwsCaltaVoViewStateMachine(TwsCaltaVoStateListener listener) {
        this();
        this.listener = listener;
    }

    /**
     * sendMessage is asynchronous, so the transition and the listener callback happen later on the
     * machine's thread, in the order the requests were sent.
     */
    public void requestUnbind() {
        sendMessage(MSG_REQUEST_UNBIND);
    }

    public void requestUnbindWithAccount() {
        sendMessage(MSG_REQUEST_UNBIND_WITH_ACCOUNT);
    }

    public void requestBind() {
        sendMessage(MSG_REQUEST_BIND);
    }

    public void requestBindWithAccount() {
        sendMessage(MSG_REQUEST_BIND_WITH_ACCOUNT);
    }

    public void requestWaitOpenScan() {
        sendMessage(MSG_REQUEST_WAIT_OPEN_SCAN);
    }

    public void requestConnecting() {
        sendMessage(MSG_REQUEST_CONNECTING);
    }

    public void requestFirstConnected() {
        sendMessage(MSG_REQUEST_FIRSTTIME_CONNECTED);
    }

    public void requestReconnect() {
        sendMessage(MSG_REQUEST_RECONNECT);
    }

    public void requestDismiss() {
        sendMessage(MSG_REQUEST_DISMISS);
    }

    /**
     * Returning true for every code stops unhandled messages here, so an out-of-order request is
     * logged and dropped without a state change; for example, requestWaitOpenScan while in
     * dismissState only logs.
     */
    class DefaultState extends State {
        @Override
        public boolean processMessage(Message msg) {
            TwsLog.info(TAG, "DefaultState processMessage " + getName());
            switch (msg.what) {
                case MSG_REQUEST_DISMISS:
                    transitionTo(dismissState);
                    break;
                default:
                    TwsLog.debug(TAG, "DefaultState processMessage error msg.what = " + msg.what);
                    break;
            }
            return true;
        }
    }

    class DismissState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_DISMISS);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Returns false for MSG_REQUEST_DISMISS and MSG_REQUEST_WAIT_OPEN_SCAN, so
            // DefaultState handles both.
            switch (msg.what) {
                case MSG_REQUEST_BIND:
                    transitionTo(bindUnconnectState);
                    break;
                case MSG_REQUEST_UNBIND:
                    transitionTo(unbindState);
                    break;
                case MSG_REQUEST_CONNECTING:
                    transitionTo(connectingState);
                    break;
                case MSG_REQUEST_RECONNECT:
                    transitionTo(reConnectedState);
                    break;
                case MSG_REQUEST_BIND_WITH_ACCOUNT:
                    transitionTo(bindUnconnectedWithAccountState);
                    break;
                case MSG_REQUEST_UNBIND_WITH_ACCOUNT:
                    transitionTo(unbindWithAccountState);
                    break;
                case MSG_REQUEST_FIRSTTIME_CONNECTED:
                    transitionTo(firstConnectedState);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    class UnbindState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_UNBIND);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // From the unbound view the path continues to waiting for scan, connecting or first
            // connected; requestUnbind again only repeats the notification, and bind or reconnect
            // requests fall through and are dropped.
            switch (msg.what) {
                case MSG_REQUEST_WAIT_OPEN_SCAN:
                    transitionTo(waitOpenScanState);
                    break;
                case MSG_REQUEST_UNBIND:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_UNBIND);
                    }
                    break;
                case MSG_REQUEST_FIRSTTIME_CONNECTED:
                    transitionTo(firstConnectedState);
                    break;
                case MSG_REQUEST_CONNECTING:
                    transitionTo(connectingState);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    class UnbindWithAccountState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_UNBIND_WITH_ACCOUNT);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Unlike UnbindState there is no route to waitOpenScanState here; a wait-open-scan
            // request falls through to DefaultState and is ignored.
            switch (msg.what) {
                case MSG_REQUEST_FIRSTTIME_CONNECTED:
                    transitionTo(firstConnectedState);
                    break;
                case MSG_REQUEST_CONNECTING:
                    transitionTo(connectingState);
                    break;
                case MSG_REQUEST_UNBIND_WITH_ACCOUNT:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_UNBIND_WITH_ACCOUNT);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    class BindUnConnectState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_BIND);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // This bound state can move to reconnecting or connecting but not to
            // firstConnectedState; a first-connected request is dropped by DefaultState.
            switch (msg.what) {
                case MSG_REQUEST_RECONNECT:
                    transitionTo(reConnectedState);
                    break;
                case MSG_REQUEST_BIND:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_BIND);
                    }
                    break;
                case MSG_REQUEST_CONNECTING:
                    transitionTo(connectingState);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    class WaitOpenScanState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_WAIT_OPEN_SCAN);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Can lead to any of the three connection states; a repeated wait request only
            // notifies again.
            switch (msg.what) {
                case MSG_REQUEST_RECONNECT:
                    transitionTo(reConnectedState);
                    break;
                case MSG_REQUEST_FIRSTTIME_CONNECTED:
                    transitionTo(firstConnectedState);
                    break;
                case MSG_REQUEST_CONNECTING:
                    transitionTo(connectingState);
                    break;
                case MSG_REQUEST_WAIT_OPEN_SCAN:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_WAIT_OPEN_SCAN);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    // 连接中
    class ConnectingState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_CONNECTING);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Connecting ends in first connected or reconnected; dismissal still works through
            // DefaultState, and any other request is dropped.
            switch (msg.what) {
                case MSG_REQUEST_CONNECTING:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_CONNECTING);
                    }
                    break;
                case MSG_REQUEST_FIRSTTIME_CONNECTED:
                    transitionTo(firstConnectedState);
                    break;
                case MSG_REQUEST_RECONNECT:
                    transitionTo(reConnectedState);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
    class BindUnConnectedWithAccount extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter: " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_BIND_WITH_ACCOUNT);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Mirrors BindUnConnectState using the account code: connecting or reconnect requests
            // move on, and a repeated bind-with-account request notifies again.
            switch (msg.what) {
                case MSG_REQUEST_CONNECTING:
                    transitionTo(connectingState);
                    break;
                case MSG_REQUEST_RECONNECT:
                    transitionTo(reConnectedState);
                    break;
                case MSG_REQUEST_BIND_WITH_ACCOUNT:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_BIND_WITH_ACCOUNT);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    class FirstConnectedState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_FIRSTTIME_CONNECTED);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Terminal apart from dismissal: only its own request is handled, to notify again, and
            // DefaultState drops everything except MSG_REQUEST_DISMISS.
            switch (msg.what) {
                case MSG_REQUEST_FIRSTTIME_CONNECTED:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_FIRSTTIME_CONNECTED);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    class ReConnectedState extends State {
        @Override
        public void enter() {
            TwsLog.info(TAG, "enter " + getName());
            if (listener != null) {
                listener.onStateChanged(MSG_REQUEST_RECONNECT);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Behaves like FirstConnectedState; for example, requestConnecting here reaches
            // DefaultState, which logs code 60 and leaves the state unchanged.
            switch (msg.what) {
                case MSG_REQUEST_RECONNECT:
                    if (listener != null) {
                        listener.onStateChanged(MSG_REQUEST_RECONNECT);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

}
