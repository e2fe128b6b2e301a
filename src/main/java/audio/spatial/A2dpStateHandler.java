/*
 * Reacts to A2DP connection and active-device events for supported earbuds. It either asks the
 * settings manager for the device's spatial audio status or sets the audio framework's spatializer
 * mode to 0. Each event first passes shouldIgnoreDevice and the phone support check. It then
 * compares the device with the manager's connected device and the adapter service's peer device,
 * and consults the manager's connection state. The ACL and headset callbacks do nothing.
 */
package audio.spatial;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import connection.EarbudConnectionManager;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import bluetooth.ProfileListener;

import app.util2.TwsLog;
import app.util2.SpatialAudioUtil;

import app.util3.VivoBluetoothUtils;
import app.util3.VivoUtils;

import earphone.Logger;

import state.ConnectionState2;

public class A2dpStateHandler implements ProfileListener {

    private final EarbudConnectionManager manager;

    public A2dpStateHandler(EarbudConnectionManager manager) {
        this.manager = manager;
    }

    private String describeDevices(BluetoothDevice primary, BluetoothDevice secondary, BluetoothDevice target) {
        return "primary: " + VivoUtils.getDisplayName(primary) + " peer: " + VivoUtils.getDisplayName(secondary) +
                " device: " + VivoUtils.getDisplayName(target);
    }

    /**
     * Null when the adapter service or its earbud manager is not available; then only the primary
     * device can match.
     */
    private BluetoothDevice getPeerDevice() {
        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if(adapterService==null || adapterService.getEarbudManager()==null ) return null;
        return adapterService.getEarbudManager().getPeerDevice();
    }

    /**
     * A device counts as supported only when the TWS config manager returns a non-empty model for
     * its address and name.
     */
    private boolean isAdapterSupported(BluetoothDevice bluetoothDevice){

        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if (adapterService==null || bluetoothDevice==null){
            TwsLog.error("A2dpStateHandler","service or device is null");
            return false;
        }

        String address = bluetoothDevice.getAddress();
        String name = bluetoothDevice.getName();
        String model = adapterService.getTwsConfigManager().getTwsConfigByName(address, name);

        return !TextUtils.isEmpty(model);
    }

    /**
     * Checks run in this order: null device, not a TWS earphone, no config entry. Each rejection
     * is logged and ends handling of the event.
     */
    private boolean shouldIgnoreDevice(BluetoothDevice bluetoothDevice) {

       if (bluetoothDevice==null) {
           Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged ==> device is null");
           return true;
       }

       if (!VivoBluetoothUtils.isTwsEarphone(bluetoothDevice)) {
           Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged ==> device is not vivo earphone");
           return true;
       }

       if (!isAdapterSupported(bluetoothDevice)) {
           Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged ==> device is not adapter by config");
           return true;
       }

        return false;
    }
    @Override
    public void onA2dpStateChanged(BluetoothDevice bluetoothDevice,int state) {

        if (shouldIgnoreDevice(bluetoothDevice)) return;

        if(!SpatialAudioUtil.isPhoneSupportSpatialAudio()) {
            Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged: not support");
            return;
        }

        BluetoothDevice primaryDevice = manager.getConnectedDevice();
        BluetoothDevice secondaryDevice = getPeerDevice();

        if (state == BluetoothProfile.STATE_CONNECTED) {
            if (primaryDevice == null ||
                    bluetoothDevice.equals(primaryDevice) ||
                    bluetoothDevice.equals(secondaryDevice)) {

               if(secondaryDevice!=null && bluetoothDevice.equals(secondaryDevice) && manager.getState() != ConnectionState2.DISCONNECTED){
                   Logger.log(true,"A2dpStateHandler","onReceive: connect to same device");
                   return;
               }
               if (manager.getState() != ConnectionState2.CONNECTED) return;
               Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged: fetchSpatialAudio " + describeDevices(primaryDevice,secondaryDevice,bluetoothDevice));
               fetchSpatialAudio(bluetoothDevice);
            } else {
               Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged ==> not primary or peer or null");
               return;
            }

        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            // equals(null) is false, so a disconnect while no primary is known is ignored.
            if (!bluetoothDevice.equals(primaryDevice)) return;
            Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged: CLOSE " + describeDevices(primaryDevice,secondaryDevice,bluetoothDevice));
            AudioFwInterface.getInstance().setSpatializerMode(0);
        }

    }

    @Override
    public void onActiveDeviceChanged(BluetoothDevice device) {

        if(shouldIgnoreDevice(device)) return;

        if(!SpatialAudioUtil.isPhoneSupportSpatialAudio()){
            Logger.log(true,"A2dpStateHandler","handleA2dpStateChanged: not support");
            return;
        }

        BluetoothDevice primaryDevice = manager.getConnectedDevice();
        BluetoothDevice secondaryDevice = getPeerDevice();
        if (device.equals(primaryDevice)||device.equals(secondaryDevice)) {
            if (manager.getState() != ConnectionState2.CONNECTED) return;
            Logger.log(true,"A2dpStateHandler","handleA2dpActiveChanged: fetchSpatialAudio " + describeDevices(primaryDevice,secondaryDevice,device));
            fetchSpatialAudio(primaryDevice);
        } else {
            Logger.log(true,"A2dpStateHandler","handleA2dpActiveChanged: CLOSE " + describeDevices(primaryDevice,secondaryDevice,device));
            AudioFwInterface.getInstance().setSpatializerMode(0);
        }
    }

    @Override
    public void onAclConnected(BluetoothDevice device) {

    }

    @Override
    public void onAclDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onHeadsetStateChanged(BluetoothDevice device, int state) {

    }

    /**
     * Requires a non-null device. It logs and returns when the adapter service or its settings
     * manager is missing; otherwise it requests the status by MAC address.
     */
    public void fetchSpatialAudio(BluetoothDevice bluetoothDevice) {

        VivoAdapterService service = VivoAdapterService.getInstance();
        if (service == null) {
            TwsLog.error("A2dpStateHandler","fetchSpatialAudio ==> VivoAdapterService is null");
            return;
        }

        if(service.getSettingsManager() == null) {
            TwsLog.error("A2dpStateHandler","fetchSpatialAudio ==>  EarbudSettingsManager is null!" );
            return;
        }

        String mac = bluetoothDevice.getAddress();
        service.getSettingsManager().requestStatus(mac);

    }
}
