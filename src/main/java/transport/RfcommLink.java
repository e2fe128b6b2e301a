/*
 * Keeps one process-wide link whose state moves from DISCONNECTED to CONNECTING in claim, then to
 * CONNECTED or back to DISCONNECTED in open. It returns to DISCONNECTED on disconnect or when the
 * current socket's reader ends. A caller must get null from claim before calling open, and open
 * blocks on the connect, so it belongs off the main thread. send writes only while CONNECTED, and
 * all state changes pass through setState under the instance lock.
 */
package transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import analyser.AnalyserType;
import analyser.StreamAnalyser;
import analyser.StreamAnalyserFactory;
import app.dispatch.EventDispatcher;
import codec.PacketEncoder;
import dispatch.FeatureType;
import connection.ConnectionHandle;
import features.FeatureTypes;
import event.EventTarget;
import listener.ConnectionListener;
import listener.DeviceInformationListener;
import protocol.CommandFactory;
import protocol.CommandResponse;
import state.ConnectionState;
import state.ConnectionState2;

/**
 * The one GAIA link of the process: an RFCOMM socket to the earbud on the GAIA service UUID. It
 * publishes each change of the link to the ConnectionListeners of the session, writes commands as
 * GAIA frames and hands what it reads to the GAIA stream analyser.
 */
public final class RfcommLink extends EventDispatcher<ConnectionListener> implements ConnectionHandle {
    public static final UUID GAIA_UUID = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");

    public static final int PROTOCOL_VERSION = 3;
    /**
     * Vendor id of the earbud's own commands.
     */
    public static final int VENDOR_ID = 27;

    private static final RfcommLink INSTANCE = new RfcommLink();

    private final PacketEncoder encoder = new PacketEncoder();
    /**
     * Tells the device-information listeners the protocol version of each link that comes up.
     */
    private final InformationPublisher information = new InformationPublisher();

    /**
     * Set only in claim, under the lock; volatile so that getAddress and open read the latest
     * value without locking.
     */
    private volatile String address;
    private volatile ConnectionState2 state = ConnectionState2.DISCONNECTED;
    /**
     * The connected socket or null, touched only under the instance lock; each reader thread
     * compares its own socket with it to see whether it is still current.
     */
    private BluetoothSocket socket;

    private RfcommLink() {
    }

    public static RfcommLink getInstance() {
        return INSTANCE;
    }

    @Override
    public FeatureType getLogger() {
        return FeatureTypes.CONNECTION;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public ConnectionState2 getState() {
        return state;
    }

    /**
     * Claims the link for the address: ALREADY_CONNECTED when it is up to that address,
     * IN_PROGRESS while any connect runs, else null and the link is CONNECTING to the address.
     */
    public synchronized ConnectionState claim(String address) {
        // The same address while the link is up returns ALREADY_CONNECTED. A different address
        // while up falls through, closes the old socket and starts a new claim.
        if (state == ConnectionState2.CONNECTED && address.equals(this.address)) {
            return ConnectionState.ALREADY_CONNECTED;
        }
        if (state == ConnectionState2.CONNECTING) {
            return ConnectionState.IN_PROGRESS;
        }
        // Clearing the field here makes the old socket's reader find it no longer current, so that
        // reader leaves the new claim alone.
        closeSocket();
        this.address = address;
        setState(ConnectionState2.CONNECTING);
        // Until open runs, the state stays CONNECTING and every other claim gets IN_PROGRESS.
        return null;
    }

    /**
     * Opens the socket of a claimed link; blocks until it is connected or failed.
     */
    public boolean open() {
        // The connect runs without the lock, so claim, send and isConnected still answer
        // meanwhile.
        BluetoothSocket opened = null;
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            opened = device.createRfcommSocketToServiceRecord(GAIA_UUID);
            opened.connect();
        } catch (IOException | RuntimeException e) {
            close(opened);
            opened = null;
        }
        // Socket and state are set together under the lock, so send never sees CONNECTED without a
        // socket.
        synchronized (this) {
            socket = opened;
            setState(opened != null ? ConnectionState2.CONNECTED : ConnectionState2.DISCONNECTED);
        }
        if (opened != null) {
            startReading(opened);
        }
        return opened != null;
    }

    private void startReading(BluetoothSocket reading) {
        StreamAnalyser analyser = StreamAnalyserFactory.create(AnalyserType.GAIA);
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                InputStream input = reading.getInputStream();
                int count;
                // read returns -1 at end of stream. Each chunk is copied to its length because the
                // buffer is reused, so a 37-byte read hands over a 37-byte array.
                while ((count = input.read(buffer)) >= 0) {
                    analyser.analyse(null, Arrays.copyOf(buffer, count));
                }
            } catch (IOException | RuntimeException e) {
                // the link is gone; handled below
            }
            // Inside the lambda this is the RfcommLink, so the link's lock is taken. Only the
            // current socket's reader disconnects; a reader whose socket claim or disconnect
            // already dropped changes nothing.
            synchronized (this) {
                if (socket == reading) {
                    disconnect();
                }
            }
        }, "gaia-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Writes the command as one GAIA frame; false when the link is not up or the write fails.
     */
    public synchronized boolean send(CommandResponse response) {
        if (socket == null || state != ConnectionState2.CONNECTED || response == null) {
            return false;
        }
        CommandFactory.Command command = response instanceof CommandFactory.Command
                ? (CommandFactory.Command) response
                : CommandFactory.create(VENDOR_ID, response.getCommand(), response.getPayload());
        try {
            OutputStream output = socket.getOutputStream();
            // Each command becomes one encoded frame, written and flushed while the lock is held,
            // so frames from concurrent senders never interleave.
            output.write(encoder.encode(PROTOCOL_VERSION, false, command.toBytes()));
            output.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The reader thread also calls this when its socket ends. Calling it when already disconnected
     * notifies no one, since setState skips unchanged states.
     */
    public synchronized void disconnect() {
        closeSocket();
        setState(ConnectionState2.DISCONNECTED);
    }

    public synchronized boolean isConnected() {
        return state == ConnectionState2.CONNECTED;
    }

    private void setState(ConnectionState2 newState) {
        if (state != newState) {
            state = newState;
            // Every caller of setState holds the instance lock, so listeners run while it is held.
            dispatch(listener -> listener.onConnectionInfo(this, newState));
            if (newState == ConnectionState2.CONNECTED) {
                information.publish(EventTarget.GAIA_VERSION, PROTOCOL_VERSION);
            }
        }
    }

    public EventDispatcher<DeviceInformationListener> getInformation() {
        return information;
    }

    private void closeSocket() {
        close(socket);
        socket = null;
    }

    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the socket is dropped either way
            }
        }
    }

    private static final class InformationPublisher extends EventDispatcher<DeviceInformationListener> {
        @Override
        public FeatureType getLogger() {
            return FeatureTypes.DEVICE_INFORMATION;
        }

        void publish(EventTarget target, Object value) {
            dispatch(listener -> listener.onInformation(target, value));
        }
    }
}
