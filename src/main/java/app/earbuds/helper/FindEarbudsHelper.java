/*
 * Starts the find-earbuds screen for a Bluetooth device when the clicked preference key is
 * "find_earphone". The action is resolved only inside this app's package, and the screen opens
 * with the framework's activity-open animations. It returns true for that key whether or not the
 * launch succeeds, and false for a null device or any other key.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityOptionsCompat;
import androidx.preference.Preference;

import app.util2.TwsLog;

/**
 * 查找耳机功能帮助类
 *
 */

public class FindEarbudsHelper {
    private Context context;

    public FindEarbudsHelper(Context context) {
        this.context = context;
    }

    public boolean onPreferenceClick(Preference preference, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            TwsLog.debug("FindEarbudsHelper", "onPreferenceClick ==> error: mBluetoothDevice is null");
            return false;
        }
        // 跳转查找耳机
        if ("find_earphone".equals(preference.getKey())) {
            Intent intent = new Intent();
            // Limiting the implicit intent to this app's package means only its own activities can
            // match the action.
            intent.setPackage(context.getPackageName());
            intent.setAction("com.vivo.tws.find_headset_activity")
                    .putExtra("DEVICE", bluetoothDevice);

            // Both animations are looked up by name in the "android" package; getIdentifier yields
            // 0 when a name is not found.
            int areaEnter = context.getResources().getIdentifier("activity_open_enter", "anim", "android");
            int areaExit = context.getResources().getIdentifier("activity_open_exit", "anim", "android");
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
                        context, areaEnter, areaExit);
                TwsLog.info("FindEarbudsHelper", "start activity");
                context.startActivity(intent, options.toBundle());
            } catch (Exception e) {
                TwsLog.errorWithThrowable("FindEarbudsHelper", " onPreferenceClick", e);
            }
            return true;
        }
        return false;
    }
}
