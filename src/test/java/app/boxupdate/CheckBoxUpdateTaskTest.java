/*
 * Runs the real CheckBoxUpdateTask against a MockWebServer that first answers the version check
 * and then serves the image. The check answer is a JSON body that is AES-encrypted, turned to text
 * and URL-encoded. The test then checks the recorded check form and download path, along with the
 * callback events.
 */
package app.boxupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.seckeysdk.utils.SecurityKeyCipher2;
import com.vivo.tws.bean.SimpleEarInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.crypto2.NetUtil;
import earphone.SecurityCipher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import app.update.UpdateServer;

/**
 * The charging-case update check: the case's version goes to the (local) update server, the image
 * it names is downloaded into files/box and kept only when its SHA-256 matches the answer's (the
 * image that matches goes to the case in FirmwareCheckTest, from the start).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxUpdateTaskTest {

    /**
     * The image body served by the server; its length is put into the answer's len field.
     */
    private static final byte[] IMAGE = "case firmware image 5".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final UpdateServer update = new UpdateServer();
    private final MockWebServer server = update.server;
    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private void answerWithDigest(String sha256) throws Exception {
        // redirect points back at the mock server, so the relative zip url resolves to
        // /box/case_5.bin on it. The digest travels in the field named md5.
        String json = "{\"retcode\":0,\"redirect\":\"" + server.url("/") + "\",\"data\":{\"version\":\"5\","
                + "\"zip\":{\"url\":\"box/case_5.bin\",\"md5\":\"" + sha256 + "\",\"len\":\"" + IMAGE.length + "\"}}}";
        byte[] packet = SecurityKeyCipher2.getInstance(app, false).aesEncrypt(json.getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody(URLEncoder.encode(NetUtil.toText(packet), "UTF-8")));
        // MockWebServer answers requests in the order they were queued, so the check gets the JSON
        // and the download gets IMAGE.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(IMAGE)));
    }

    private void assertRequests() throws Exception {
        // The timeout lets a failed check end with this message instead of blocking the test.
        RecordedRequest check = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no check reached the server", check);
        // The request body is decrypted with SecurityCipher before its fields are checked.
        String form = SecurityCipher.getInstance().decryptResponse(check.getBody().readUtf8());
        // the case version travels with a 0 between its digits
        assertTrue(form, form.contains("vercode=102") && form.contains("thirdVer=12"));
        assertEquals("/box/case_5.bin", server.takeRequest().getPath());
    }

    private void checkWithDigest(String sha256) throws Exception {
        answerWithDigest(sha256);
        SimpleEarInfo info = new SimpleEarInfo();
        info.setProject("PD2055");
        info.setMac1("AA:BB:CC:DD:EE:01");
        // Case version 12 is the value that produces the vercode and thirdVer asserted in
        // assertRequests.
        info.setCaseVersion(12);
        info.setLeftVersion(12);
        info.setRightVersion(12);
        new CheckBoxUpdateTask(app, info, new CheckBoxUpdateTask.UpdateCallback() {
            @Override
            public void onDownloadComplete(String updateFilePath, String md5) {
                events.add("complete " + new File(updateFilePath).getName());
            }

            @Override
            public void onError(int status) {
                events.add("error " + status);
            }
        }).execute();
        // Polls for up to 100 × 50 ms = 5 s, idling the main looper each time so that callbacks
        // posted to it run. The loop stops at the first event.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertRequests();
    }

    @Test
    public void imageWithAnotherDigestIsDropped() throws Exception {
        checkWithDigest("00");

        // Exactly one callback, the error, is expected. The downloaded file must not be left in
        // files/box.
        assertEquals("[error 17]", events.toString());
        assertFalse(new File(app.getFilesDir(), "box/case_5.bin").exists());
    }
}
