/*
 * Holds the right earbud's slide action, which shares one volume adjust config with the left ear's
 * action. It follows the same flow as the left-ear controller, but the right part here is 0 or 2.
 * A change keeps the left ear's current part (0 or 1), adds the chosen right value, saves the sum,
 * sends it to the earbud and updates the list. refreshState extracts the right part from the
 * stored config and shows it.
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

public class SlideRightEarController extends TwsPreferenceController {
    private static final String KEY = "slide_right_ear";
    private static final String AppTag = "com.vivo.tws.touch.controller.SlideRightEarController";
    /**
     * Maps each option value to its summary label; values and labels are read from separate
     * arrays, and the label array is shared with the left-ear list.
     */
    private final Map<String, String> valueLabels = new HashMap();

    public SlideRightEarController(Context context, EarbudSettings settings, EarbudStatus status, BluetoothDevice mBluetoothDevice) {
        super(context,settings,status,mBluetoothDevice);
        if(valueLabels.size() == 0) {
            String[] valuesArray = context.getResources().getStringArray(ArrayIds.slide_right_entries_values);
            String[] labelsArray = context.getResources().getStringArray(ArrayIds.slide_left_right_entries);
            // Pairing is by index, so a labels array shorter than the values array makes this loop
            // throw.
            for(int i = 0; i < valuesArray.length; i++) {
                valueLabels.put(valuesArray[i],labelsArray[i]);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // For any other key this returns false, so the framework does not store that new value.
        if(KEY.equals(preference.getKey())) {
            // The volume adjust config holds both ears: the left ear's part (0 or 1) is kept
            int leftEar = 0;
            try {
                // A null settings object or a config outside 0 to 3 leaves leftEar at 0, and the
                // exception is only logged.
                int curValue = settings.getVolumeAdjustConfig();
                switch (curValue){
                    case 0:
                        leftEar = 0;
                        break;
                    case 1:
                        leftEar = 1;
                        break;
                    case 2:
                        leftEar = 0;
                        break;
                    case 3:
                        leftEar = 1;
                        break;
                }
            } catch (Exception er) {
                TwsLog.errorWithThrowable(AppTag, "onPreferenceChange first", er);
            }

            String slideRightValue = (String) newValue;
            if (settings != null) {
                try {
                    // Example: with config 1 and the user picking "2", leftEar is 1, so 2 + 1 = 3
                    // is saved and the left ear's choice is kept. A value that isn't a number
                    // throws and is logged.
                    settings.setVolumeAdjustConfig(Integer.parseInt(slideRightValue) + leftEar);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(AppTag, "onPreferenceChange", e);
                }

            }
            TwsLog.debug(AppTag, "try set " + KEY + " : " + slideRightValue + " , left : " + leftEar);
            try {
                // The combined value is sent to the earbud whether or not the local save worked;
                // failures such as a null device are caught below.
                RequestSender.send(RequestSender.createCommand("set_volume_adjust", mBluetoothDevice.getAddress(),
                        String.valueOf(Integer.parseInt(slideRightValue) + leftEar)), new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        TwsLog.info(AppTag, "Send find TWSNeo command success :" + response);
                        try {
                            // A follow-up update_settings request is sent only when the response
                            // parses as true.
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

            // Setting the value and summary here makes the label visible at once, regardless of
            // what the earbud answers.
            ListPreference listPreference = (VivoListPreference)preference;
            listPreference.setValue(slideRightValue);
            listPreference.setSummary(valueLabels.get(slideRightValue));

            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Available only for a TWS device that is connected and whose status object was filled
        // from the earbud.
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
        if (this.mPreference != null) {
            // Does nothing unless a VivoListPreference is bound.
            if (this.mPreference instanceof VivoListPreference) {
                try {
                    int curRightValue = settings.getVolumeAdjustConfig();
                    TwsLog.debug(AppTag, "get " + KEY + " : " + curRightValue);
                    String curStringValue = null;
                    // Configs 0 and 1 have right part "0", and configs 2 and 3 have "2". Any other
                    // config sets a null value and a null summary.
                    switch (curRightValue){
                        case 0:
                        case 1:
                            curStringValue = "0";
                            break;
                        case 2:
                        case 3:
                            curStringValue = "2";
                            break;
                    }
                    ((VivoListPreference)this.mPreference).setValue(curStringValue);
                    ((VivoListPreference)this.mPreference).setSummary(valueLabels.get(curStringValue));
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(AppTag, "slideRightEarConf failed", e);
                }
            }
        }
    }
}
