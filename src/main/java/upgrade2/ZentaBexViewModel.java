/*
 * Binding model for a device's smart-upgrade switch. The constructor passes this view to the
 * SmartUpgradeListener. setDevice stores the device and asks the listener to refresh.
 * setZentaBexEnabled updates the bound flag, and flipping the switch sends a switch_smart_ota
 * request.
 */
package upgrade2;

import android.bluetooth.BluetoothDevice;

import androidx.databinding.BaseObservable;

import com.vivo.ui.base.widget.CustomSettingPreference;

import app.resources2.BindingVariables;
import vipc.RequestSender;
import request.ResponseCallback;
import upgrade.SmartUpgradeListener;

public class ZentaBexViewModel extends BaseObservable {
    private BluetoothDevice device;
    private boolean zentaBexEnabled = false;
    private SmartUpgradeListener stateManager;
    public ZentaBexViewModel(SmartUpgradeListener stateManager) {
        this.stateManager = stateManager;
        this.stateManager.setView(this);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isZentaBexEnabled() {
        return zentaBexEnabled;
    }

    public void onSwitchChanged(CustomSettingPreference view, boolean checked) {
        // The payload is "true" or "false". This method leaves zentaBexEnabled unchanged, which
        // changes only through setZentaBexEnabled, and device must already be set.
        RequestSender.send(RequestSender.buildOtaRequest("switch_smart_ota", device.getAddress(), String.valueOf(checked)), new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
        this.stateManager.refreshSmartUpgrade(this.device);
    }

    public void setZentaBexEnabled(boolean zentaBexEnabled) {
        this.zentaBexEnabled = zentaBexEnabled;
        notifyPropertyChanged(BindingVariables.zentaBexEnabled);
    }
}
