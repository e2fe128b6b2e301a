/*
 * Keeps the left double-click row in step with EarbudSettings and sends each choice to the earbud.
 * onPreferenceChange parses the chosen value, stores it in settings, sends "set_double_click" with
 * that value alone through RequestSender, and updates the row's value and summary. refreshState
 * pushes the stored value back into the row.
 */
package controller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;

import ear.preference.TwsPreferenceController;
import request.ResponseCallback;
import vipc.RequestSender;

import app.util2.TwsLog;

/**
 * Edits the double click function of the left earbud (row "double_click_left"): each ear has its own set of values, so the chosen value alone tells the earbud which ear it is for.
 */
public class DoubleClickLeftController extends TwsPreferenceController {
    private static final String KEY = "double_click_left";
    private static final String TAG = "DoubleClickLeftController";

    public DoubleClickLeftController(Context context, EarbudSettings settings, EarbudStatus status, BluetoothDevice device) {
        super(context, settings, status, device);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false makes the preference keep its old value. This happens for another row's
        // key, or while the settings or the device are missing.
        if (!KEY.equals(preference.getKey()) || settings == null || mBluetoothDevice == null) {
            return false;
        }
        int value;
        try {
            // The list's values must be integer strings; anything else is logged and rejected,
            // with nothing sent or stored.
            value = Integer.parseInt((String) newValue);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "onPreferenceChange", e);
            return false;
        }
        // Settings change before the request goes out, and the callback only logs the response, so
        // a failed request still leaves the new value in settings.
        settings.setLeftDoubleClickFunc(value);
        String param = String.valueOf(value);
        TwsLog.debug(TAG, "set set_double_click : " + param);
        RequestSender.send(RequestSender.buildSettingsRequest("set_double_click", mBluetoothDevice.getAddress(), param),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        TwsLog.info(TAG, "set_double_click response: " + response);
                    }
                });
        ListPreference listPreference = (ListPreference) preference;
        listPreference.setValue((String) newValue);
        // The summary is set only when the value is found among the entries; for example, value
        // "2" at index 1 shows entries[1].
        int index = listPreference.findIndexOfValue((String) newValue);
        if (index >= 0 && listPreference.getEntries() != null && index < listPreference.getEntries().length) {
            listPreference.setSummary(listPreference.getEntries()[index]);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public void refreshState() {
        if (settings != null && mPreference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) mPreference;
            String value = String.valueOf(settings.getLeftDoubleClickFunc());
            int index = listPreference.findIndexOfValue(value);
            // A stored value missing from the list leaves the row as it was.
            if (index >= 0) {
                listPreference.setValueIndex(index);
                listPreference.setSummary(listPreference.getEntries()[index]);
            }
        }
    }
}
