/*
 * Opens the profile settings screen in this app's own package, with the device as a parcelable
 * extra, when the universal_configuration preference is clicked.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.util2.TwsLog;

public class UniversalConfigurationHelper {
    private Context context;

    public UniversalConfigurationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the start succeeded; other keys and caught start failures return
     * false. The key is logged first, so preference must not be null.
     */
    public boolean onPreferenceClick(Preference preference, BluetoothDevice mBluetoothDevice) {
        TwsLog.debug("UniversalConfigurationHelper", "onPreferenceClick " + preference.getKey());
        if ("universal_configuration".equals(preference.getKey())) {
            try {
                Intent intent = new Intent("com.vivo.tws.settings.PROFILE");
                intent.setPackage(context.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", mBluetoothDevice);
                intent.putExtras(bundle);
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                TwsLog.errorWithThrowable("UniversalConfigurationHelper", "onPreferenceClick", e);
            }
        }
        return false;
    }
}
