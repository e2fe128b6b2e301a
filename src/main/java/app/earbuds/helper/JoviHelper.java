/*
 * Keeps a context for the headset voice settings item and reports whether any activity handles
 * that item's settings intent.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import app.util2.TwsLog;
import com.vivo.tws.settings.home.utils.HomeUtils;

/**
 * Headset settings
 */
public class JoviHelper {

    private static final String TAG = "JoviHelper";
    private static final String ACTION_JOVI = "vivo.intent.action.JOVI_HEADSET_SETTINGS";

    private Context context;

    public JoviHelper(Context context) {
        this.context = context;
    }

    /**
     * Only logs the key and returns false.
     */
    public boolean onPreferenceClick(Preference preference, BluetoothDevice device) {
        TwsLog.debug(TAG, "onPreferenceClick " + preference.getKey());
        return false;
    }

    /**
     * Support means that HomeUtils finds an activity able to handle the action.
     */
    public static boolean isJoviSupported(Context context) {
        return HomeUtils.hasActivityToHandle(context, new Intent(ACTION_JOVI));
    }
}
