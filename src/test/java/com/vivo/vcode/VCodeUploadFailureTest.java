package com.vivo.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.util3.EarReportUtils;

import com.sun.net.httpserver.HttpServer;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.task.TaskDispatcher;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.db.event.EventDatabase;
import com.vivo.vcodeimpl.upload.FileEventReporter;

import org.json.JSONObject;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The upload job's error path: when the server refuses an upload, the stored event stays in the
 * database for a later try.
 */
@RunWith(RobolectricTestRunner.class)
// The SDK is pointed at the local server before it starts, so the test starts it itself (as
// TwsApplication.onCreate does) instead of letting the app start it against the real address.
@Config(application = Application.class)
public class VCodeUploadFailureTest {
    private static final String CONFIG = "{\"code\":200,\"data\":[{\"mid\":\"A102\",\"pstatus\":\"1\","
            + "\"cstatus\":\"1\",\"ctime\":1,\"ptime\":1,\"module\":{\"reportDelayTime\":0,\"triggerUpSize\":1},"
            + "\"events\":[{\"eventId\":\"A102|10032\",\"postType\":\"2\",\"postSwitch\":\"1\"}]}]}";

    private static final String FILE_CONFIG = "{\"mid\":\"A102\",\"ctime\":1,\"ptime\":1,"
            + "\"module\":{\"reportDelayTime\":0,\"triggerUpSize\":50},"
            + "\"events\":[{\"eventId\":\"A102|10032\",\"postType\":\"2\",\"postSwitch\":\"1\"},"
            + "{\"eventId\":\"A102|20001\",\"postType\":\"1\",\"postSwitch\":\"1\"}]}";

    private HttpServer server;
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String answer = "{\"code\":200}";
            if (path.endsWith("/rule/get.do")) {
                answer = CONFIG;
            } else if (path.startsWith("/api/v1/data/")) {
                uploads.add(path);
                answer = "{\"code\":500}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("vcode.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // as on Android, where the runtime always has a default handler
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
    }

    @After
    public void tearDown() {
        System.clearProperty("vcode.server");
        server.stop(0);
    }

    @Test
    public void refusedUploadKeepsTheEvent() throws Exception {
        TrackerConfig.init(RuntimeEnvironment.getApplication(), false);
        // init runs on the SDK's dispatcher thread
        TaskDispatcher.getInstance().submit(() -> true).get();
        waitFor(() -> ConfigManager.getInstance().getEventConfig("A102", "A102|10032") != null);

        // a click the app reports (through analytics.Analytics, the app's way to the tracker)
        EarReportUtils.reportClick10032(null);

        // the upload was tried and refused: the row is kept
        waitFor(() -> uploads.contains("/api/v1/data/reportod"));
        // the refusal is handled after the answer arrives
        Thread.sleep(500);
        assertEquals(1, EventDatabase.getInstance().getModuleCount("A102"));
    }

    @Test
    public void lateFileAnswerSettlesItsOwnFile() throws Exception {
        TrackerConfig.init(RuntimeEnvironment.getApplication(), false);
        TaskDispatcher.getInstance().submit(() -> true).get();
        waitFor(() -> ConfigManager.getInstance().getEventConfig("A102", "A102|10032") != null);
        // the module also sends files (event A102|20001)
        ConfigManager.getInstance().cacheConfig(ConfigSwitch.parseConfig(new JSONObject(FILE_CONFIG), false));

        // a slow file server: the first upload's answer comes a piece every 6 s, done after the
        // reporter's 16 s wait; the next upload is answered at once
        AtomicInteger files = new AtomicInteger();
        CountDownLatch slowAnswered = new CountDownLatch(1);
        HttpServer fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fileServer.setExecutor(Executors.newCachedThreadPool());
        fileServer.createContext("/", exchange -> {
            readAll(exchange.getRequestBody());
            boolean file = exchange.getRequestURI().getPath().endsWith("/file/upload");
            int n = file ? files.incrementAndGet() : 0;
            String[] pieces = file ? new String[]{"{\"code\":200,\"data\":", "{\"uri\":",
                    "\"https://files.example/u/" + n + "\"}}"} : new String[]{"{\"code\":200}"};
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (String piece : pieces) {
                    if (n == 1) {
                        Thread.sleep(6500);
                    }
                    out.write(piece.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (n == 1) {
                slowAnswered.countDown();
            }
        });
        fileServer.start();
        System.setProperty("vcode.server", "http://127.0.0.1:" + fileServer.getAddress().getPort());
        try {
            FileEventReporter reporter = FileEventReporter.getInstance();
            reporter.saveDelayedEvent(new DataEvent("A102", "A102|20001", "first.log",
                    "first".getBytes(StandardCharsets.UTF_8)), false);
            reporter.saveDelayedEvent(new DataEvent("A102", "A102|20001", "second.log",
                    "second".getBytes(StandardCharsets.UTF_8)), false);
            Thread batch = new Thread(() -> reporter.reportFromDb("A102", true));
            batch.start();
            batch.join(30000);
            assertTrue(slowAnswered.await(10, TimeUnit.SECONDS));
            // the late answer is handled after it arrives
            Thread.sleep(500);

            // both files were sent, so both rows leave the database
            assertEquals(2, files.get());
            assertNull(com.vivo.vcodeimpl.db.file.EventDatabase.getInstance().queryByModule("A102"));
        } finally {
            fileServer.stop(1);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
