package earphone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.vivo.seckeysdk.utils.SecurityKeyCipher2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.crypto2.NetUtil;
import earphone.SecurityCipher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import app.update.UpdateServer;

/**
 * The earphone resource download, as the background service starts it: on Wi-Fi with enough
 * battery the trigger asks the (local) resource server for its list after a random delay, and
 * the earphone config it names is downloaded, moved into files/res and recorded with its version.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {

    private static final String CONFIG = "{\"downloadConfig\":{\"checkTime\":3600000}}";

    @Rule
    public final UpdateServer update = new UpdateServer();
    private final MockWebServer server = update.server;
    private Application app;
    private volatile String listQuery;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    if ("/ptsou/general/resources.do".equals(request.getPath())) {
                        listQuery = SecurityCipher.getInstance().decryptResponse(request.getBody().readUtf8());
                        String list = "{\"retcode\":0,\"redirect\":\"" + server.url("/") + "\",\"data\":[{"
                                + "\"deviceName\":\"tws_config\",\"vercode\":7,\"zip\":{\"url\":\"res/tws_config_7.json\","
                                + "\"md5\":\"-\",\"len\":\"" + CONFIG.length() + "\"}}]}";
                        byte[] packet = SecurityKeyCipher2.getInstance(app, false).aesEncrypt(list.getBytes(StandardCharsets.UTF_8));
                        return new MockResponse().setBody(URLEncoder.encode(NetUtil.toText(packet), "UTF-8"));
                    }
                    if ("/res/tws_config_7.json".equals(request.getPath())) {
                        return new MockResponse().setBody(CONFIG);
                    }
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    @Test
    public void configNamedByTheServerIsDownloadedOnWifi() throws Exception {
        AdapterServices.create();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the check waits 10 to 15 minutes, so that phones do not all ask at once
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16));

        File config = new File(app.getFilesDir(), "res/tws_config.json");
        for (int i = 0; i < 200 && ResPrefsUtils.getDownloadConfig(app) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(listQuery, listQuery.contains("vercode=0"));
        assertEquals(CONFIG, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        assertEquals(7, ResPrefsUtils.getDownloadConfig(app).getVercode());
        assertEquals(config.getPath(), ResPrefsUtils.getDownloadConfig(app).getSavePath());
    }
}
