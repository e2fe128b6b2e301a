package earphone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.UpdateStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The earphone resource download, as the background service of the phone's start runs it: on
 * Wi-Fi with enough battery the trigger asks the start's update server (the stand-in) for its list
 * after a random delay, and the earphone config it holds is downloaded, moved into files/res and
 * recorded with its version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class ResourceDownloadTest {

    private static final String CONFIG = "{\"downloadConfig\":{\"checkTime\":3600000}}";

    @Test
    public void configHeldByTheServerIsDownloadedOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(UpdateStart.folder(), "tws_config-7.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the check waits 10 to 15 minutes, so that phones do not all ask at once
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16));

        File config = new File(app.getFilesDir(), "res/tws_config.json");
        assertTrue(PhoneStart.await(() -> ResPrefsUtils.getDownloadConfig(app) != null));
        assertEquals(CONFIG, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        assertEquals(7, ResPrefsUtils.getDownloadConfig(app).getVercode());
        assertEquals(config.getPath(), ResPrefsUtils.getDownloadConfig(app).getSavePath());
    }

    @Test
    public void checkTimeOfOneModelIsKeptWhenAnotherIsChecked() {
        Application app = RuntimeEnvironment.getApplication();
        ResPrefsUtils.saveDeviceConnectTime(app, 3);
        ResPrefsUtils.saveDeviceConnectTime(app, 5);
        assertTrue(ResPrefsUtils.getDeviceConnectTime(app, 3) > 0);
    }
}
