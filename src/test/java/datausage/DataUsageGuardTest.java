package datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;

import http.HttpClientHolder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The data-usage guard: the background service listens for the system's data-usage warning; a
 * warning that does not force-stop the app stops the app's HTTP calls on mobile data, while Wi-Fi
 * keeps working.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUsageGuardTest {

    private HttpServer server;
    private String url;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private int get() throws IOException {
        OkHttpClient client = new OkHttpClient();
        try (Response response = HttpClientHolder.getInstance(app)
                .execute(client.newCall(new Request.Builder().url(url).build()))) {
            return response.code();
        }
    }

    @Test
    public void usageWarningStopsMobileCallsOnly() throws IOException {
        AdapterServices.create();
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(200, get());

        // the system app that sends the warning holds the sender permission
        shadowOf(app).grantPermissions("com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING");
        Intent warning = new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS")
                .putExtra("cur_usage", 2048L).putExtra("threshold", 1024L).putExtra("type", 0);
        app.sendBroadcast(warning);
        shadowOf(Looper.getMainLooper()).idle();

        try {
            get();
            fail("a call on mobile data went through after the usage warning");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("mobile data usage exceeded"));
        }

        useNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(200, get());
    }
}
