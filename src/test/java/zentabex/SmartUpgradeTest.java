/*
 * A Robolectric test, with PhoneStart as the application, that drives the smart-upgrade path from
 * start to end. It places an image and its .way file in the folder that UpdateStart.folder()
 * names, then waits for the earbud address's smart_upgrade preference to read 1. It then makes
 * Wi-Fi the active network, broadcasts the connectivity change and moves the clock ten minutes on.
 * After that it checks the update_info preferences for a finished download holding the same bytes,
 * and that notices 201 and 202 are absent. Last, it clicks the download button of UpgradeActivity
 * and waits for the earbud to hold the image and for notice 203.
 */
package zentabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.resources2.ViewIds;
import app.util3.PrefsUtils;

/**
 * Smart upgrade from the start: with the switch on (as the earbuds' model config offers it), the
 * check that joining Wi-Fi starts downloads an image that the update server gives way 1, without
 * a notice; installed from the upgrade screen on top, its install is noticed (203).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class SmartUpgradeTest {
    /**
     * Both later byte checks compare against these exact bytes: the downloaded file and the
     * firmware the earbud ends up with. A change here carries through both.
     */
    private static final byte[] FIRMWARE = "earbud firmware 1.2.6".getBytes(StandardCharsets.UTF_8);

    @Test
    public void wayOneImageIsDownloadedSilentlyOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(UpdateStart.folder(), "DPD1903-1.2.6.bin").toPath(), FIRMWARE);
        // The .way file shares the image's base name and holds the text 1. The rest of the test
        // expects the silent path that this value selects.
        Files.write(new File(UpdateStart.folder(), "DPD1903-1.2.6.way").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        // smart upgrade is on for the earbuds (their model's config offers it); the phone joins Wi-Fi
        assertTrue(PhoneStart.await(() -> PrefsUtils.getIntMultiProcess(app, PhoneStart.EARBUD_ADDRESS, 0, "smart_upgrade") == 1));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must be set before the broadcast. Any receiver that asks
        // ConnectivityManager on CONNECTIVITY_ACTION then sees a connected Wi-Fi network and not
        // the default.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the check comes 5 to 10 minutes later and downloads the image without a notice
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // Ten minutes is the upper end of the stated delay, so the check must have run by now. The
        // flag and the path are read from the update_info preference file, and an empty path would
        // fail the byte read below.
        assertTrue(PhoneStart.await(() -> PrefsUtils.getBooleanFromFile(app, "has_download_complete", false, "update_info")));
        File image = new File(PrefsUtils.getStringFromFile(app, "update_file_path", "", "update_info"));
        assertArrayEquals(FIRMWARE, Files.readAllBytes(image.toPath()));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only ids 201 and 202 are checked as absent. 203 is the id that the install step below
        // waits for.
        assertNull(shadowOf(notices).getNotification(201));
        assertNull(shadowOf(notices).getNotification(202));
        // installed from the upgrade screen on top, the install is noticed (203) as after a download there
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, new Intent("com.vivo.tws.UPGRADEUI")
                .setPackage(app.getPackageName()).putExtra("bt_device", PhoneStart.device())).setup().get();
        // setup() takes the screen through create, start and resume, with bt_device naming the
        // test earbud. The click waits until the button is actually shown.
        assertTrue(PhoneStart.await(() -> screen.findViewById(ViewIds.download_btn).isShown()));
        screen.findViewById(ViewIds.download_btn).performClick();
        // The install is proved by the earbud holding exactly the placed bytes, not by a flag
        // alone.
        assertTrue(PhoneStart.await(() -> Arrays.equals(FIRMWARE, PhoneStart.earbud().getFirmware())));
        assertTrue(PhoneStart.await(() -> shadowOf(notices).getNotification(203) != null));
    }
}
