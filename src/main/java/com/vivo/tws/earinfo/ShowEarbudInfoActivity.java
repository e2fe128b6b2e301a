/*
 * Shows version and identity details for a bonded earbud set. Each resume resets the text and then
 * asks every bonded Bluetooth device in turn for its earbud status. A reply marked as coming from
 * the earbuds sets a shared volatile flag and is drawn on the UI thread. Replies arrive
 * asynchronously, so the flag stops the scan only if a reply lands while the loop is still
 * running, and a later flagged reply redraws the text.
 */
package com.vivo.tws.earinfo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudStatus;

import java.util.LinkedHashMap;
import java.util.Set;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;

import app.util3.VersionUtils;

import vipc.RequestSender;
import request.ResponseCallback;

public class ShowEarbudInfoActivity extends AppCompatActivity {
    private TextView statusView = null;
    /**
     * Volatile because it is written on the response callback thread and read in the scan loop.
     */
    private volatile boolean earbudInfoReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_show_earbud_info);

        statusView = findViewById(ViewIds.version_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (statusView != null){
            statusView.setText("无法获取到耳机信息");
        }
        // Cleared before scanning so that a result from an earlier resume does not end this scan
        // at once.
        earbudInfoReceived = false;
        scanBondedDevices();
    }

    private void scanBondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            // With no adapter or no bonded devices, the placeholder text set in onResume stays on
            // screen.
            if (bondedDevices != null && bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    if (earbudInfoReceived) {
                        return;
                    }

                    if (device != null) {
                        TwsLog.debug("ShowEarbudInfoActivity", "find Device:" + device.getName());

                        queryEarbudStatus(device);
                    }
                }
            }
        }
    }

    private void queryEarbudStatus(BluetoothDevice device) {
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            return;
        }

        RequestSender.send(
                RequestSender.buildInformationRequest(
                        "get_earbud_status",
                        device.getAddress(),
                        ""),
                new ResponseCallback() {

                    private void showOnUiThread(EarbudStatus status) {
                        showStatus(status);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            TwsLog.debug("ShowEarbudInfoActivity", "getEarbudInfo:" + result);

                            // A null or malformed result ends in the catch below, which only
                            // prints the stack trace; replies not marked as coming from the
                            // earbuds are ignored.
                            final EarbudStatus status = new Gson().fromJson(result, EarbudStatus.class);
                            if (status.getInfoFromEarBud()) {
                                earbudInfoReceived = true;

                                // Views may only be touched on the UI thread, so drawing is handed
                                // off there.
                                runOnUiThread(() -> showOnUiThread(status));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showStatus(EarbudStatus status) {
        if (status == null || status.getAttr() == null) {
            return;
        }

        final EarbudAttr attr = status.getAttr();
        // If isLastCharOdd holds for the reported MAC, that MAC is labelled left and the peer
        // right; otherwise they swap. For example, a true result gives LeftMac = mac and RightMac
        // = peer.
        boolean leftMacAddressOdd = VersionUtils.isLastCharOdd(attr.getMac());
        // LinkedHashMap keeps insertion order, so the lines appear as LeftSw, LeftMac, RightSw,
        // RightMac, Model, Project, BoxSw, SN.
        LinkedHashMap<String, Object> versions = new LinkedHashMap<>();
        versions.put("LeftSw", status.getLeftSw());
        versions.put("LeftMac", leftMacAddressOdd ? attr.getMac() : attr.getPeer());
        versions.put("RightSw", status.getRightSw());
        versions.put("RightMac", !leftMacAddressOdd ? attr.getMac() : attr.getPeer());
        versions.put("Model", attr.getModel());
        versions.put("Project", attr.getProject());
        versions.put("BoxSw", status.getBoxsw());
        versions.put("SN", attr.getSn());
        statusView.setText(buildStatusText(versions));
    }

    private String buildStatusText(LinkedHashMap<String, Object> versions) {
        // Each entry becomes "name: value;" followed by a newline, e.g. model 5 gives "Model:
        // 5;\n"; a null value prints as "null".
        StringBuilder builder = new StringBuilder();
        for (String name : versions.keySet()) {
            builder.append(name);
            builder.append(": ");
            builder.append(versions.get(name));
            builder.append(";\n");
        }
        return builder.toString();
    }
}
