/*
 * Runs UpdateCheckerImpl.startCheck against the MockWebServer held by the UpdateServer rule, with
 * responses queued per test. Answers are sealed as they travel: AES with the soft key from
 * SecurityKeyCipher2, turned into text by NetUtil, then URL-encoded. check() starts the check,
 * records callback events in order and polls until two have arrived. The tests then read the
 * requests the server saw and the update_info prefs the check leaves behind.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.crypto2.NetUtil;
import app.util3.PrefsUtils;
import com.vivo.seckeysdk.utils.SecurityKeyCipher2;
import earphone.SecurityCipher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The earbud firmware update check, as the OTA manager starts it through UpdateCheckerImpl: the
 * check posts the earbuds' data to the (local) update server, reads the answer and reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The rule starts the server and sets tws.server before each test, then undoes both
     * afterwards; JUnit requires the field to be public.
     */
    @Rule
    public final UpdateServer update = new UpdateServer();
    /**
     * Field initializers run before the rule's before(), so this is the not-yet-started server; it
     * is only used once a test method runs.
     */
    private final MockWebServer server = update.server;
    private Application app;
    private final List<String> events = new ArrayList<>();
    private UpdateInfo found;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private SimpleEarInfo earbuds() {
        SimpleEarInfo info = new SimpleEarInfo();
        info.setProject("PD2055");
        info.setMac1("AA:BB:CC:DD:EE:01");
        // The two versions differ so that the vercode in the request shows which one was sent.
        info.setLeftVersion(12);
        info.setRightVersion(10);
        return info;
    }

    /** The server's answer as it travels: sealed with the soft key, as text, URL-encoded. */
    private String sealed(String json) throws Exception {
        byte[] packet = SecurityKeyCipher2.getInstance(app, false).aesEncrypt(json.getBytes(StandardCharsets.UTF_8));
        return URLEncoder.encode(NetUtil.toText(packet), "UTF-8");
    }

    private void check() throws InterruptedException {
        boolean started = new UpdateCheckerImpl().startCheck(app, earbuds(), new UpdateCallback() {
            @Override
            public void onCheckError(SimpleEarInfo simpleEarInfo, int code) {
                events.add("error " + code);
            }

            @Override
            public void onCheckResult(SimpleEarInfo simpleEarInfo, UpdateInfo updateInfo) {
                found = updateInfo;
                events.add("result");
            }

            @Override
            public void onCheckStart(SimpleEarInfo simpleEarInfo) {
                events.add("start");
            }
        });
        // startCheck only reports whether the check began; its callbacks come later.
        assertTrue(started);
        // Each pass sleeps 50 ms for the background request, then idles the main looper so
        // anything posted there runs. At most 100 passes (about 5 s) are made, stopping once two
        // events are in.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newVersionIsReportedWithItsReleaseLog() throws Exception {
        // base ends in a slash, so the redirect and zip URL name this server, and the log path
        // joins it as /log/1035.txt.
        String base = server.url("/").toString();
        // The 503 must lead to a second request to /ptsou/api2.do, which the sealed answer then
        // serves.
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));    // asked again
        server.enqueue(new MockResponse().setBody(sealed("{\"retcode\":0,\"redirect\":\"" + base + "\",\"data\":{"
                + "\"version\":\"1.0.3.5\",\"log\":\"log/1035.txt\",\"zip\":{\"url\":\"" + base
                + "fw/PD2055_1035.zip\",\"md5\":\"00ff\",\"len\":\"1024\"}}}")));
        // Answers the release-log fetch; this body must end up in prefs as upgrade_log_info.
        server.enqueue(new MockResponse().setBody("Better calls"));

        check();

        // Exactly start then result, so the 503 must not surface as an error.
        assertEquals("[start, result]", events.toString());
        assertEquals("1.0.3.5", found.getData().getVersion());
        // takeRequest returns requests in arrival order: the failed try, the repeat, then the log.
        assertEquals("/ptsou/api2.do", server.takeRequest().getPath());
        RecordedRequest request = server.takeRequest();
        assertEquals("/ptsou/api2.do", request.getPath());
        // The posted form is sealed too, so it is opened with the client's cipher before its
        // fields are checked.
        String form = SecurityCipher.getInstance().decryptResponse(request.getBody().readUtf8());
        // the lower of the two bud versions is asked for, so either bud behind gets the update
        assertTrue(form, form.contains("vercode=10") && form.contains("device=PD2055"));
        assertEquals("/log/1035.txt", server.takeRequest().getPath());
        assertEquals("Better calls", PrefsUtils.getStringFromFile(app, "upgrade_log_info", "", "update_info"));
        assertTrue(PrefsUtils.getBooleanFromFile(app, "has_new_version", false, "update_info"));
    }

    @Test
    public void refusedCheckReachesTheErrorPath() throws Exception {
        // Only one response is queued, so the refusal must end the check before any log is
        // fetched.
        server.enqueue(new MockResponse().setBody(sealed("{\"retcode\":20000}")));

        check();

        assertEquals("[start, error 6]", events.toString());
        assertNull(found);
        // The read defaults to true, so the flag must have been written false, not just left
        // absent.
        assertEquals(false, PrefsUtils.getBooleanFromFile(app, "has_new_version", true, "update_info"));
    }
}
