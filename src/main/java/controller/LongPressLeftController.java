/*
 * Keeps the left long-press row in step with EarbudSettings and sends each choice to the earbud.
 * onPreferenceChange parses the chosen value, stores it in settings, sends "set_long_press" with
 * both ears' values through RequestSender, and updates the row's value and summary. refreshState
 * pushes the stored left value back into the row.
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
 * Edits the long press function of the left earbud (row "long_press_left_ear"): the command carries both ears as "left,right", the other ear keeping its current function.
 */
public class LongPressLeftController extends TwsPreferenceController {
    private static final String KEY = "long_press_left_ear";
    private static final String TAG = "LongPressLeftController";

    public LongPressLeftController(Context context, EarbudSettings settings, EarbudStatus status, BluetoothDevice device) {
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
        settings.setLeftLongPressFunc(value);
        // The right value is read from settings, so choosing 2 while the right ear holds 5 sends
        // "2,5".
        String param = value + "," + settings.getRightLongPressFunc();
        TwsLog.debug(TAG, "set set_long_press : " + param);
        RequestSender.send(RequestSender.buildSettingsRequest("set_long_press", mBluetoothDevice.getAddress(), param),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        TwsLog.info(TAG, "set_long_press response: " + response);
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
            String value = String.valueOf(settings.getLeftLongPressFunc());
            int index = listPreference.findIndexOfValue(value);
            // A stored value missing from the list leaves the row as it was.
            if (index >= 0) {
                listPreference.setValueIndex(index);
                listPreference.setSummary(listPreference.getEntries()[index]);
            }
        }
    }
}
