/*
 * Checks two ways into PrivacyManager. The first test creates the VIPC provider and makes the
 * manager again so that it can subscribe. It then registers a ConfigServer under the
 * config_feature schema and pushes a tws_config notification; isTwsConfigDevice then matches by
 * exact name, by name prefix and by project name. The second test runs under PhoneStart and sends
 * bond-state broadcasts. A bonded device with the vendor UUID, or one the pushed config names,
 * starts the consent dialog with its address. BOND_NONE writes that device's consent back to
 * false.
 */
package privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.ParcelUuid;

import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.tws.privacy.view.PrivacyTermsDialogActivity;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.Server;
import com.vivo.vipc.producer.provider.VipcProvider;

import app.util3.VivoBluetoothUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.vivo.tws.PhoneStart;

/**
 * PrivacyManager, as the start creates it, takes the TWS config that the config server pushes over
 * VIPC and matches device names against it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    /**
     * The server only pushes; process answers every request with an error, so only the
     * notification path is exercised.
     */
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
        // release drops the instance made before the provider existed, so the next getInstance
        // builds one that can reach the bus.
        PrivacyManager.getInstance(app).release();
        return PrivacyManager.getInstance(app);
    }

    @Test
    public void pushedConfigIsTakenAndMatchedByNameAndPrefix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyManager manager = startedManager(app);
        // Before any push no config is known, so even a name that will later match by prefix
        // fails.
        assertFalse(manager.isTwsConfigDevice("FY_PocketV_07"));

        ConfigServer server = new ConfigServer();
        assertTrue(server.register());
        // The list has a null entry between two valid ones; the later checks show it is skipped
        // and the third entry is still taken.
        String config = "{\"tws_config\":[{\"name\":\"FY_PocketV_\",\"project_name\":\"P1\"},null,"
                + "{\"name\":\"TWS Neo\",\"project_name\":\"neo\"}]}";
        server.notifyData(Response.obtainData(new TwsVipcPacket("get_config",
                PacketType.TYPE_NOTIFICATION.getValue(), "", config)));

        // The push is handled asynchronously, so the test polls every 20 ms for up to 5 s until
        // the last entry is known.
        long deadline = System.currentTimeMillis() + 5000;
        while (!manager.isTwsConfigDevice("TWS Neo") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(manager.isTwsConfigDevice("TWS Neo"));
        // "neo" matches through project_name, "FY_PocketV_07" through the prefix "FY_PocketV_",
        // and null gives false without throwing.
        assertTrue(manager.isTwsConfigDevice("neo"));
        assertTrue(manager.isTwsConfigDevice("FY_PocketV_07"));
        assertFalse(manager.isTwsConfigDevice("Other buds"));
        assertFalse(manager.isTwsConfigDevice(null));
        // Unregistering keeps this server from outliving the test.
        server.unRegister();
    }

    /**
     * On the phone as it starts, a TWS earbud that bonds asks for consent, which unpairing clears;
     * so does one that only the config names.
     */
    @Test
    @Config(application = PhoneStart.class)
    public void bondingATwsEarbudOpensTheConsentDialogAndUnpairClearsConsent() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Giving the device the vendor UUID makes it a TWS earbud without any config.
        shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString(VivoBluetoothUtils.VENDOR_UUID_STANDARD_8486eb03)});

        sendBondState(app, device, BluetoothDevice.BOND_BONDED);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyTermsDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(device.getAddress(), dialog.getStringExtra("DEVICE"));

        SharedPreferences consent = app.getSharedPreferences("TWS_DEVICE_PRIVACY", Context.MODE_PRIVATE);
        // Consent is stored true first; the read below defaults to true, so false proves the
        // unbond wrote false.
        consent.edit().putBoolean(device.getAddress(), true).commit();
        sendBondState(app, device, BluetoothDevice.BOND_NONE);
        assertFalse(consent.getBoolean(device.getAddress(), true));

        // one without the maker's UUID is known by the name in the config that the service pushes
        BluetoothDevice named = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(named).setName("TWS Neo");
        // Here the config comes from the service that PhoneStart runs, not from a test server; the
        // test waits for it before bonding.
        assertTrue(PhoneStart.await(() -> PrivacyManager.getInstance(app).isTwsConfigDevice("TWS Neo")));
        sendBondState(app, named, BluetoothDevice.BOND_BONDED);
        assertEquals(named.getAddress(), shadowOf(app).getNextStartedActivity().getStringExtra("DEVICE"));
    }

    private static void sendBondState(Application app, BluetoothDevice device, int state) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        app.sendBroadcast(intent);
        // Idling runs the receiver's work, including starting the dialog, before the caller
        // inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
