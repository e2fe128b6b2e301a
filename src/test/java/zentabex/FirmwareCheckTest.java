package zentabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.vivo.seckeysdk.utils.SecurityKeyCipher2;
import com.vivo.tws.PhoneStart;
import com.vivo.tws.upgrade.activity.UpgradeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.crypto2.NetUtil;
import app.resources.OtaStrings;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import earphone.SecurityCipher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import app.update.UpdateServer;

/**
 * The firmware upgrade from the start, with the update server a local one: the upgrade screen,
 * opened for the connected earbud, says when its check fails, and on a tap checks again and shows
 * the new version found; a tap downloads it, the next installs it on the earbud (the stand-in),
 * and the success notice is posted. The case's new
 * image, found by the check that the earbud's status starts, goes to the case through the earbud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class FirmwareCheckTest {
    private static final byte[] FIRMWARE = "earbud firmware 1.2.6".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CASE = "case firmware 1.0.6".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final UpdateServer update = new UpdateServer();
    private final MockWebServer server = update.server;
    /** The update server refuses the earbuds' checks while set. */
    private volatile boolean refuse = true;

    @Test
    public void newVersionsGoToTheEarbudAndTheCaseWithTheSuccessNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        String refused = seal(app, "{\"retcode\":20000}");
        String earbudAnswer = sealed(app, "1.2.6", 10206, "fw/fw.bin", FIRMWARE);
        String caseAnswer = sealed(app, "1.0.6", 106, "box/case.bin", CASE);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/ptsou/api2.do":                 // the case's check names the earbuds' version too
                        return form(request).contains("thirdVer=") ? new MockResponse().setBody(caseAnswer)
                                // a while, so that the screen shows the check running
                                : new MockResponse().setBody(refuse ? refused : earbudAnswer).setHeadersDelay(1, TimeUnit.SECONDS);
                    case "/fw/fw.bin":
                        return new MockResponse().setBody(new okio.Buffer().write(FIRMWARE));
                    case "/box/case.bin":
                        return new MockResponse().setBody(new okio.Buffer().write(CASE));
                    default:
                        return new MockResponse().setBody("Better calls");   // the release log
                }
            }
        });
        PhoneStart.settle();

        Intent intent = new Intent("com.vivo.tws.UPGRADEUI").setPackage(app.getPackageName())
                .putExtra("bt_device", PhoneStart.device());
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertTrue(PhoneStart.await(() -> shows(activity, app.getString(StringRes.vivo_checkout_exception))));
        refuse = false;
        assertTrue(activity.findViewById(ViewIds.download_btn).isShown());
        activity.findViewById(ViewIds.download_btn).performClick();                // check again
        TextView found = activity.findViewById(ViewIds.find_new_version);
        assertTrue(PhoneStart.await(() -> found.isShown() && found.getText().toString().contains("1.2.6")));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.findViewById(ViewIds.download_btn).performClick();
        assertTrue(PhoneStart.await(() -> text(notices, 202).equals(app.getString(OtaStrings.download_successful_notify_message_without_name))));
        activity.findViewById(ViewIds.download_btn).performClick();
        assertTrue(PhoneStart.await(() -> Arrays.equals(FIRMWARE, PhoneStart.earbud().getFirmware())));

        assertTrue(PhoneStart.await(() -> text(notices, 203).equals(app.getString(OtaStrings.successful_install_msg_whithout_name))));
        // the case's check runs 5 s after the earbuds' status came in
        assertTrue(PhoneStart.await(() -> Arrays.equals(CASE, PhoneStart.earbud().getCaseFirmware())));
    }

    /** The update server's answer naming a new version and its image. */
    private String sealed(Application app, String version, int code, String path, byte[] image) throws Exception {
        String sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(image)));
        return seal(app, "{\"retcode\":0,\"redirect\":\"" + server.url("/") + "\",\"data\":{\"version\":\"" + version
                + "\",\"vercode\":" + code + ",\"way\":0,\"log\":\"log/1.txt\",\"zip\":{\"url\":\"" + path
                + "\",\"md5\":\"" + sha256 + "\",\"len\":\"" + image.length + "\"}}}");
    }

    /** An answer as it travels: sealed with the soft key, as text, URL-encoded. */
    private static String seal(Application app, String answer) throws Exception {
        byte[] packet = SecurityKeyCipher2.getInstance(app, false).aesEncrypt(answer.getBytes(StandardCharsets.UTF_8));
        return URLEncoder.encode(NetUtil.toText(packet), "UTF-8");
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty() && views.get(0).isShown();
    }

    private static String form(RecordedRequest check) {
        try {
            return SecurityCipher.getInstance().decryptResponse(check.getBody().readUtf8());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(NotificationManager notices, int id) {
        Notification notice = shadowOf(notices).getNotification(id);
        return notice == null ? "" : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
