/*
 * Runs the app under PhoneStart, which supplies the simulated earbud and the await and settle
 * helpers, and checks two notices from start to finish. First it places a firmware file and a way
 * file in the update folder and waits until the earbud info is stored. It then sends an OTA check
 * so that has_new_version is set, and reconnects the earbud. The version notice and the reminder
 * dialog then appear; the notice's content intent opens the upgrade action and its delete intent
 * clears the showing flag. Then caseBattery drives the case level, and after a tap or a swipe a
 * second low level posts no new notice.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;
import com.vivo.tws.UpdateStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dialog.NormalDialog;
import app.earbud.SimpleEarInfoHelper;
import app.util3.PrefsUtils;
import request.ResponseCallback;
import vipc.RequestSender;
import standin.Earbud;

/**
 * What the service's notices do when the user taps or dismisses them. The notice that the earbuds
 * run an older version than recommended opens the upgrade screen, and its dismissal lets
 * new-version notices come again; a low-battery notice of the case, tapped or swiped away, stops
 * further case notices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class NoticeActionsTest {
    @Test
    public void tapsAndDismissalsDoWhatTheNoticesSay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the update server recommends a new version to older ones (way 2)
        Files.write(new File(UpdateStart.folder(), "DPD1903-1.2.6.bin").toPath(), "earbud firmware 1.2.6".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(UpdateStart.folder(), "DPD1903-1.2.6.way").toPath(), "2".getBytes(StandardCharsets.UTF_8));
        // once the earbuds' info is stored (their pair's address too), the upgrade screen's check
        assertTrue(PhoneStart.await(() -> SimpleEarInfoHelper.getSimpleEarInfo(app, PhoneStart.EARBUD_ADDRESS) != null
                && !TextUtils.isEmpty(SimpleEarInfoHelper.getSimpleEarInfo(app, PhoneStart.EARBUD_ADDRESS).getMac2())));
        // The check's response is ignored; the test waits only for the flag the check leaves in
        // the update_info file.
        RequestSender.send(RequestSender.buildOtaRequest("check", PhoneStart.EARBUD_ADDRESS, ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
            }
        });
        assertTrue(PhoneStart.await(() -> PrefsUtils.getBooleanFromFile(app, "has_new_version", false, "update_info")));
        // the earbuds connect again and tell their version: 6 s later the notice, and the reminder over the screen
        PhoneStart.disconnectEarbud();
        PhoneStart.connectEarbud();
        // The notice follows the reconnect after a delay, so the test waits for it rather than
        // reading it at once.
        assertTrue(PhoneStart.await(() -> shadowOf(notices).getNotification(207) != null));
        // The notice object is kept so its content and delete intents can be fired after the
        // dialog checks.
        Notification older = shadowOf(notices).getNotification(207);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof NormalDialog && reminder.isShowing());
        // This flag is true while the version notice is showing; the dismissal below must set it
        // back.
        assertTrue(PrefsUtils.getBooleanFromFile(app, "diff_version_notification_showing", false, "update_info"));
        older.contentIntent.send();
        assertEquals("com.vivo.tws.UPGRADEUI", shadowOf(app).getNextStartedActivity().getAction());
        older.deleteIntent.send();
        PhoneStart.settle();
        // The read defaults to true, so false shows the key was written false, not merely absent.
        assertFalse(PrefsUtils.getBooleanFromFile(app, "diff_version_notification_showing", true, "update_info"));

        // the case runs low while the earbuds are in it; the user taps the notice
        caseBattery(12);
        Notification low = shadowOf(notices).getNotification(101);
        // The tap's saved intent carries this action, so tapping sends that broadcast to the app.
        assertEquals("box_low_battery_action_click", shadowOf(low.contentIntent).getSavedIntent().getAction());
        low.contentIntent.send();
        PhoneStart.settle();
        caseBattery(5);
        // assertSame shows the notice under this id is still the same object, so the drop to 5
        // posted nothing new.
        assertSame(low, shadowOf(notices).getNotification(101));        // no further notice

        // the case is charged, then runs low again; the user swipes the notice away
        caseBattery(60);
        caseBattery(12);
        Notification swiped = shadowOf(notices).getNotification(101);
        swiped.deleteIntent.send();
        PhoneStart.settle();
        caseBattery(5);
        assertSame(swiped, shadowOf(notices).getNotification(101));
    }

    /**
     * Both earbuds are put in the case each time, and the third battery value is the case level.
     * The helper waits until the service's status reports that level, then settles so that any
     * notice handling has run before the caller looks.
     */
    private static void caseBattery(int level) {
        PhoneStart.earbud().setEarState(Earbud.IN_CASE, Earbud.IN_CASE);
        PhoneStart.earbud().setBattery(80, 75, level);
        assertTrue(PhoneStart.await(() -> VivoAdapterService.getInstance().getStatusManager().getEarbudStatus()
                .getBoxBattery() == level));
        PhoneStart.settle();
    }
}
