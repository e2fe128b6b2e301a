/*
 * Opens the translator through a view intent on an agent URI when the translation_mode preference
 * is clicked, and after a successful start reports the device's earbud information as an analytics
 * click event. isTranslatorInstalled lets callers check for either of two translator packages.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import app.util2.TwsLog;
import app.util3.EarReportUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.settings.home.utils.HomeUtils;

import java.util.HashMap;

import analytics.Analytics;

import com.vivo.vipc.databus.request.Request;
import vipc.RequestSender;
import request.ResponseCallback;

public class TranslationModeHelper {

    private Context context;

    public TranslationModeHelper(Context context) {
        this.context = context;
    }

    public static boolean isTranslatorInstalled(Context context) {
        return HomeUtils.isPackageInstalled(context, "com.vivo.aitranslate")
                || HomeUtils.isPackageInstalled(context, "com.vivo.translator");
    }

    /**
     * Works asynchronously: the request is sent here and the answer is handled in the callback; a
     * null device sends nothing.
     */
    private void reportTranslationMode(BluetoothDevice mBluetoothDevice) {
        if(mBluetoothDevice == null) {
            return;
        }
        Request reqJson = RequestSender.buildInformationRequest("get_earbud_information", mBluetoothDevice.getAddress(), "");
        RequestSender.send(reqJson, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // A null parse result drops the report without a log, and parse errors are
                    // only logged.
                    SimpleEarInfo simpleEarInfo = new Gson().fromJson(response, SimpleEarInfo.class);
                    if (simpleEarInfo == null) {
                        return;
                    }
                    HashMap<String, String> report = EarReportUtils.buildEarInfoParams(simpleEarInfo);
                    // Uses the same ear info parameters as other reports, with click set to 1
                    // before the event is sent.
                    report.put("click", "1");
                    Analytics.reportEvent("A102|10034", report);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("TranslationModeHelper", "parse SimpleEarInfo failed", e);
                }
            }
        });

    }

    /**
     * Returns true only when startActivity returned; a failed launch is logged and returns false.
     * The report runs only after a successful start, and a null device is passed on and skipped
     * there.
     */
    public boolean onPreferenceClick(Preference preference, BluetoothDevice mBluetoothDevice) {
        if ("translation_mode".equals(preference.getKey())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("agent://translate?which_tab=1"));
                intent.putExtra("from", 1007);
                context.startActivity(intent);
                reportTranslationMode(mBluetoothDevice);
            } catch (Exception e) {
                TwsLog.errorWithThrowable("TranslationModeHelper", "onPreferenceClick", e);
                return false;
            }
            return true;
        }
        return false;
    }
}
