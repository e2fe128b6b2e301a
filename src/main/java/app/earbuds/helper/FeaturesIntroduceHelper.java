/*
 * Opens the features screen for a Bluetooth device when the clicked preference key is
 * "features_introduce", passing the device as a parcelable under "bt_device". It returns true for
 * that key even if the launch throws. It returns false for any other key or a null device.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.util2.TwsLog;

import com.vivo.tws.feature.VivoTwsFeaturesActivity;

/**
 * VivoTws功能介绍页面跳转帮助类
 */
public class FeaturesIntroduceHelper {
    private Context context;

    public FeaturesIntroduceHelper(Context context) {
        this.context = context;
    }

    public boolean onPreferenceClick(Preference preference, BluetoothDevice bluetoothDevice) {
        // The null check comes before the key check, so a null device returns false even for the
        // matching key.
        if (bluetoothDevice == null) {
            TwsLog.debug("FeaturesIntroduceHelper", "onPreferenceClick ==> error: mBluetoothDevice is null");
            return false;
        }
        // 跳转耳机功能介绍界面
        if ("features_introduce".equals(preference.getKey())) {
            Intent intent = new Intent(context, VivoTwsFeaturesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bt_device", bluetoothDevice);
            intent.putExtras(bundle);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                TwsLog.errorWithThrowable("FeaturesIntroduceHelper", "features_introduce onPreferenceClick", e);
            }
            return true;
        }
        return false;
    }
}
