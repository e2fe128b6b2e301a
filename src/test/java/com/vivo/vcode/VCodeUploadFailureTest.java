/*
 * Runs the tracker SDK against a local HTTP server that serves CONFIG as its rules and refuses
 * every data upload, then checks that the reported event is still stored. setUp starts the server
 * and points the SDK at it through the vcode.server property before the test calls
 * TrackerConfig.init. tearDown clears the property and stops the server. waitFor polls conditions
 * that the SDK's own threads make true, and uploads is shared between the server thread and the
 * test.
 */
package com.vivo.vcode;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.util3.EarReportUtils;

import com.sun.net.httpserver.HttpServer;
import com.vivo.vcode.task.TaskDispatcher;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.db.event.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The upload job's error path: when the server refuses an upload, the stored event stays in the
 * database for a later try.
 */
@RunWith(RobolectricTestRunner.class)
// The SDK is pointed at the local server before it starts, so the test starts it itself (as
// TwsApplication.onCreate does) instead of letting the app start it against the real address.
@Config(application = Application.class)
public class VCodeUploadFailureTest {
    /**
     * Rules for module A102 with one event, A102|10032, a reportDelayTime of 0 and a triggerUpSize
     * of 1. The test expects a single reported click to lead to an upload.
     */
    private static final String CONFIG = "{\"code\":200,\"data\":[{\"mid\":\"A102\",\"pstatus\":\"1\","
            + "\"cstatus\":\"1\",\"ctime\":1,\"ptime\":1,\"module\":{\"reportDelayTime\":0,\"triggerUpSize\":1},"
            + "\"events\":[{\"eventId\":\"A102|10032\",\"postType\":\"2\",\"postSwitch\":\"1\"}]}]}";

    private HttpServer server;
    /**
     * Copy-on-write, because the server thread adds paths while the test thread reads them in
     * waitFor.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, which is read back when building vcode.server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String answer = "{\"code\":200}";
            // Rule requests get CONFIG, data uploads are recorded and answered with code 500, and
            // everything else gets code 200. The HTTP status is always 200, so the refusal exists
            // only in the JSON body.
            if (path.endsWith("/rule/get.do")) {
                answer = CONFIG;
            } else if (path.startsWith("/api/v1/data/")) {
                uploads.add(path);
                answer = "{\"code\":500}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client reads a fixed-length answer.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set before init, because the SDK is pointed at its server before it starts.
        System.setProperty("vcode.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // as on Android, where the runtime always has a default handler
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
    }

    @After
    public void tearDown() {
        System.clearProperty("vcode.server");
        // stop(0) closes at once, without waiting for exchanges still running.
        server.stop(0);
    }

    @Test
    public void refusedUploadKeepsTheEvent() throws Exception {
        TrackerConfig.init(RuntimeEnvironment.getApplication(), false);
        // init runs on the SDK's dispatcher thread
        TaskDispatcher.getInstance().submit(() -> true).get();
        // The event's config comes from the local server, so the click is reported only once the
        // event is known.
        waitFor(() -> ConfigManager.getInstance().getEventConfig("A102", "A102|10032") != null);

        // a click the app reports (through analytics.Analytics, the app's way to the tracker)
        EarReportUtils.reportClick10032(null);

        // the upload was tried and refused: the row is kept
        waitFor(() -> uploads.contains("/api/v1/data/reportod"));
        // the refusal is handled after the answer arrives
        Thread.sleep(500);
        // One row is left for A102, so the refused upload did not delete the stored event.
        assertEquals(1, EventDatabase.getInstance().getModuleCount("A102"));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream; the > 0 test also ends on a 0 read.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 15 seconds, then fails with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
