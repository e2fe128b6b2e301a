/*
 * Holds the left earbud's slide action, which lives in a shared volume adjust config together with
 * the right ear's action. The constructor builds a map from option values to labels.
 * onPreferenceChange adds the chosen left value to the right ear's current part, saves the sum to
 * the settings, sends it to the earbud and updates the list. refreshState reads the config back
 * and shows only the left part. From the mappings used, the left part is 0 or 1 and the right part
 * is 0 or 2, so a valid config is 0 to 3.
 */
package ear.preference;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.resources2.ArrayIds;
import app.util2.TwsLog;
import app.util3.TwsDeviceUtil;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.ui.base.widget.VivoListPreference;
import vipc.RequestSender;
import request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class SlideLeftEarController extends TwsPreferenceController {
    private static final String KEY = "slide_left_ear";
    private static final String AppTag = "com.vivo.tws.touch.controller.SlideLeftEarController";
    /**
     * Maps each option value to the label shown as the list summary; a value with no entry gives a
     * null summary.
     */
    private final Map<String, String> valueLabels = new HashMap();

    public SlideLeftEarController(Context context, EarbudSettings settings, EarbudStatus status, BluetoothDevice mBluetoothDevice) {
        super(context,settings,status,mBluetoothDevice);
        if(valueLabels.size() == 0) {
            String[] valuesArray = context.getResources().getStringArray(ArrayIds.slide_left_entries_values);
            String[] labelsArray = context.getResources().getStringArray(ArrayIds.slide_left_right_entries);
            // Values and labels are paired by index, so the labels array needs at least as many
            // entries as the values array, or this loop throws.
            for(int i = 0; i < valuesArray.length; i++) {
                valueLabels.put(valuesArray[i],labelsArray[i]);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the preference with this controller's key is handled; returning false for any other
        // key tells the framework not to store the new value.
        if(KEY.equals(preference.getKey())) {
            // The volume adjust config holds both ears: the right ear's part (0 or 2) is kept
            int rightEar = 0;
            try {
                // If settings is null this throws, the error is logged, and rightEar stays 0; a
                // config outside 0 to 3 also leaves it 0.
                int curValue = settings.getVolumeAdjustConfig();
                switch (curValue){
                    case 0:
                    case 1:
                        rightEar = 0;
                        break;
                    case 2:
                    case 3:
                        rightEar = 2;
                        break;
                }
            } catch (Exception er) {
                TwsLog.errorWithThrowable(AppTag, "onPreferenceChange first", er);
            }

            // The cast assumes the list passes its entry value as a String.
            String slideLeftValue = (String) newValue;
            if (settings != null) {
                try {
                    // Example: with config 3 and the user picking "0", rightEar is 2, so 0 + 2 = 2
                    // is saved and the right ear keeps its setting. A non-numeric value throws
                    // here and is only logged.
                    settings.setVolumeAdjustConfig(Integer.parseInt(slideLeftValue) + rightEar);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(AppTag, "onPreferenceChange", e);
                }

            }
            TwsLog.debug(AppTag, "try set " + KEY + " : " + slideLeftValue + " , right : " + rightEar);
            try {
                // The same combined value goes to the earbud, keyed by the device address. It is
                // sent even if the local save failed, and a null device or a bad value is caught
                // and logged below.
                RequestSender.send(RequestSender.createCommand("set_volume_adjust", mBluetoothDevice.getAddress(),
                        String.valueOf(Integer.parseInt(slideLeftValue) + rightEar)), new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        TwsLog.info(AppTag, "Send find TWSNeo command success :" + response);
                        try {
                            // Only a response that parses as true, in any letter case, triggers
                            // the settings refresh; that request is sent without a callback.
                            if(Boolean.parseBoolean(response)){
                                RequestSender.send(RequestSender.createCommand("update_settings", mBluetoothDevice.getAddress(),""), null);
                            }
                        } catch (Exception er) {
                            TwsLog.infoWithThrowable(AppTag, "onPreferenceChange onResponse Exception ", er);
                        }
                    }
                });
            } catch (Exception er) {
                TwsLog.errorWithThrowable(AppTag, "onPreferenceChange second", er);
            }

            // The list is updated here as well as by returning true, so the new label shows as the
            // summary at once, even when the save or the send failed.
            ListPreference listPreference = (VivoListPreference)preference;
            listPreference.setValue(slideLeftValue);
            listPreference.setSummary(valueLabels.get(slideLeftValue));

            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the click unhandled by this controller.
        return false;
    }

    @Override
    public boolean isAvailable() {
        // This returns true only for a connected TWS device whose status came from the earbud.
        if(!TwsDeviceUtil.isTwsDevice(mBluetoothDevice)){
            return false;
        }
        if(earStatus != null && earStatus.getInfoFromEarBud()){
            return mBluetoothDevice.isConnected();
        }
        return false;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public void refreshState() {
        // Does nothing until a VivoListPreference is bound.
        if (this.mPreference != null) {
            if (this.mPreference instanceof VivoListPreference) {
                try {
                    int curLeftValue = settings.getVolumeAdjustConfig();
                    TwsLog.debug(AppTag, "get " + KEY + " : " + curLeftValue);
                    String curStringValue = null;
                    // Only the left part is shown: configs 0 and 2 carry left part "0", and
                    // configs 1 and 3 carry "1". Any other config leaves the value and summary
                    // null.
                    switch (curLeftValue){
                        case 0:
                        case 2:
                            curStringValue = "0";
                            break;
                        case 1:
                        case 3:
                            curStringValue = "1";
                            break;
                    }
                    ((VivoListPreference)this.mPreference).setValue(curStringValue);
                    ((VivoListPreference)this.mPreference).setSummary(valueLabels.get(curStringValue));
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(AppTag, "slideLeftEarConf failed", e);
                }
            }
        }
    }
}
