/*
 * Starts UpdateDownloader with an UpdateInfo parsed from JSON shaped like a check answer. Its
 * redirect is a per-test MockWebServer, and its zip entry gives a relative image path, the digest
 * under md5 and the image length. download() queues the 4096-byte image, records start, the 100%
 * progress point and the final callback, then confirms that the image was requested at the
 * redirect plus the relative path. One test passes the image's true SHA-256 and expects success
 * and a saved path; the other passes a wrong digest and expects finish 1 and no file.
 */
package app.update.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util3.PrefsUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The earbud firmware download, as the OTA manager starts it through UpdateDownloader for an
 * update the check found: the image comes from the (local) update server, with progress, and is
 * kept only when its SHA-256 matches the update's.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {

    /**
     * Only its length and digest matter, both taken from the same bytes the server sends.
     */
    private static final byte[] IMAGE = new byte[4096];

    private MockWebServer server;
    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download(String sha256) throws Exception {
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(IMAGE)));
        // The SHA-256 goes in the md5 field, and len is IMAGE.length, 4096.
        UpdateInfo update = new Gson().fromJson("{\"retcode\":0,\"redirect\":\"" + server.url("/") + "\",\"data\":{"
                + "\"version\":\"1.0.3.5\",\"zip\":{\"url\":\"fw/PD2055_1035.bin\",\"md5\":\"" + sha256
                + "\",\"len\":\"" + IMAGE.length + "\"}}}", UpdateInfo.class);
        SimpleEarInfo earbuds = new SimpleEarInfo();
        earbuds.setProject("PD2055");
        earbuds.setMac1("AA:BB:CC:DD:EE:01");
        new UpdateDownloader().start(app, update, earbuds, new DownloadListener2() {
            @Override
            public void onStart(SimpleEarInfo earInfo, UpdateInfo info) {
                events.add("start");
            }

            @Override
            public void onProgress(SimpleEarInfo earInfo, UpdateInfo info, int percentage) {
                if (percentage == 100) {
                    events.add("100%");
                }
            }

            @Override
            public void onFinish(SimpleEarInfo earInfo, UpdateInfo info, int code) {
                events.add("finish " + code);
            }

            @Override
            public void onSuccess(SimpleEarInfo earInfo, UpdateInfo info) {
                events.add("success");
            }
        });
        // Polls until three events are in: each pass sleeps 50 ms and idles the main looper, up to
        // about 5 s.
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The relative url resolved against the redirect: fw/PD2055_1035.bin under / becomes
        // /fw/PD2055_1035.bin.
        assertEquals("/fw/PD2055_1035.bin", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void verifiedImageIsKeptForTheUpgrade() throws Exception {
        // BigInteger with sign 1 keeps a leading byte above 0x7f from making the value negative.
        // %064x restores leading zeros, giving 64 lowercase hex digits.
        download(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(IMAGE))));

        assertEquals("[start, 100%, success]", events.toString());
        // The image lands in the app's files folder under the url's last segment, and its path is
        // stored for the upgrade.
        assertEquals(new File(app.getFilesDir(), "PD2055_1035.bin").getPath(),
                PrefsUtils.getStringFromFile(app, "update_file_path", "", "update_info"));
    }

    @Test
    public void imageWithAnotherDigestIsDropped() throws Exception {
        // "00" can never equal a 64-digit digest.
        download("00");

        // Progress still reaches 100%, so the whole image arrived before the mismatch turned the
        // ending into finish 1.
        assertEquals("[start, 100%, finish 1]", events.toString());
        // The mismatched image must not be left in the files folder.
        assertFalse(new File(app.getFilesDir(), "PD2055_1035.bin").exists());
    }
}
