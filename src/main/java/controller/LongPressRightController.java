/*
 * Handles the right earbud's long-press list row. On a change it parses the chosen value, stores
 * it in the shared EarbudSettings, sends a set_long_press settings request for the bound device
 * with both ears' functions, and updates the row's value and summary. refreshState works the other
 * way: it reads the right function from the settings and selects the matching entry.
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
 * Edits the long press function of the right earbud (row "long_press_right_ear"): the command carries both ears as "left,right", the other ear keeping its current function.
 */
public class LongPressRightController extends TwsPreferenceController {
    private static final String KEY = "long_press_right_ear";
    private static final String TAG = "LongPressRightController";

    public LongPressRightController(Context context, EarbudSettings settings, EarbudStatus status, BluetoothDevice device) {
        super(context, settings, status, device);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A change for another row, or one made while no settings or device are bound, is refused;
        // returning false leaves the row's value unchanged.
        if (!KEY.equals(preference.getKey()) || settings == null || mBluetoothDevice == null) {
            return false;
        }
        int value;
        try {
            // The row's values are integer strings. A non-numeric value, or a newValue that is not
            // a String, is logged and refused before anything is stored or sent.
            value = Integer.parseInt((String) newValue);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "onPreferenceChange", e);
            return false;
        }
        settings.setRightLongPressFunc(value);
        // The left function is taken unchanged from settings. With left 2 and a new right value of
        // 5, the parameter sent is "2,5".
        String param = settings.getLeftLongPressFunc() + "," + value;
        TwsLog.debug(TAG, "set set_long_press : " + param);
        // The request is not awaited and its callback only logs the response. Settings and the row
        // are updated whatever the earbud answers.
        RequestSender.send(RequestSender.buildSettingsRequest("set_long_press", mBluetoothDevice.getAddress(), param),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        TwsLog.info(TAG, "set_long_press response: " + response);
                    }
                });
        // The cast assumes the row registered under this key is a ListPreference.
        ListPreference listPreference = (ListPreference) preference;
        listPreference.setValue((String) newValue);
        int index = listPreference.findIndexOfValue((String) newValue);
        // The summary changes only when the value matches an entry that has a label.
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
            String value = String.valueOf(settings.getRightLongPressFunc());
            int index = listPreference.findIndexOfValue(value);
            // A stored function with no matching entry leaves the row's selection and summary as
            // they were.
            if (index >= 0) {
                listPreference.setValueIndex(index);
                listPreference.setSummary(listPreference.getEntries()[index]);
            }
        }
    }
}
