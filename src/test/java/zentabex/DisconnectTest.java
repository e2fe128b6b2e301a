/*
 * The test subscribes itself to the default EventBus to collect exceptions thrown by the upgrade
 * manager's subscribers and to note when a DISCONNECTED state event passes. It settles the start,
 * disconnects the earbud through the device manager, and waits for that event. It then settles
 * again so the remaining handlers finish, and expects no exception to have been collected.
 */
package zentabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.StateEvent;
import state.ConnectionState2;

/**
 * The earbuds disconnect a while after the start, before any upgrade step has run: the upgrade
 * manager's disconnect handling (its base's, then ZentaBexImpl's own) runs through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class DisconnectTest {
    private final List<Throwable> thrown = new CopyOnWriteArrayList<>();
    private volatile boolean disconnected;

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        // Only exceptions from the current service's upgrade manager count, compared by identity.
        if (event.causingSubscriber == VivoAdapterService.getInstance().getUpgradeManager()) {
            thrown.add(event.throwable);
        }
    }

    @Subscribe
    public void onConnectionStateEvent(StateEvent event) {
        // Once true it stays true; volatile because EventBus may deliver on another thread than
        // the one polling in await.
        disconnected |= event.getState() == ConnectionState2.DISCONNECTED;
    }

    @Test
    public void aDisconnectIsHandledThrough() {
        PhoneStart.settle();
        // Registered after settle, so events posted during the start are not seen.
        EventBus.getDefault().register(this);
        // as the app's profile handler does when the earbuds' audio links go down
        VivoAdapterService.getInstance().getDeviceManager().disconnect(PhoneStart.EARBUD_ADDRESS);
        assertTrue(PhoneStart.await(() -> disconnected));
        // Settled again after the event, so handlers still running reach the exception list before
        // it is checked.
        PhoneStart.settle();
        assertEquals(Collections.emptyList(), thrown);
    }
}
