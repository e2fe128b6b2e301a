/*
 * Keeps a settings view model in step with one Bluetooth device's profile object. init resolves
 * the profile for the device, registers this as its listener, and registers a broadcast receiver
 * for multi-A2DP state changes. It then pushes capability, absolute-volume and multi-A2DP flags
 * into the view. Afterwards, profile change callbacks resend the capability flags and broadcasts
 * toggle absolute-volume visibility. The two setters write user toggles to the profile and echo
 * them to the view. release removes both registrations and belongs after one init.
 */
package app.a2dp.settings;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.bluetooth3.A2dpProfile;
import app.bluetooth3.ProfileManager;
import app.core.FFPMUtil;
import app.profile.adapter.ProfileSettingsViewModel;
import app.util2.TwsLog;

public class A2dpSettingsRepository implements A2dpProfile.A2dpProfileListener {

    private static final String TAG = "ProfileSettingsRepository";

    private ProfileSettingsViewModel view;
    private A2dpProfile profile;
    private Context context;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // A missing extra reads as 0, which onA2dpStateChanged ignores, so the view is
                // left unchanged.
                int status = intent.getIntExtra("multState", 0);
                TwsLog.debug(TAG, "MultA2DP : receivce the a2dp state ,the status  is : " + status);
                onA2dpStateChanged(status);
            }
        }
    };

    /**
     * These are two separate reads: isAbsoluteVolumeSupported decides whether the absolute-volume
     * row is shown, and isAbsoluteVolumeEnabled decides its checked state.
     */
    private void updateAbsVolume() {
        boolean isSupportAbsoluteVolume = profile.isAbsoluteVolumeSupported();
        view.setShowAbsVolume(isSupportAbsoluteVolume);

        boolean capabilitySupported = profile.isAbsoluteVolumeEnabled();
        view.setCapabilitySupported(capabilitySupported);

        TwsLog.debug(TAG, "updateAbsVolume, isSupportAbsoluteVolume = " + isSupportAbsoluteVolume + ", capabilitySupported = " + capabilitySupported);
    }

    /**
     * Copies the profile's current flags, names and address into the view. It is rerun on each
     * onDeviceChanged, so every value is read afresh from the profile rather than kept in this
     * class.
     */
    private void syncCapabilities() {
        TwsLog.debug(TAG, profile.isA2dpPreferred() + ", " + profile.isHeadsetPreferred() + ", " + profile.isHidPreferred() + ", " + profile.isA2dpOptionEnabled());
        view.setAudioEnabled(profile.hasA2dpProfile());
        view.setCallEnabled(profile.hasHeadsetProfile());
        view.setMultipoint(profile.hasHidProfile());
        view.setLowLatency(profile.hasA2dpProfile());
        view.setDeviceName(profile.getName());
        view.setAddress(profile.getDevice().getAddress());
        view.setSubtitle(profile.getA2dpName());
        view.setTitle(profile.getA2dpDescription());
        view.setA2dpChecked(profile.isA2dpPreferred());
        view.setHfpChecked(profile.isHeadsetPreferred());
        view.setLeAudioChecked(profile.isHidPreferred());
        view.setHqChecked(profile.isA2dpOptionEnabled());
    }

    /**
     * The multiple-A2DP flags, in the order the screen's visibility check takes them (phone
     * support, connected, device support, active device), then the feature's own state.
     */
    private void syncMultA2dp() {
        boolean multSupported = profile.isPhoneMultiA2dpSupported();
        boolean isConnected = profile.isA2dpConnected();
        boolean activeDevice = profile.isDeviceMultiA2dpSupported();
        boolean multipleA2DPFeatureStatus = profile.isActiveA2dpDevice();
        boolean hasCachePeerDevice = profile.isMultiA2dpEnabled();

        view.setPinned(multSupported);
        view.setAutoConnect(isConnected);
        view.setUpdated(activeDevice);
        view.setConnected(multipleA2DPFeatureStatus);
        view.setReady(hasCachePeerDevice);

        TwsLog.debug(TAG, "updateMultA2DP, isSuportMultipleA2DPFeatureForMobile = " + multSupported + ", isConnected = " + isConnected + ", isSupportMultipleA2DPFeatureForDevice = " + activeDevice + ", activeDevice = " + multipleA2DPFeatureStatus + ", multipleA2DPFeatureStatus = " + hasCachePeerDevice);
    }

    /**
     * Only states 1 and 3 change anything: 1 hides the absolute-volume row and 3 shows it. For
     * example, 0 from a broadcast without the extra, or any other value, falls through the switch
     * and leaves the row as it was.
     */
    public void onA2dpStateChanged(int state) {
        switch (state) {
            case 1:
                view.setShowAbsVolume(false);
                break;
            case 3:
                view.setShowAbsVolume(true);
                break;
        }
    }

    public void init(Context context, ProfileSettingsViewModel view, BluetoothDevice device) {
        // A null device returns before any field is set, so context, view and profile stay null.
        // The two setters then skip their null-guarded work, and release does nothing.
        if (device == null) {
            TwsLog.error(TAG, "init failed, device==null");
            return;
        }

        this.context = context;
        this.view = view;
        // The view is assigned before the receiver is registered, because a broadcast arriving
        // right away calls onA2dpStateChanged, which writes to the view.
        context.registerReceiver(stateReceiver, new IntentFilter("android.bluetooth.multA2dp.action.STATE_CHANGED"));
        // addDevice hands back the profile object for this device from the shared ProfileManager's
        // cached device manager; all later reads and writes go through it.
        profile = ProfileManager.getInstance(context).getCachedDeviceManager().addDevice(device);
        profile.registerCallback(this);

        syncCapabilities();
        updateAbsVolume();
        syncMultA2dp();
    }

    @Override
    public void onDeviceChanged() {
        syncCapabilities();
    }

    public void setAbsVolumeCapability(boolean isChecked) {
        TwsLog.debug(TAG, "setCapability, isChecked = " + isChecked);
        if (profile != null) {
            // A false result from the profile is logged and reported through FFPMUtil, but the
            // view below is still set to the requested value.
            if (!profile.setAbsoluteVolumeEnabled(isChecked)) {
                TwsLog.debug(TAG, "setCapabilitySupported fail");
                FFPMUtil.reportFfpmData("10097_6", 2, 0, "set absolute volume fail");
            }
        }
        if (view != null) {
            view.setCapabilitySupported(isChecked);
        }
    }

    public void setMultipleA2dp(boolean isChecked) {
        TwsLog.debug(TAG, "setMultipleA2DP, isChecked = " + isChecked);
        if (profile != null) {
            profile.setMultiA2dpEnabled(isChecked);
        }
        if (view != null) {
            view.setReady(isChecked);
        }
    }

    /**
     * The listener registered on the profile in init is unregistered here. Unregistering throws
     * if the receiver was never registered, for example after init was called more than once; that
     * exception is logged and ignored.
     */
    public void release() {
        if (profile != null) {
            profile.unregisterCallback(this);
        }
        if (context != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "unregisterReceiver mA2DPStatusReceiver exception", e);
            }
        }
    }
}
