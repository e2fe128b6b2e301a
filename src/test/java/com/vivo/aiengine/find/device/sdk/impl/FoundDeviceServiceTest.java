package com.vivo.aiengine.find.device.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.IFoundDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import device.scan2.ScanResultStub;

/**
 * The engine binds the app's declared found-device service by name; what it reports through that
 * binder reaches the listener that the app set on the find-device API.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundDeviceServiceTest {
    @After
    public void tearDown() {
        ScanResultStub.listeners.clear();
    }

    @Test
    public void engineReportsThroughTheServiceReachTheAppsListener() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), FoundDeviceService.class);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(name, 0).exported);
        List<String> found = new ArrayList<>();
        FoundDeviceApi.create(RuntimeEnvironment.getApplication()).setResultListener(new FoundDeviceApi.ScanResultListener() {
            @Override
            public void onFoundBleDevice(BluetoothDevice device, ScanResult result, String description) {
                found.add(device.getAddress() + " " + description);
            }
        });

        IBinder binder = Robolectric.buildService(FoundDeviceService.class).create().get().onBind(new Intent().setComponent(name));
        Bundle report = new Bundle();
        report.putInt("type", 1);
        report.putParcelable("device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"));
        report.putString("config_json", "{\"model\":1}");
        ((IFoundDevice) binder).onDevice(report);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("11:22:33:44:55:66 {\"model\":1}"), found);
    }
}
