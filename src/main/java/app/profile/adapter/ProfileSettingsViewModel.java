/*
 * Holds the observable state of a device's profile settings screen for data binding. Each setter
 * stores its value and then calls notifyPropertyChanged with the matching BindingIds constant, so
 * bound views re-read the paired getter. refreshCheckedState re-sends one of those notifications
 * without changing any value. The three state getters read profiles from the A2dpProfile passed to
 * setDataSource, so that setter must run before any of them.
 */
package app.profile.adapter;

import androidx.databinding.BaseObservable;

import app.a2dp.settings.A2dpSettingsRepository;
import app.bluetooth3.A2dpProfile;
import app.bluetooth3.EarphoneProfile;
import app.bluetooth3.HeadsetProfile;
import app.bluetooth3.HidProfile;
import app.bluetooth3.HighQualityAudioProfile;
import app.util2.TwsLog;
import initHelpers.BindingIds;

public class ProfileSettingsViewModel extends BaseObservable {

    private A2dpSettingsRepository repository;
    /**
     * Source of the profiles returned by getPrimaryState, getSecondaryState and getTertiaryState;
     * it starts null and only setDataSource assigns it.
     */
    private A2dpProfile dataSource;
    private String title;
    private String subtitle;
    private String deviceName;
    private boolean connected;
    private boolean ready;
    private String address;
    private boolean a2dpChecked;
    private boolean audioEnabled;
    private boolean hfpChecked;
    private boolean callEnabled;
    private boolean leAudioChecked;
    private boolean hqChecked;
    private boolean multipoint;
    private boolean lowLatency;
    private boolean autoConnect;
    private boolean pinned;
    private boolean updated;
    private boolean capabilitySupported = false;
    private boolean showAbsVolumeFlag = false;

    public ProfileSettingsViewModel(A2dpSettingsRepository a2dpSettingsRepository) {
        repository = a2dpSettingsRepository;
    }

    public boolean isA2dpChecked() { return a2dpChecked; }

    public boolean isAudioEnabled() { return audioEnabled; }

    public boolean isCapabilitySupported() { return capabilitySupported; }

    public boolean isHfpChecked() { return hfpChecked; }

    public boolean isCallEnabled() { return callEnabled; }

    public boolean isLeAudioChecked() { return leAudioChecked; }

    public boolean isMultipoint() { return multipoint; }

    public boolean isHqChecked() { return hqChecked; }

    public boolean isLowLatency() { return lowLatency; }

    public boolean isShowAbsVolume() { return showAbsVolumeFlag; }

    /**
     * Re-applies the current value of the checked flag that matches the profile's type, which
     * changes nothing but re-sends the notification so bound views refresh:
     * HighQualityAudioProfile maps to a2dpChecked, HeadsetProfile to hfpChecked and HidProfile to
     * leAudioChecked. The checks run in that order and the first match wins; any other type, or
     * null (instanceof is false), does nothing.
     */
    public void refreshCheckedState(EarphoneProfile what) {
        if (what instanceof HighQualityAudioProfile) {
            setA2dpChecked(a2dpChecked);
        } else if (what instanceof HeadsetProfile) {
            setHfpChecked(hfpChecked);
        } else if (what instanceof HidProfile) {
            setLeAudioChecked(leAudioChecked);
        }
    }

    /**
     * Logs, stores and notifies BindingIds.a2dpChecked; refreshCheckedState calls it with the
     * unchanged field only to fire that notification.
     */
    public void setA2dpChecked(boolean checked) {
        TwsLog.debug("ProfileSettingsViewModel", "setA2dpChecked " + checked);
        a2dpChecked = checked;
        notifyPropertyChanged(BindingIds.a2dpChecked);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        notifyPropertyChanged(BindingIds.deviceName);
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
        notifyPropertyChanged(BindingIds.audioEnabled);
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        notifyPropertyChanged(BindingIds.connected);
    }

    public void setCapabilitySupported(boolean supported) {
        TwsLog.debug("ProfileSettingsViewModel", "setCapabilitySupported " + supported);
        capabilitySupported = supported;
        notifyPropertyChanged(BindingIds.capabilitySupported);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        notifyPropertyChanged(BindingIds.ready);
    }

    public void setHfpChecked(boolean hfpChecked) {
        TwsLog.debug("ProfileSettingsViewModel", "setHfpChecked " + hfpChecked);
        this.hfpChecked = hfpChecked;
        notifyPropertyChanged(BindingIds.hfpChecked);
    }

    public void setAddress(String address) {
        this.address = address;
        notifyPropertyChanged(BindingIds.address);
    }

    public void setCallEnabled(boolean enabled) {
        this.callEnabled = enabled;
        notifyPropertyChanged(BindingIds.callEnabled);
    }

    public void setLeAudioChecked(boolean checked) {
        leAudioChecked = checked;
        notifyPropertyChanged(BindingIds.leAudioChecked);
    }

    public void setSubtitle(String summary) {
        subtitle = summary;
        notifyPropertyChanged(BindingIds.subtitle);
    }

    public void setMultipoint(boolean multipoint) {
        this.multipoint = multipoint;
        notifyPropertyChanged(BindingIds.multipoint);
    }

    public void setHqChecked(boolean hqChecked) {
        TwsLog.debug("ProfileSettingsViewModel", "setHqChecked " + hqChecked);
        this.hqChecked = hqChecked;
        notifyPropertyChanged(BindingIds.hqChecked);
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(BindingIds.title);
    }

    public void setLowLatency(boolean lowLatencyState) {
        lowLatency = lowLatencyState;
        notifyPropertyChanged(BindingIds.lowLatency);
    }

    public void setAutoConnect(boolean c) {
        autoConnect = c;
        notifyPropertyChanged(BindingIds.autoConnect);
    }

    public void setPinned(boolean p) {
        pinned = p;
        notifyPropertyChanged(BindingIds.pinned);
    }

    public void setUpdated(boolean u) {
        updated = u;
        notifyPropertyChanged(BindingIds.updated);
    }

    /**
     * Unlike the other setters this sends no property-change notification; it must be called
     * before the three state getters, which dereference the field and throw NullPointerException
     * while it is null.
     */
    public void setDataSource(A2dpProfile dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Writes showAbsVolumeFlag, the field read by isShowAbsVolume, and notifies
     * BindingIds.showAbsVolume.
     */
    public void setShowAbsVolume(boolean showAbsVolume) {
        TwsLog.debug("ProfileSettingsViewModel", "setShowAbsVolume " + showAbsVolume);
        showAbsVolumeFlag = showAbsVolume;
        notifyPropertyChanged(BindingIds.showAbsVolume);
    }

    /**
     * Reads from the data source on every call; nothing is cached here.
     */
    public EarphoneProfile getPrimaryState() {
        return dataSource.getA2dpProfile();
    }

    public boolean isConnected() { return connected; }

    public boolean isReady() { return ready; }

    /**
     * Same as getPrimaryState but returns the data source's headset profile.
     */
    public EarphoneProfile getSecondaryState() {
        return dataSource.getHeadsetProfile();
    }

    /**
     * Same pattern, returning the data source's HID profile.
     */
    public EarphoneProfile getTertiaryState() {
        return dataSource.getHidProfile();
    }

    public String getTitle() { return title; }

    public boolean getAutoConnect() {return autoConnect;}

    public boolean isPinned() {return pinned;}

    public boolean isUpdated() { return updated; }
}
