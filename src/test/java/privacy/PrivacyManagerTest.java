package privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.Server;
import com.vivo.vipc.producer.provider.VipcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PrivacyManager, as the start creates it, takes the TWS config that the config server pushes over
 * VIPC and matches device names against it; a bond is only acted on in the domestic build.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    static class ConfigServer extends Server {
        @Override
        public String getSchema() {
            return "config_feature";
        }

        @Override
        public String getContentProviderPkgName() {
            return "com.vivo.tws";
        }

        @Override
        public Response process(Param param) {
            return Response.obtainError("not asked");
        }
    }

    /**
     * The system installs the manifest's providers when the process starts (Robolectric does not),
     * so the manager is made again once the bus is up.
     */
    private static PrivacyManager startedManager(Application app) {
        Robolectric.buildContentProvider(VipcProvider.class).create();
        PrivacyManager.getInstance(app).release();
        return PrivacyManager.getInstance(app);
    }

    @Test
    public void pushedConfigIsTakenAndMatchedByNameAndPrefix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyManager manager = startedManager(app);
        assertFalse(manager.isTwsConfigDevice("FY_PocketV_07"));

        ConfigServer server = new ConfigServer();
        assertTrue(server.register());
        String config = "{\"tws_config\":[{\"name\":\"FY_PocketV_\",\"project_name\":\"P1\"},null,"
                + "{\"name\":\"TWS Neo\",\"project_name\":\"neo\"}]}";
        server.notifyData(Response.obtainData(new TwsVipcPacket("get_config",
                PacketType.TYPE_NOTIFICATION.getValue(), "", config)));

        long deadline = System.currentTimeMillis() + 5000;
        while (!manager.isTwsConfigDevice("TWS Neo") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(manager.isTwsConfigDevice("TWS Neo"));
        assertTrue(manager.isTwsConfigDevice("neo"));
        assertTrue(manager.isTwsConfigDevice("FY_PocketV_07"));
        assertFalse(manager.isTwsConfigDevice("Other buds"));
        assertFalse(manager.isTwsConfigDevice(null));
        server.unRegister();
    }

    @Test
    public void bondOutsideTheDomesticBuildOpensNoDialog() {
        Application app = RuntimeEnvironment.getApplication();
        startedManager(app);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bonded.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        bonded.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(bonded);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
