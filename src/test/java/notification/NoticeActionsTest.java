package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.seckeysdk.utils.SecurityKeyCipher2;
import com.vivo.tws.PhoneStart;
import com.vivo.tws.bean.EarbudStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.crypto2.NetUtil;
import app.earbud.SimpleEarInfoHelper;
import app.event.StatusEvent;
import app.util3.PrefsUtils;
import event.bus.EventBusUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import request.ResponseCallback;
import vipc.RequestSender;
import app.update.UpdateServer;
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
    @Rule
    public final UpdateServer update = new UpdateServer();
    private final MockWebServer server = update.server;

    @Test
    public void tapsAndDismissalsDoWhatTheNoticesSay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the (local) update server recommends a new version (way 2) to the earbuds' check
        String answer = "{\"retcode\":0,\"redirect\":\"" + server.url("/") + "\",\"data\":{\"version\":\"1.2.6\","
                + "\"vercode\":10206,\"way\":2,\"log\":\"log/1.txt\",\"zip\":{\"url\":\"fw/fw.bin\",\"md5\":\"00\",\"len\":\"21\"}}}";
        byte[] sealed = SecurityKeyCipher2.getInstance(app, false).aesEncrypt(answer.getBytes(StandardCharsets.UTF_8));
        String body = URLEncoder.encode(NetUtil.toText(sealed), "UTF-8");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/ptsou/api2.do".equals(request.getPath()) ? new MockResponse().setBody(body)
                        : new MockResponse().setResponseCode(404);
            }
        });
        // once the earbuds' info is stored (their pair's address too), the upgrade screen's check
        assertTrue(PhoneStart.await(() -> SimpleEarInfoHelper.getSimpleEarInfo(app, PhoneStart.EARBUD_ADDRESS) != null
                && !TextUtils.isEmpty(SimpleEarInfoHelper.getSimpleEarInfo(app, PhoneStart.EARBUD_ADDRESS).getMac2())));
        RequestSender.send(RequestSender.buildOtaRequest("check", PhoneStart.EARBUD_ADDRESS, ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
            }
        });
        assertTrue(PhoneStart.await(() -> PrefsUtils.getBooleanFromFile(app, "has_new_version", false, "update_info")));
        // the earbuds' info comes in again (at their next connection): 6 s later the notice
        EventBusUtils.post(new StatusEvent().setStatusAndType(status(60, 0x0C), "is_from_earbud_changed"));
        PhoneStart.settle();
        PhoneStart.settle();
        Notification older = shadowOf(notices).getNotification(207);
        assertTrue(PrefsUtils.getBooleanFromFile(app, "diff_version_notification_showing", false, "update_info"));
        older.contentIntent.send();
        assertEquals("com.vivo.tws.UPGRADEUI", shadowOf(app).getNextStartedActivity().getAction());
        older.deleteIntent.send();
        PhoneStart.settle();
        assertFalse(PrefsUtils.getBooleanFromFile(app, "diff_version_notification_showing", true, "update_info"));

        // the case runs low while the earbuds are in it; the user taps the notice
        caseBattery(12);
        Notification low = shadowOf(notices).getNotification(101);
        assertEquals("box_low_battery_action_click", shadowOf(low.contentIntent).getSavedIntent().getAction());
        low.contentIntent.send();
        PhoneStart.settle();
        caseBattery(5);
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

    private static void caseBattery(int level) {
        PhoneStart.earbud().setEarState(Earbud.IN_CASE, Earbud.IN_CASE);
        PhoneStart.earbud().setBattery(80, 75, level);
        assertTrue(PhoneStart.await(() -> VivoAdapterService.getInstance().getStatusManager().getEarbudStatus()
                .getBoxBattery() == level));
        PhoneStart.settle();
    }

    /** The earbuds' status as the service holds it, with the case's level and where the earbuds are. */
    private static EarbudStatus status(int caseLevel, int earState) {
        EarbudStatus status = new EarbudStatus();
        status.cloneFrom(VivoAdapterService.getInstance().getStatusManager().getEarbudStatus());
        status.setBoxBattery(caseLevel);
        status.setEarState(earState);
        return status;
    }
}
