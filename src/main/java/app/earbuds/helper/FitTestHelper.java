/*
 * Launches the earphone fit test screen when the clicked preference key is "earphone_fit_test".
 * For a non-null device it then fetches the earbud status asynchronously and sends an analytics
 * event built from it. The launch and the report are independent: a failed launch is only logged
 * and the report is still requested. Every path returns false.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.preference.Preference;

import app.util2.TwsLog;
import app.util3.EarReportUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.SimpleEarInfo;

import vipc.RequestSender;
import request.ResponseCallback;

/**
 * 佩戴测试帮助类
 *
 */

public class FitTestHelper {
    private Context context;

    public FitTestHelper(Context context) {
        this.context = context;
    }

    /**
     * Sends a "get_earbud_status" information request keyed by the device address with an empty
     * payload. The callback parses the JSON reply into EarbudStatus, reduces it to SimpleEarInfo
     * and reports it, stopping with a log line at the first empty or null step.
     */
    private void reportFitTest(BluetoothDevice bluetoothDevice) {
        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_status", bluetoothDevice.getAddress(), ""),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // TextUtils.isEmpty covers both null and "", so neither reaches Gson.
                        if (TextUtils.isEmpty(response)) {
                            TwsLog.debug("FitTestHelper", "report, result is empty");
                            return;
                        }

                        // Exceptions from parsing or from the report call are caught and logged
                        // here, so they stay inside the callback.
                        try {
                            EarbudStatus earInfoStatus = new Gson().fromJson(response, EarbudStatus.class);
                            if (earInfoStatus == null) {
                                TwsLog.debug("FitTestHelper", "report, earInfoStatus is null");
                                return;
                            }

                            SimpleEarInfo simpleEarInfo = SimpleEarInfo.newInstance(earInfoStatus);
                            if (simpleEarInfo == null) {
                                TwsLog.debug("FitTestHelper", "report, simpleEarInfo is null");
                                return;
                            }

                            EarReportUtils.reportEvent10051(simpleEarInfo);
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable("FitTestHelper", "report, parse EarbudStatus failed", e);
                        }
                    }
                });
    }

    public boolean onPreferenceClick(Preference preference, BluetoothDevice bluetoothDevice) {
        TwsLog.debug("FitTestHelper", "onPreferenceClick " + preference.getKey());
        // 佩戴测试
        if ("earphone_fit_test".equals(preference.getKey())) {
            Intent intent = new Intent("com.vivo.tws.EARPHONE_FIT_TEST");
            intent.putExtra("device", bluetoothDevice);
            intent.setPackage(context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                TwsLog.errorWithThrowable("FitTestHelper", "start activity failed", e);
            }

            // Only the report needs the device, because reportFitTest reads its address.
            if (bluetoothDevice != null) {
                reportFitTest(bluetoothDevice);
                TwsLog.debug("FitTestHelper", "onPreferenceClick, reportFitTest");
            }
        }
        return false;
    }
}
