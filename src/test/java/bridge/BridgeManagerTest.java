/*
 * Feeds two raw command payloads into the adapter service's command sender. It then checks,
 * through Robolectric's record of started activities, that only the translation command starts an
 * activity, and that this activity carries the translation URI and the new-task flag.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service's command channel hands the earbuds' translation command (0x0108) to the bridge,
 * which opens the translation screen; other commands open nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeManagerTest {
    @Test
    public void translationCommandOpensTheTranslationTab() {
        VivoAdapterService service = AdapterServices.create().get();
        Application app = RuntimeEnvironment.getApplication();

        // The two payloads differ only in their fourth byte, so 0x01 0x09 is a command other than
        // 0x0108 and must start nothing. Because the null read found no recorded start, the read
        // at 34 can only see a start caused by the second payload.
        service.getCommandSender().onData(new byte[]{0x00, 0x1D, 0x01, 0x09, 0x00, 0x01});
        assertNull(shadowOf(app).getNextStartedActivity());

        service.getCommandSender().onData(new byte[]{0x00, 0x1D, 0x01, 0x08, 0x00, 0x01});
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("agent://translate?which_tab=1", started.getDataString());
        // The flags are masked with FLAG_ACTIVITY_NEW_TASK itself, so any other flags set beside
        // it do not fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
