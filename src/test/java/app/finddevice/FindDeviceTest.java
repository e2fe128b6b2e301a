/*
 * Exercises the find-device bridge in both directions without the engine running. Inbound, Bundles
 * go to the IFoundDevice binder from FoundDeviceService, or straight to a ScanResultStub. The main
 * looper is then idled so that the queued callbacks reach the listener last set through
 * FoundDeviceApi. Outbound, TriggerImpl.addBleScanConfig takes BleScanConfig lists. With no engine
 * installed, its callback gets failures at once; with a stub IScanTrigger bound in the engine's
 * place, the registration Bundle is captured and its JSON inspected. ScanResultStub.listeners
 * lives on the class, so tearDown clears it between tests.
 */
package app.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.IFoundDevice;
import com.vivo.aiengine.find.device.sdk.IScanTrigger;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.impl.FoundDeviceService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.model.BleScanConfig;
import device.scan2.ScanResultStub;

/**
 * The system engine's find-device path: what the engine reports to the app's found-device service
 * reaches the listener that the app set on the API, and the scan filters the app registers go to
 * the engine's scan service.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Otherwise listeners registered by one test would still receive the reports of the next,
        // since the list outlives each test instance.
        ScanResultStub.listeners.clear();
    }

    /**
     * Builds an engine report: type 1 with the device, an empty JSON config, and the round number
     * in the timestamp slot.
     */
    private static Bundle bleReport(BluetoothDevice device, long round) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putParcelable("device", device);
        bundle.putString("config_json", "{}");
        bundle.putLong("timestamp", round);
        return bundle;
    }

    @Test
    public void engineReportsReachTheListenerAsFoundThenUpdatedPerRound() {
        List<String> seen = new ArrayList<>();
        FoundDeviceApi api = FoundDeviceApi.create(context);
        api.setResultListener(new FoundDeviceApi.ScanResultListener() {
            @Override
            public void onFoundBleDevice(BluetoothDevice device, android.bluetooth.le.ScanResult result, String description) {
                seen.add("found " + device.getAddress());
            }

            @Override
            public void onBleDeviceUpdate(BluetoothDevice device, android.bluetooth.le.ScanResult result, String description) {
                seen.add("update " + device.getAddress());
            }
        });
        // the engine binds the app's found-device service
        IFoundDevice binder = (IFoundDevice) Robolectric.setupService(FoundDeviceService.class).onBind(
                new Intent().setComponent(new ComponentName(context, FoundDeviceService.class)));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");

        // The first report of round 5 is a find. The repeat in the same round becomes an update.
        // Round 6 starts over with a find for the same device.
        binder.onDevice(bleReport(device, 5));
        binder.onDevice(bleReport(device, 5));
        binder.onDevice(bleReport(device, 6));
        // Reports reach the listener through the main looper, so seen stays empty until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("found 11:22:33:44:55:66", "update 11:22:33:44:55:66", "found 11:22:33:44:55:66"), seen);
    }

    @Test
    public void aNewListenerReplacesTheOldOne() {
        List<String> seen = new ArrayList<>();
        FoundDeviceApi api = FoundDeviceApi.create(context);
        api.setResultListener(new FoundDeviceApi.ScanResultListener() {
            @Override
            public void onDisconnected(String deviceId, int dataAmount) {
                seen.add("old");
            }
        });
        api.setResultListener(new FoundDeviceApi.ScanResultListener() {
            @Override
            public void onDisconnected(String deviceId, int dataAmount) {
                seen.add("new " + deviceId + " " + dataAmount);
            }
        });
        // A type 7 report carries only device_id and data_amount. It is handed to a new
        // ScanResultStub rather than the service binder, and is still expected to reach the API's
        // listener.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 7);
        bundle.putString("device_id", "d1");
        bundle.putInt("data_amount", 3);
        new ScanResultStub().onDevice(bundle);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the second listener's entry appears, so setting a listener replaces the earlier one
        // rather than adding to it.
        assertEquals(Collections.singletonList("new d1 3"), seen);
    }

    @Test
    public void withoutTheEngineARegistrationFailsAtOnce() {
        List<Boolean> results = new ArrayList<>();
        // results::add collects each boolean in the order it is passed. Both arrive without idling
        // the looper, so the failures are reported synchronously.
        new TriggerImpl(context).addBleScanConfig(Collections.singletonList(new BleScanConfig()), results::add);
        // one false for the config without uuid or manufacturer id, one for the missing service
        assertEquals(List.of(false, false), results);
    }

    @Test
    public void aFilterGoesToTheEngineWithItsManufacturerDataAsHex() throws Exception {
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.vivo.aiengine";
        engine.versionCode = 3;
        // Installing a PackageInfo under the engine's package name makes the engine look present
        // to TriggerImpl.
        shadowOf(context.getPackageManager()).installPackage(engine);
        // Capacity one, because exactly one request is expected; a second add from the binder call
        // would throw IllegalStateException.
        BlockingQueue<Bundle> requests = new ArrayBlockingQueue<>(1);
        IScanTrigger.Stub service = new IScanTrigger.Stub() {
            @Override
            public void request(String packageName, String action, Bundle data, MessageCallback callback) {
                // The action is folded into the bundle so that one queued object carries both for
                // the asserts.
                data.putString("action", action);
                requests.add(data);
            }

            // Starting and stopping a scan are not under test, so both do nothing.
            @Override
            public void triggerScan(String packageName, int type, long timeout, Bundle extra) {
            }

            @Override
            public void quitScan(String packageName, Bundle extra) {
            }
        };
        // Binding an intent with this action and package now connects to the stub, reported under
        // the component name Scan.
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE").setPackage("com.vivo.aiengine"),
                new ComponentName("com.vivo.aiengine", "Scan"), service);

        BleScanConfig config = new BleScanConfig();
        config.manufacturerId = "1447";
        // Expected as "0ab1": each byte becomes two lowercase hex digits, so 0x0a keeps its
        // leading zero and the signed byte 0xb1 (-79) must come out as b1 rather than ffffffb1.
        config.manufacturerDataArg = new byte[]{0x0a, (byte) 0xb1};
        List<Boolean> results = new ArrayList<>();
        new TriggerImpl(context).addBleScanConfig(Collections.singletonList(config), results::add);

        Bundle sent = null;
        // Binding and sending happen asynchronously. Each pass idles the main looper so the
        // connection callbacks run, then waits up to 100 ms, for at most 50 passes (about 5 s). If
        // nothing came, sent stays null and the next line fails with a NullPointerException.
        for (int i = 0; i < 50 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = requests.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("ACTION_REGISTER_BLE_TRIGGER", sent.getString("action"));
        // The filters travel as a JSON string under k_ble_config_change, holding an array named
        // ble_scan_config.
        JSONArray filters = new JSONObject(sent.getString("k_ble_config_change")).getJSONArray("ble_scan_config");
        JSONObject filter = filters.getJSONObject(0);
        assertEquals("1447", filter.getString("manufacturerID"));
        assertEquals("0ab1", filter.getString("manufacturerDataArg"));
        // No mask was set, so the key must be left out rather than sent empty.
        assertFalse(filter.has("manufacturerMaskArg"));
        // The stub never answers through MessageCallback, and sending alone must not report a
        // result.
        assertTrue(results.isEmpty());
    }
}
