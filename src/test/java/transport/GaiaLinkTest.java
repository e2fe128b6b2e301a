/*
 * Robolectric tests for the adapter service's command channel over RFCOMM. setUp grants the
 * permission, resets the shadow device and makes the socket for the earbud's address. The tests
 * then read what the link wrote from that socket's output sink and feed replies into its input. A
 * session connection listener records every ConnectionState2 into a thread-safe list, because it
 * is called on a background thread. tearDown disconnects the link, removes the listener and
 * destroys the service, so the next test starts with the link down and no stale listener.
 */
package transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.dispatch.ThreadMode;
import codec.PacketEncoder;
import connection.ConnectionHandle;
import gaia.GaiaContext;
import listener.BluetoothListener;
import listener.ConnectionListener;
import protocol.CommandResponse;
import request.RequestCallback;
import requests.ConnectRequest;
import requests.DisconnectRequest;
import state.ConnectionState;
import state.ConnectionState2;

/**
 * The adapter service's command channel over the GAIA link: a connect request opens RFCOMM to the
 * earbud, commands go out as GAIA frames, frames read back reach the channel's filters, and every
 * change of the link reaches the session's connection listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class GaiaLinkTest {
    /**
     * The single earbud address, used for the shadow device and for every connect request.
     */
    private static final String ADDRESS = "11:22:33:44:55:66";

    /**
     * Copy-on-write, because the listener adds from a background thread while the test thread
     * polls the size and compares the whole list.
     */
    private final List<ConnectionState2> states = new CopyOnWriteArrayList<>();
    /**
     * Only onConnectionInfo records anything; the ConnectionState callback is ignored.
     */
    private final ConnectionListener listener = new ConnectionListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onConnectionState(ConnectionHandle connection, ConnectionState state) {
        }

        @Override
        public void onConnectionInfo(ConnectionHandle connection, ConnectionState2 info) {
            states.add(info);
        }
    };
    private ServiceController<VivoAdapterService> service;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Clears shadow device state left by an earlier test before this test's device and socket
        // are made.
        ShadowBluetoothDevice.reset();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The test expects the link to use this socket: frames it sends are read from this
        // socket's sink, and replies fed into its input reach the link. The UUID comes from
        // RfcommLink, so both sides agree.
        socket = device.createRfcommSocketToServiceRecord(RfcommLink.GAIA_UUID);
        // Registered before the service and any request exist, so the first CONNECTING is not
        // missed.
        GaiaContext.getSessionConfig().addEventListener(listener);
        service = AdapterServices.create();
    }

    @After
    public void tearDown() {
        // The link goes down first, then the listener is removed from the shared session config,
        // so it cannot collect states from later tests. The service is destroyed last.
        RfcommLink.getInstance().disconnect();
        GaiaContext.getSessionConfig().removeEventListener(listener);
        service.destroy();
    }

    @Test
    public void serviceIsDeclaredForTheAppsBindAndHoldsTheCommandChannel() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent().setComponent(new ComponentName(app.getPackageName(),
                "com.android.vivo.tws.vivotws.service.VivoAdapterService"));
        assertNotNull(app.getPackageManager().resolveService(bind, 0));
        // The service that AdapterServices.create started is the one published as the static
        // instance.
        assertEquals(service.get(), VivoAdapterService.getInstance());
        assertNotNull(VivoAdapterService.getInstance().getCommandManager());

        // Destroying the service clears the static instance. A new one is created so that
        // tearDown's destroy still has a live controller.
        service.destroy();
        assertNull(VivoAdapterService.getInstance());
        service = AdapterServices.create();
    }

    @Test
    public void commandsGoOutFramedAndAnswersReachTheFilters() throws Exception {
        BlockingQueue<ConnectionState> refused = new ArrayBlockingQueue<>(1);
        // No callback here: the connection is checked straight after start returns, which requires
        // start to have connected by then.
        new ConnectRequest(ADDRESS, null).start(RuntimeEnvironment.getApplication());
        assertTrue(RfcommLink.getInstance().isConnected());

        // a second connect to the same earbud is refused
        new ConnectRequest(ADDRESS, callback(refused)).start(RuntimeEnvironment.getApplication());
        // Waits up to 5 s because the callback may arrive on another thread; a timeout returns
        // null and fails.
        assertEquals(ConnectionState.ALREADY_CONNECTED, refused.poll(5, TimeUnit.SECONDS));

        VivoAdapterService adapter = VivoAdapterService.getInstance();
        // sendCommand returns true once the frame is handed over, and the full 8 bytes are in the
        // sink when read. Command 10 is the frame's last two bytes, big-endian.
        assertTrue(adapter.getCommandSender().sendCommand(10));
        byte[] written = new byte[8];
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        assertEquals(8, sink.read(written));
        assertArrayEquals(new byte[]{(byte) 0xFF, 3, 0, 0, 0, 27, 0, 10}, written);

        // Capacity 1 with offer: a second response is dropped rather than blocking the link's
        // thread.
        BlockingQueue<CommandResponse> answers = new ArrayBlockingQueue<>(1);
        // The filter is added before the reply is fed, so the response cannot arrive unseen.
        adapter.getCommandSender().addFilter(response -> answers.offer(response));
        // Version 3 matches the outgoing frame's second byte. In the payload, 0,27 repeats the two
        // bytes after the outgoing header, 0x02,0x07 form command 0x0207, and 80,90 are expected
        // back as the response payload.
        shadowOf(socket).getInputStreamFeeder().write(new PacketEncoder().encode(3, false, new byte[]{0, 27, 0x02, 0x07, 80, 90}));
        // Flushed so the bytes reach the link's reader instead of staying buffered.
        shadowOf(socket).getInputStreamFeeder().flush();
        CommandResponse answer = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull(answer);
        assertEquals(0x0207, answer.getCommand());
        assertArrayEquals(new byte[]{80, 90}, answer.getPayload());

        new DisconnectRequest().start(RuntimeEnvironment.getApplication());
        // DISCONNECTED is checked straight after start, so the disconnect request completes before
        // returning.
        assertEquals(ConnectionState2.DISCONNECTED, RfcommLink.getInstance().getState());
        // Listener calls arrive late on a background thread, so this waits up to 5 s for three
        // entries. The exact list then also shows that the refused second connect added no state.
        long until = System.currentTimeMillis() + 5000;
        while (states.size() < 3 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        assertEquals(List.of(ConnectionState2.CONNECTING, ConnectionState2.CONNECTED, ConnectionState2.DISCONNECTED), states);
    }

    @Test
    public void failedConnectLeavesTheLinkDown() throws Exception {
        // Closing the prepared socket before connecting makes the connect fail. The expected
        // result is a DISCONNECTED error and a link left in DISCONNECTED.
        socket.close();
        BlockingQueue<ConnectionState> errors = new ArrayBlockingQueue<>(1);
        new ConnectRequest(ADDRESS, callback(errors)).start(RuntimeEnvironment.getApplication());

        assertEquals(ConnectionState.DISCONNECTED, errors.poll(5, TimeUnit.SECONDS));
        assertEquals(ConnectionState2.DISCONNECTED, RfcommLink.getInstance().getState());
    }

    @Test
    public void adapterTurnedOffReachesTheSessionsBluetoothListeners() throws Exception {
        // Room for both "on" and "off", though only "off" is expected from the STATE_OFF
        // broadcast.
        BlockingQueue<String> events = new ArrayBlockingQueue<>(2);
        BluetoothListener bluetooth = new BluetoothListener() {
            @Override
            public ThreadMode getThreadMode() {
                return ThreadMode.BACKGROUND;
            }

            @Override
            public void onEnabled() {
                events.offer("on");
            }

            @Override
            public void onDisabled() {
                events.offer("off");
            }

            @Override
            public void onReset() {
            }
        };
        // This listener goes on the GaiaContext instance, not on the session config like the
        // connection listener.
        GaiaContext.getInstance().addListener(bluetooth);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
            // Broadcasts are delivered on the main looper, so idling it runs the receivers. The
            // listener itself runs on a background thread, hence the timed poll.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("off", events.poll(5, TimeUnit.SECONDS));
        } finally {
            // Removed in finally so that a failed assertion does not leave it registered on the
            // shared GaiaContext.
            GaiaContext.getInstance().removeListener(bluetooth);
        }
    }

    /**
     * Forwards only onError reasons; with a capacity-1 queue, a second error is silently dropped
     * by offer.
     */
    private static RequestCallback<Void, Void, ConnectionState> callback(BlockingQueue<ConnectionState> errors) {
        return new RequestCallback<Void, Void, ConnectionState>() {
            @Override
            public void onComplete(Void result) {
            }

            @Override
            public void onError(ConnectionState reason) {
                errors.offer(reason);
            }

            @Override
            public void onProgress(Void progress) {
            }
        };
    }
}
