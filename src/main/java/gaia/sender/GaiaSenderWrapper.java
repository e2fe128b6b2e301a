/*
 * Two listeners registered on the session config in the constructor keep protocolVersion current:
 * a supported version report overwrites it, while a null transport result or any connection state
 * other than CONNECTED resets it to 1. sendPacket reads that field at send time and encodes the
 * payload with it before delegating. Each call reads the sender field into a local first and does
 * nothing, or returns -1 or false, while no sender is set. setSender can swap the delegate at any
 * time.
 */
package gaia.sender;

import java.util.Collection;

import app.dispatch.ThreadMode;
import app.listeners.SessionConfig;
import app.util2.TwsLog;
import codec.PacketEncoder;
import connection.ConnectionHandle;
import state.ConnectionState;
import state.ConnectionState2;
import listener.ConnectionListener;
import listener.TransportInfoListener;
import event.EventMessage;
import transport.SendListener;

/**
 * Forwards calls to the current {@link GaiaSender}, encoding outgoing payloads
 * with the protocol version reported by the remote device.
 * The version falls back to 1 on errors and when the connection is lost.
 */
public class GaiaSenderWrapper implements GaiaSender {
    private static final String TAG = "GaiaSenderWrapper";

    /**
     * Delegate target; null until setSender is first called.
     */
    private GaiaSender sender;
    private final PacketEncoder timeoutManager = new PacketEncoder();
    /**
     * Written from the listener callbacks, which ask for background delivery, and read in
     * sendPacket.
     */
    private long protocolVersion = 1L;

    private final TransportInfoListener protocolListener = new TransportInfoListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onTransportResult(Object info, EventMessage reason) {
            TwsLog.d(TAG, "onError() called with: info = [" + info + "], reason = [" + reason + "]");
            if (info == null) {
                protocolVersion = 1L;
            }
        }

        @Override
        public void onTransportTime(long protocolVersion) {
            // Versions above 4 are logged and ignored, leaving the previous value in place: a
            // report of 5 keeps the current version, while 3 replaces it.
            if (protocolVersion > 4L) {
                TwsLog.w(TAG, "[ProtocolSubscriber->onProtocolVersion] unsupported version: " + protocolVersion);
                return;
            }
            TwsLog.d(TAG, "onProtocolVersion() called with: version = [" + protocolVersion + "]");
            GaiaSenderWrapper.this.protocolVersion = protocolVersion;
        }
    };

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onConnectionInfo(ConnectionHandle link, ConnectionState2 state) {
            // Any state other than CONNECTED, not only a full disconnect, drops the version back
            // to the default of 1.
            if (state != ConnectionState2.CONNECTED) {
                TwsLog.d(TAG, "onConnectionStateChanged() called with: link = [" + link + "], state = [" + state + "]");
                protocolVersion = 1L;
            }
        }

        @Override
        public void onConnectionState(ConnectionHandle link, ConnectionState state) {

        }
    };

    public GaiaSenderWrapper(SessionConfig manager) {
        manager.addEventListener(protocolListener);
        manager.addEventListener(connectionListener);
    }

    /**
     * The encoder's second flag is passed as false here, and the encoded bytes replace the raw
     * payload.
     */
    private byte[] encodePacket(long protocolVersion, byte[] payload) {
        return timeoutManager.encode(protocolVersion, false, payload);
    }

    @Override
    public boolean isConnected() {
        // Reading the field once into a local keeps the null check and the call on the same object
        // if setSender runs in between.
        GaiaSender current = sender;
        return current != null && current.isConnected();
    }

    @Override
    public void acknowledge(Collection<Long> sequences) {
        GaiaSender current = sender;
        if (current != null) {
            current.acknowledge(sequences);
        }
    }

    @Override
    public long sendPacket(byte[] payload, boolean needAck, SendListener listener) {
        GaiaSender current = sender;
        // Returns -1 without encoding when no sender is set or it reports disconnected; otherwise
        // returns the delegate's result.
        if (current != null && current.isConnected()) {
            byte[] packetPayload = encodePacket(protocolVersion, payload);
            return sender.sendPacket(packetPayload, needAck, listener);
        } else {
            return -1;
        }
    }

    @Override
    public void addAcks(Collection<Long> ackSequences) {
        GaiaSender current = sender;
        if (current != null) {
            current.addAcks(ackSequences);
        }
    }

    @Override
    public void removeAcks(Collection<Long> sequences) {
        GaiaSender current = sender;
        if (current != null) {
            current.removeAcks(sequences);
        }
    }

    /**
     * Replaces the current sender.
     *
     * @param newSender the newly set sender
     * @return the old sender
     */
    public GaiaSender setSender(GaiaSender newSender) {
        GaiaSender oldSender = sender;
        sender = newSender;
        return oldSender;
    }
}
