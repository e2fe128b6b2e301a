package zentabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.UpdateStart;
import com.vivo.tws.upgrade.activity.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.resources.OtaStrings;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import transport.RfcommLink;

/**
 * The firmware upgrade from the start, with the start's update server (the stand-in): the upgrade
 * screen, opened for the connected earbud, says when its check fails, and on a tap checks again and
 * says that it has the latest version while the server holds nothing newer; once a newer firmware
 * and case image are in the server's folder, the screen opened again shows the new version found;
 * a tap downloads it, the next installs it on the earbud (the stand-in), and the success notice is
 * posted; the button says "Download now", "Install now", then "Update installed". The screen has one
 * title bar, its title, and the earbuds' picture above the new version. The case's new
 * image, found by the check that the earbud's status starts, goes to the case through the earbud,
 * also when the earbud's answers are held up for seconds (the case's wait for each is 15 s).
 * After a reconnect the open screen checks again and offers the version again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, qualifiers = "w360dp-h780dp-port-xxhdpi")
public class FirmwareCheckTest {
    private static final byte[] FIRMWARE = "earbud firmware 1.2.6".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CASE = "case firmware 1.0.6".getBytes(StandardCharsets.UTF_8);

    @Test
    public void newVersionsGoToTheEarbudAndTheCaseWithTheSuccessNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected before any check runs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PhoneStart.settle();

        Intent intent = new Intent("com.vivo.tws.UPGRADEUI").setPackage(app.getPackageName())
                .putExtra("bt_device", PhoneStart.device());
        // the server out of reach first: the check fails, and its button checks again
        String server = System.getProperty("tws.server");
        System.setProperty("tws.server", "http://localhost:1");
        UpgradeActivity first = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertTrue(PhoneStart.await(() -> shows(first, app.getString(StringRes.vivo_checkout_exception))));
        assertTrue(first.findViewById(ViewIds.download_btn).isShown());
        System.setProperty("tws.server", server);
        first.findViewById(ViewIds.download_btn).performClick();
        assertTrue(PhoneStart.await(() -> shows(first, app.getString(StringRes.vivo_check_has_no_update))));
        // The first screen is closed before the second one is opened with the same intent.
        first.finish();
        // the earbuds report DPD1903 1.2.5 and case 1.0.5; the screen opened again checks again
        Files.write(new File(UpdateStart.folder(), "DPD1903-1.2.6.bin").toPath(), FIRMWARE);
        Files.write(new File(UpdateStart.folder(), "DPD1903-1.2.6.txt").toPath(), "Better calls".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(UpdateStart.folder(), "DPD1903-case-1.0.6.bin").toPath(), CASE);
        // once the case's image is downloaded, the earbud's answers come late, as on a busy machine:
        // held up until the phone's clock has moved 20 s, at most for 6 s
        File downloaded = new File(app.getFilesDir(), "box/DPD1903-case-1.0.6.bin");
        InputStream answers = PhoneStart.device().createRfcommSocketToServiceRecord(RfcommLink.GAIA_UUID).getInputStream();
        Thread busy = new Thread(() -> {
            try {
                while (!downloaded.exists()) {
                    Thread.sleep(1);
                }
                // Two limits, whichever comes first: the phone clock moving 20 s, past the case's
                // 15 s wait, or 6 real seconds. If the phone clock never moves, the answers are
                // released after 6 s.
                long phone = SystemClock.uptimeMillis() + 20_000;
                long real = System.currentTimeMillis() + 6_000;
                synchronized (answers) {
                    while (SystemClock.uptimeMillis() < phone && System.currentTimeMillis() < real) {
                        Thread.sleep(10);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Daemon, so a thread still waiting for the download cannot keep the JVM alive if the test
        // ends early.
        busy.setDaemon(true);
        busy.start();
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        TextView found = activity.findViewById(ViewIds.find_new_version);
        assertTrue(PhoneStart.await(() -> found.isShown() && found.getText().toString().contains("1.2.6")));
        assertTrue(shows(activity, "Better calls"));
        // under the screen's own title bar alone, with its title, the earbuds' picture stays above the new version
        assertTrue(activity.getSupportActionBar() == null && shows(activity, app.getString(StringRes.version_upgrade_title)));
        ImageView picture = activity.findViewById(ViewIds.device_pic);
        assertTrue(PhoneStart.await(() -> picture.isShown() && picture.getDrawable() != null));
        TextView button = activity.findViewById(ViewIds.download_btn);
        assertTrue(PhoneStart.await(() -> label(button).equals(app.getString(StringRes.vivo_download_now))));
        // the button is laid out whole on the screen, below the picture and the new version
        Rect seen = new Rect();
        // A visible rectangle as tall as the button means no part of it is clipped off the screen;
        // the height check rules out a zero-size layout.
        assertTrue(button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight() && button.getHeight() > 0);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.findViewById(ViewIds.download_btn).performClick();
        // Notice 202 carries the download result and 203 the install result.
        assertTrue(PhoneStart.await(() -> text(notices, 202).equals(app.getString(OtaStrings.download_successful_notify_message_without_name))));
        assertTrue(PhoneStart.await(() -> label(button).equals(app.getString(StringRes.upgrade_install_now))));
        activity.findViewById(ViewIds.download_btn).performClick();
        assertTrue(PhoneStart.await(() -> Arrays.equals(FIRMWARE, PhoneStart.earbud().getFirmware())));

        assertTrue(PhoneStart.await(() -> text(notices, 203).equals(app.getString(OtaStrings.successful_install_msg_whithout_name))));
        assertTrue(PhoneStart.await(() -> label(button).equals(app.getString(StringRes.upgrade_install_completed))));
        // the case's check runs 5 s after the earbuds' status came in
        assertTrue(PhoneStart.await(() -> Arrays.equals(CASE, PhoneStart.earbud().getCaseFirmware())));
        // the earbuds go and come back (the stand-in still runs 1.2.5): the open screen checks again
        // before their answers come, as the project that the app holds for them, and offers 1.2.6 again
        PhoneStart.disconnectEarbud();
        PhoneStart.connectEarbud();
        // After the reconnect, the label returning to "Download now" shows that the open screen
        // checked again.
        assertTrue(PhoneStart.await(() -> label(button).equals(app.getString(StringRes.vivo_download_now))));
        assertTrue(found.isShown() && found.getText().toString().contains("1.2.6"));
    }

    /**
     * Only the first matching view is checked for visibility, so a hidden first match returns
     * false even if a later match is shown.
     */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty() && views.get(0).isShown();
    }

    /** The button's label as drawn: it takes the text that it shows while it draws. */
    private static String label(TextView button) {
        // The bitmap is at least 1×1 because createBitmap rejects zero sizes, which an unlaid-out
        // button would otherwise give.
        button.draw(new Canvas(Bitmap.createBitmap(Math.max(1, button.getWidth()), Math.max(1, button.getHeight()), Bitmap.Config.ARGB_8888)));
        return button.getText().toString();
    }

    private static String text(NotificationManager notices, int id) {
        Notification notice = shadowOf(notices).getNotification(id);
        // A missing notice gives an empty string, so await keeps polling instead of throwing.
        return notice == null ? "" : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
