/*
 * Opens the earphone privacy terms screen in this app's own package when the privacy preference is
 * clicked, passing the device address and its peer address as extras and using the system's open
 * animations.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;
import androidx.preference.Preference;

import app.util2.TwsLog;
import caltavo.animation.TwsCaltaVoUtils;

public class PrivacyHelper {
    private Context context;
    public PrivacyHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the screen was started; a null device, another key or a failed start
     * gives false, and failures are only logged.
     */
    public boolean onPrivacyClick(Preference preference, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            TwsLog.debug("TwsFindEarbudsHelper", "onPreferenceClick ==> error: mBluetoothDevice is null");
            return false;
        }
        if ("privacy".equals(preference.getKey())) {
            Intent intent2 = new Intent();
            intent2.setAction("com.vivo.tws.tws_earphone_privacy_terms");
            Bundle bundle = new Bundle();
            bundle.putString("DEVICE", bluetoothDevice.getAddress());
            // DEVICE_OTHER holds the peer earbud address that TwsCaltaVoUtils looks up from the
            // device.
            bundle.putString("DEVICE_OTHER", TwsCaltaVoUtils.getTwsPeerAddress(bluetoothDevice));
            intent2.putExtras(bundle);
            intent2.setPackage(context.getPackageName());

            // Use the system's activity open animations
            int enterAnim = context.getResources().getIdentifier("activity_open_enter", "anim", "android");
            int exitAnim = context.getResources().getIdentifier("activity_open_exit", "anim", "android");
            try {
                // getIdentifier returns 0 for a name it cannot find, and the ids are passed on as
                // they are.
                ActivityOptionsCompat inStart = ActivityOptionsCompat.makeCustomAnimation(context, enterAnim, exitAnim);
                context.startActivity(intent2, inStart.toBundle());
                return true;
            } catch (Exception e1) {
                TwsLog.errorWithThrowable("TwsFindEarbudsHelper", " onPreferenceClick", e1);
            }
        }
        return false;
    }

}
