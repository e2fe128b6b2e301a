/*
 * Drives the real adapter service under Robolectric. The earbud is connected in setUp, and an
 * upgrade start is optionally published. The link is then dropped and the main looper's clock is
 * advanced past the reconnect delay. A background-thread listener records the connection info
 * states seen only after the loss. Each test then checks whether CONNECTING appeared among them.
 */
package app.bluetooth.reconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatch.EventDispatcher;
import app.dispatch.ThreadMode;
import connection.ConnectionHandle;
import dispatch.FeatureType;
import features.FeatureTypes;
import gaia.GaiaContext;
import listener.ConnectionListener;
import listener.UpgradeListener;
import model.UpgradeEventType;
import requests.ConnectRequest;
import requests.DisconnectRequest;
import state.ConnectionState;
import state.ConnectionState2;
import transport.RfcommLink;
import upgrade.UpgradeStart;

/**
 * Reconnection, as the adapter service's connection manager runs it: a GAIA link lost during an
 * earbud upgrade is connected again after 2 s; outside an upgrade, with no audio profile of the
 * earbud connected, a lost link is left down.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectionDelegateTest {
    private static final String ADDRESS = "11:22:33:44:55:66";

    /** Stands for the upgrade engine: tells the session that an earbud upgrade started. */
    private static final class UpgradePublisher extends EventDispatcher<UpgradeListener> {
        @Override
        public FeatureType getLogger() {
            return FeatureTypes.UPGRADE;
        }

        void started() {
            // Every listener registered on this dispatcher receives one upgrade-start event.
            dispatch(listener -> listener.onUpgradeStart(new UpgradeStart(UpgradeEventType.UPGRADE_PROCESS_ERROR)));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final UpgradePublisher upgrades = new UpgradePublisher();
    /** What the GAIA link went through after it was lost. */
    private final List<ConnectionState2> afterLoss = new CopyOnWriteArrayList<>();
    /**
     * Set only after the link is confirmed down, so states from the initial connect and from the
     * disconnect itself are not recorded. It is volatile because it is read on the background
     * thread.
     */
    private volatile boolean lost;
    private final ConnectionListener link = new ConnectionListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onConnectionState(ConnectionHandle connection, ConnectionState state) {
        }

        @Override
        public void onConnectionInfo(ConnectionHandle connection, ConnectionState2 info) {
            if (lost) {
                afterLoss.add(info);
            }
        }
    };
    private ServiceController<VivoAdapterService> service;

    @Before
    public void setUp() throws Exception {
        // The connect permission, a fresh set of shadow devices and an enabled adapter must all be
        // in place before the service is created and the connect request runs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowBluetoothDevice.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GaiaContext.getSessionConfig().addStateListener(upgrades);
        GaiaContext.getSessionConfig().addEventListener(link);
        service = AdapterServices.create();
        new ConnectRequest(ADDRESS, null).start(app);
        settle();
        // Every test starts from a live link, so a failure here points at setup rather than at
        // reconnection.
        assertTrue(RfcommLink.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        // Dropping the link and removing both listeners keeps this test's connections and events
        // from reaching the next test's lists.
        RfcommLink.getInstance().disconnect();
        service.destroy();
        GaiaContext.getSessionConfig().removeStateListener(upgrades);
        GaiaContext.getSessionConfig().removeEventListener(link);
    }

    /** Lets the session's background events arrive, then runs the main thread's due timers. */
    private static void settle() throws InterruptedException {
        // The session's events arrive on a real background thread, so real time has to pass. The
        // main looper is idled only afterwards, so that anything they post to it also runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loseLinkAndWait() throws InterruptedException {
        new DisconnectRequest().start(RuntimeEnvironment.getApplication());
        settle();
        assertFalse(RfcommLink.getInstance().isConnected());
        lost = true;
        // Robolectric's clock moves 2100 ms, 100 ms past the 2 s reconnect delay, so a reconnect
        // scheduled at the loss fires inside this call. The settle that follows collects its
        // states.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
    }

    @Test
    public void aLinkLostDuringAnUpgradeIsConnectedAgain() throws Exception {
        // The upgrade start has to be settled before the loss, so the session already counts as
        // upgrading when the link drops.
        upgrades.started();
        settle();

        loseLinkAndWait();

        // (the fake earbud's socket stays closed, so the attempt itself fails)
        assertTrue(afterLoss.contains(ConnectionState2.CONNECTING));
    }

    @Test
    public void withoutAnUpgradeOrAudioProfileALostLinkStaysDown() throws Exception {
        loseLinkAndWait();

        // The CONNECTING state alone tells the two cases apart, because the fake earbud refuses
        // the socket and even a real attempt never ends connected.
        assertFalse(afterLoss.contains(ConnectionState2.CONNECTING));
    }
}
