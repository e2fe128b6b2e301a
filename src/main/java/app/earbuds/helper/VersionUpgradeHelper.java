/*
 * Opens the firmware upgrade screen when the clicked preference key is "version_upgrade", then
 * reports an analytics click event. The screen receives the device, the exhibit string from the
 * config bean and the OTA state as JSON. The same OTA state sets the event's is_new value through
 * isUpgrading; the other parameters come from earbud information fetched asynchronously.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.util2.TwsLog;
import app.util3.EarReportUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.TwsConfig;

import java.util.HashMap;

import analytics.Analytics;
import vipc.RequestSender;
import request.ResponseCallback;

/**
 * 版本升级帮助类
 *
 */

public class VersionUpgradeHelper {

    private Context context;

    public VersionUpgradeHelper(Context context) {
        this.context = context;
    }

    /**
     * True only for a non-null state whose code is neither 0 nor 1. For example, code 2 gives true
     * and is_new "1", while null, 0 or 1 give false and is_new "2".
     */
    private boolean isUpgrading(OtaState otaState) {
        return otaState != null && otaState.getState() != 0 && otaState.getState() != 1;
    }

    private void reportEarInfo(BluetoothDevice dev, final boolean isNew) {
        if (dev == null) {
            return;
        }
        // Unlike the fit test report, the reply is parsed straight into SimpleEarInfo.
        // EarReportUtils then builds the base parameters before click and is_new are added.
        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_information", dev.getAddress(), ""),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            SimpleEarInfo simpleEarInfo = new Gson().fromJson(response, SimpleEarInfo.class);
                            if (simpleEarInfo == null) {
                                return;
                            }
                            HashMap<String, String> params = EarReportUtils.buildEarInfoParams(simpleEarInfo);
                            params.put("click", "1");
                            params.put("is_new", isNew ? "1" : "2");
                            Analytics.report("A102|10027", params);
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable("EarbudsUpdateHelper", "parse SimpleEarInfo failed", e);
                        }
                    }
                });
    }

    public boolean onPreferenceClick(Preference preference, BluetoothDevice bluetoothDevice, OtaState otaState, TwsConfig.TwsConfigBean twsConfigBean) {
        if (bluetoothDevice == null) {
            TwsLog.debug("EarbudsUpdateHelper", "onPreferenceClick ==> error: mBluetoothDevice is null");
            return false;
        }
        // 固件更新
        if ("version_upgrade".equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setAction("com.vivo.tws.UPGRADEUI");
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putParcelable("bt_device", bluetoothDevice);
            // twsConfigBean and its bitmap data must be non-null, since this runs outside the try
            // and a null would throw out of the click handler.
            bundle.putString("device_exhibit", twsConfigBean.getBitmapData().getExhibit());
            // With a null otaState, Gson.toJson writes the string "null".
            bundle.putCharSequence("ota_state", new Gson().toJson(otaState));
            intent.putExtras(bundle);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                TwsLog.error("EarbudsUpdateHelper", "launch UpgradeActivity failed");
            }
            // Reached even when the launch failed, so the click is reported either way.
            reportEarInfo(bluetoothDevice, isUpgrading(otaState));
            return true;
        }
        return false;
    }
}
