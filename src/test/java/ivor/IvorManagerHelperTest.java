/*
 * Drives the adapter service through EventBus, as the first code does with its own events. link
 * posts an AttrEvent for a first-generation earbud model and runs the main looper.
 * earbudAnswersAov feeds a raw AOV reply into the service's command sender. onMessage collects the
 * code of every STATE_CHANGED Message2 the service posts. setUp turns the secure setting on before
 * the service is created, so the feature is already enabled when the link comes up, and tearDown
 * unregisters and destroys the service. Each test checks only the last code collected.
 */
package ivor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudModels;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.AttrEvent;
import app.event.Message2;
import event.bus.EventBusUtils;

/**
 * Always-on voice, as the adapter service runs it: once a first-generation earbud links up with
 * the setting on, the earbud's answer to the AOV switch makes wake-up count as running; after the
 * link goes down the earbud is reported gone and its late answers change nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class IvorManagerHelperTest {
    private static final String ADDRESS = "11:22:33:44:55:66";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets the subscriber append while the test reads the list, whatever
     * thread the event arrives on.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private ServiceController<VivoAdapterService> service;

    @Subscribe
    public void onMessage(Message2 message) {
        // Only state changes are recorded; other Message2 types would otherwise make the last
        // element of statuses meaningless.
        if (message.getState() == Message2.EventType.STATE_CHANGED) {
            statuses.add(message.getCode());
        }
    }

    @Before
    public void setUp() {
        Settings.Secure.putInt(app.getContentResolver(), "smart_voice_tws_aov_enabled", 1);
        EventBusUtils.registerIfNeeded(this);
        service = AdapterServices.create();
    }

    @After
    public void tearDown() {
        EventBusUtils.unregisterIfNeeded(this);
        service.destroy();
    }

    private void link(boolean up) {
        EarbudAttr attr = new EarbudAttr();
        attr.setMac(ADDRESS);
        attr.setModel(EarbudModels.TWS1_WHITE);
        EventBusUtils.post(new AttrEvent(up, attr));
        // Idling the main looper lets the service finish handling the event before the test sends
        // the earbud's answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The earbud's answer to the AOV switch (vendor 27, command 0x0210): its AOV state is byte 1. */
    private void earbudAnswersAov(boolean on) {
        // The frame is handed to onData directly, with no GAIA framing: vendor 0 27, command 0x02
        // 0x10, then the payload, whose byte 1 (array index 5) is 1 or 0.
        VivoAdapterService.getInstance().getCommandSender().onData(new byte[]{0, 27, 0x02, 0x10, 0, (byte) (on ? 1 : 0)});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEarbudsAnswerWithAovOnStartsWakeUp() {
        link(true);
        earbudAnswersAov(true);

        // The most recent state code is 0 once the answer with AOV on has been handled.
        assertEquals(Integer.valueOf(0), statuses.get(statuses.size() - 1));
    }

    @Test
    public void afterTheLinkGoesDownTheEarbudIsGoneAndLateAnswersChangeNothing() {
        link(true);
        // The link goes down before any answer arrives, so the answer that follows counts as late.
        link(false);
        earbudAnswersAov(true);

        // -100 is the code the service posts when the earbud is gone; it is still the last code,
        // so the late answer posted nothing after it.
        assertEquals(Integer.valueOf(-100), statuses.get(statuses.size() - 1));
    }
}
