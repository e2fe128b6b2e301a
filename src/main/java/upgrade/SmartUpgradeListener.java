/*
 * Keeps a view model's smart-upgrade switch in step with an int stored per device, keyed by the
 * device's address, in the multi-process "smart_upgrade" preferences. registerListener and
 * unregisterListener attach this object to those preferences and detach it. setView must supply
 * the view model before refreshSmartUpgrade or any change callback runs.
 */
package upgrade;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util3.PrefsUtils;

import upgrade2.ZentaBexViewModel;

public class SmartUpgradeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context context;
    private ZentaBexViewModel smartUpgradeView;

    public SmartUpgradeListener(Context context) {
        this.context = context;
    }

    public void registerListener() {
        SharedPreferences preferences = PrefsUtils.getMultiProcessPrefs(context, "smart_upgrade");
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void unregisterListener() {
        SharedPreferences preferences = PrefsUtils.getMultiProcessPrefs(context, "smart_upgrade");
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setView(ZentaBexViewModel smartUpgradeView){
        this.smartUpgradeView=smartUpgradeView;
    }
    public void refreshSmartUpgrade(BluetoothDevice device) {
        // A stored 1 enables the switch; 0, a missing key (default 0) or any other value disables
        // it.
        int checkState = PrefsUtils.getIntMultiProcess(context,device.getAddress(), 0, "smart_upgrade");
        smartUpgradeView.setZentaBexEnabled(checkState == 1);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        BluetoothDevice device = smartUpgradeView.getDevice();
        // Only a change to the key matching the current device's address is applied; other keys
        // and a null device are ignored.
        if (device != null && TextUtils.equals(s, device.getAddress())) {
            int checkState = sharedPreferences.getInt(s, 0);
            smartUpgradeView.setZentaBexEnabled(checkState == 1);
        }
    }
}
