package zentabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;
import android.os.ParcelUuid;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.google.gson.Gson;
import com.vivo.seckeysdk.utils.SecurityKeyCipher2;
import com.vivo.tws.bean.OtaStage;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.SimpleEarInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.crypto2.NetUtil;
import app.util3.VivoBluetoothUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import request.ResponseCallback;
import vipc.RequestSender;

/**
 * A firmware check as the upgrade screen asks for it: the OTA server hands it to the service's
 * upgrade manager, which checks the connected earbud with the (local) update server, and the new
 * version found turns the OTA state to "download needed".
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("tws.server", server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("tws.server");
        server.shutdown();
    }

    @Test
    public void checkOfTheConnectedEarbudFindsTheNewVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString(VivoBluetoothUtils.VENDOR_UUID_KWS)});
        SimpleEarInfo earbuds = new SimpleEarInfo();
        earbuds.setMac1(ADDRESS);
        earbuds.setMac2("AA:BB:CC:DD:EE:02");
        earbuds.setProject("PD2055");
        earbuds.setLeftVersion(12);
        earbuds.setRightVersion(10);
        app.getSharedPreferences("earbud_simple_info_sp", Context.MODE_PRIVATE).edit()
                .putString(ADDRESS, new Gson().toJson(earbuds)).commit();
        String base = server.url("/").toString();
        String answer = "{\"retcode\":0,\"redirect\":\"" + base + "\",\"data\":{\"version\":\"1.0.3.5\",\"log\":\"log/1.txt\","
                + "\"zip\":{\"url\":\"" + base + "fw/fw.zip\",\"md5\":\"00ff\",\"len\":\"1024\"}}}";
        byte[] sealed = SecurityKeyCipher2.getInstance(app, false).aesEncrypt(answer.getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody(URLEncoder.encode(NetUtil.toText(sealed), "UTF-8")));
        server.enqueue(new MockResponse().setBody("release log"));
        AdapterServices.create().get().getConnectionManager().connect(ADDRESS);

        assertEquals("true", ask("check"));
        assertEquals("/ptsou/api2.do", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        OtaState state = null;
        for (int i = 0; i < 100 && (state == null || state.getState() != 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            state = new Gson().fromJson(ask("get_state"), OtaState.class);
        }
        assertEquals(OtaStage.DOWNLOAD.value(), state.getStage());
        assertEquals(Integer.valueOf(2), state.getState());
        assertEquals("1.0.3.5", state.getUpdateInfo().getData().getVersion());
    }

    private static String ask(String command) throws InterruptedException {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        RequestSender.send(RequestSender.buildOtaRequest(command, ADDRESS, ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                answers.offer(response);
            }
        });
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer to " + command, answer != null);
        return answer;
    }
}
