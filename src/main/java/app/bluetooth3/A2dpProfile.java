/*
 * Caches one remote Bluetooth device's state (name, major class, bond state, its profile list, a
 * per-profile connection-state cache and TWS and active-A2DP flags) and drives connect,
 * disconnect, bond and unbond through the profile objects. The constructor calls refresh, which
 * reads the name and class and fills the profile list through the UUID updater; later events
 * arrive through onUuidChanged, onProfileStateChanged, onBondStateChanged and setBondState.
 * Connecting runs connect, then connectWithTimer, then connectProfiles, then
 * connectProfileInternal, and each step first starts bonding and stops if the cached bond state is
 * none. compareTo gives a sort order for device lists, and several capability queries call
 * platform methods by reflection, returning false when the call throws.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.core.FFPMUtil;
import app.util2.TwsLog;
import app.util3.BluetoothAliasUtils;
import app.util3.VivoUtils;
import app.util3.TwsDeviceUtil;

/**
 * Ordered by compareTo, equal by BluetoothDevice and hashed by address, so one instance per remote
 * device can serve as a map key or a sorted list entry.
 */
public final class A2dpProfile implements Comparable<A2dpProfile> {
    private final Context context;
    private final LocalAdapter adapter;
    private final ProfileUuidUpdater uuidUpdater;
    private final BluetoothDevice device;
    /**
     * Live profile list, filled by uuidUpdater in updateProfiles and by onProfileStateChanged when
     * a profile connects, and emptied when onBondStateChanged reports no bond; removedProfiles is
     * handed to the same updater, and a profile that connects again is taken back out of it.
     */
    private final List<EarphoneProfile> profiles = new ArrayList<EarphoneProfile>();
    private final List<EarphoneProfile> removedProfiles = new ArrayList<EarphoneProfile>();

    /**
     * Guarded by synchronizing on the collection itself; notifyCallbacks iterates it under that
     * lock, so a listener must not register or unregister itself from inside onDeviceChanged on
     * the same thread while the ArrayList is being iterated.
     */
    private final Collection<A2dpProfileListener> callbacks = new ArrayList<A2dpProfileListener>();

    /**
     * Cached rather than read from the device on each query: only the constructor and setBondState
     * write it, so ensureBonded, unpair and compareTo all see the last value pushed in.
     */
    private int bondState;
    /**
     * Last known connection state per profile: filled lazily by getCachedProfileState, overwritten
     * by onProfileStateChanged and forced to disconnected by clearConnectionState.
     */
    private HashMap<EarphoneProfile,Integer> profileStates;

    /**
     * elapsedRealtime in milliseconds of the last connectWithTimer that got past the bond check;
     * onUuidChanged reconnects only within 5000 ms of it.
     */
    private long connectAttemptTime;

    private String name;
    /**
     * Reset to false on every refresh and otherwise changed only by setPinned; compareTo sorts
     * pinned devices ahead of unpinned ones.
     */
    private boolean pinned;
    private boolean removed;

    /**
     * Set to true after a connect command is accepted while the device is not busy; only
     * setConnectRequested clears it.
     */
    private boolean connectRequested = false;
    private boolean busy = false;

    /**
     * compareTo puts the higher rank first once class, connection, bond and pinned state tie.
     */
    private short rank;
    private BluetoothClass deviceClass;

    private boolean twsDevice = false;
    private boolean twsPlusDevice = false;
    /**
     * Written asynchronously from the A2DP proxy callback started by initA2dpActiveDevice, so it
     * stays false until that callback runs.
     */
    private boolean activeA2dpDevice = false;

    public interface A2dpProfileListener {
        void onDeviceChanged();
    }

    /**
     * Returns the masked address and the profile name; it is empty when the device has no address
     * and no profile is given, as unpair passes null.
     */
    private String buildLogInfo(EarphoneProfile profile) {
        StringBuilder sb = new StringBuilder();

        if (device != null && !TextUtils.isEmpty(device.getAddress())) {
            sb.append("Address:");
            sb.append(VivoUtils.maskAddress(device.getAddress()));
        }

        if (profile != null) {
            sb.append(" Profile:");
            sb.append(profile);
        }

        return sb.toString();
    }

    private void notifyCallbacks() {
        synchronized (callbacks) {
            for (A2dpProfileListener callback : callbacks) {
                callback.onDeviceChanged();
            }
        }
    }
    /**
     * A device with no bond gets a bonding request and false, so the caller drops its connect; the
     * connect has to be repeated after bonding, because the result of startBonding is not looked
     * at here.
     */
    private boolean ensureBonded() {
        if (getBondState() == BluetoothDevice.BOND_NONE) {
            startBonding();
            return false;
        }
        return true;
    }

    /**
     * A null device leaves the previous class in place, and a null class makes compareTo skip the
     * class comparison.
     */
    private void fetchBluetoothClass(){
        if (device != null){
            deviceClass = device.getBluetoothClass();
        }
    }



    /**
     * Synchronized on this instance, so concurrent connects to the same device send their profile
     * commands one at a time.
     */
    synchronized void connectProfileInternal(EarphoneProfile profile) {
        if (!ensureBonded()) {
            return;
        }

        // A short-circuit keeps a null profile from being dereferenced; it falls through to the
        // failure report and the "No profile specified" log.
        if (profile != null && profile.connect(device)) {
            TwsLog.debug("CachedBluetoothDevice", "Command sent successfully:CONNECT " + buildLogInfo(profile));
            if (!isBusy()) {
                connectRequested = true;
            }
            return;
        }
        // The failure is reported for both a rejected command and a missing profile.
        FFPMUtil.reportFfpmData("10097_3", 1, 1, "connectInt fail " + name);
        if (profile != null) {
            TwsLog.info("CachedBluetoothDevice", "Failed to connect " + profile.toString() + " to "
                    + VivoUtils.getDisplayName(device));
        } else {
            TwsLog.info("CachedBluetoothDevice", "Failed to connect. No profile specified");
        }
    }
    /**
     * Fallback used when connectProfiles started nothing: every auto-connectable profile is first
     * marked preferred, so later connects pick it in the preferred pass, and is then connected.
     * Example: profiles {headset, HID}, both auto-connectable, connect the headset and skip HID.
     */
    private void connectAutoConnectableProfiles() {
        if (!ensureBonded()) {
            return;
        }

        // Despite its name the flag is also set by a headset profile; either one is enough to keep
        // HID from connecting automatically.
        boolean hasA2dpProfile = false ;
        for(EarphoneProfile profile : this.profiles)
        {
            if(profile instanceof HighQualityAudioProfile ||
               profile instanceof HeadsetProfile) {
                hasA2dpProfile = true;
                break;
            }
        }

        for (EarphoneProfile profile : this.profiles) {
            if (profile.isAutoConnectable()) {
                if (profile instanceof HidProfile) {
                    TwsLog.debug("CachedBluetoothDevice", "connectAutoConnectableProfiles carkit or other device,DUT don`t connect hid profile auto");
                    // HID is connected automatically only when the device offers neither A2DP nor
                    // headset.
                    if (hasA2dpProfile)
                        continue;
                }
                profile.setPreferred(device, true);
                connectProfileInternal(profile);
            }
        }

    }

    /**
     * The flag chooses the profile filter: connect() reaches here with true and tries every
     * connectable profile, and onUuidChanged passes false and tries only auto-connectable ones; in
     * both cases a profile must also be preferred for this device.
     */
    private void connectProfiles(boolean bondFailed) {
        if (profiles.isEmpty()) {
            TwsLog.debug("CachedBluetoothDevice","No profiles. Maybe we will connect later");
            return;
        }

        // The bonding-initiated-locally flag is cleared by reflection before connecting; any
        // exception from the lookup or the call is only logged and does not stop the connection
        // pass.
        try{
            if (device.isBondingInitiatedLocally()) {
                TwsLog.warn("CachedBluetoothDevice","reset BondingInitiatedLocally flag");
                Class aClass = device.getClass();
                try {
                    aClass.getDeclaredMethod("setBondingInitiatedLocally",boolean.class)
                            .invoke(device,false);
                } catch (Exception e) {
                    TwsLog.debugWithThrowable("CachedBluetoothDevice","setBondingInitiatedLocally",e);
                }
            }
        }catch(Exception e){
            TwsLog.errorWithThrowable("CachedBluetoothDevice","isBondingInitiatedLocally: ",e);
        }

        boolean hasA2dpProfile = false ;
        for(EarphoneProfile profile : this.profiles)
        {
            if(profile instanceof HighQualityAudioProfile ||
                    profile instanceof HeadsetProfile) {
                hasA2dpProfile = true;
                break;
            }
        }

        // Counts only the profiles actually attempted; a HID profile skipped because A2DP or
        // headset exists is not counted.
        int numProfilesConnected = 0;
        for (EarphoneProfile profile : this.profiles) {
            if (bondFailed ? profile.isConnectable() : profile.isAutoConnectable()) {
                    if (profile.isPreferred(device)) {
                        if (profile instanceof HidProfile) {
                            TwsLog.debug("CachedBluetoothDevice", "connectWithoutResettingTimer carkit or other device,DUT don`t connect hid profile auto");
                            if (hasA2dpProfile)
                                continue;
                        }
                        ++numProfilesConnected;
                        connectProfileInternal(profile);
                    }
            }
        }
        // If no preferred profile was attempted, for example right after pairing when none is
        // marked yet, the auto-connectable fallback marks them preferred and connects them.
        if (numProfilesConnected == 0) {
            connectAutoConnectableProfiles();
        }


    }


    /**
     * The first query for a profile asks it for the live status and stores the answer; later
     * queries return the stored value until onProfileStateChanged or clearConnectionState replaces
     * it.
     */
    int getCachedProfileState(EarphoneProfile profile){
        if (profileStates.get(profile) == null) {
            profileStates.put(profile, profile.getConnectionStatus(device));
        }
        return profileStates.get(profile);
    }


    // Audio/video, peripheral, imaging, phone, computer and uncategorized devices sort first, in that order.
    private int compareDeviceClass(int otherClass,int lastClass) {

        // Compares the other device's class against this one's, as compareTo passes them: a
        // negative result puts this device first. Example: this PHONE, other COMPUTER gives -1, so
        // the phone sorts before the computer.
        boolean otherIsSpecialDevice = false;
        boolean lastIsSpecialDevice = false;
        if(otherClass == BluetoothClass.Device.Major.AUDIO_VIDEO || otherClass==BluetoothClass.Device.Major.PERIPHERAL
                || otherClass==BluetoothClass.Device.Major.IMAGING || otherClass==BluetoothClass.Device.Major.PHONE
                || otherClass==BluetoothClass.Device.Major.COMPUTER || otherClass==BluetoothClass.Device.Major.UNCATEGORIZED
                ) {
            otherIsSpecialDevice = true;
        }

        if(lastClass == BluetoothClass.Device.Major.AUDIO_VIDEO || lastClass==BluetoothClass.Device.Major.PERIPHERAL
                || lastClass==BluetoothClass.Device.Major.IMAGING || lastClass==BluetoothClass.Device.Major.PHONE
                || lastClass==BluetoothClass.Device.Major.COMPUTER || lastClass==BluetoothClass.Device.Major.UNCATEGORIZED
                ) {
            lastIsSpecialDevice = true;
        }

        // A class outside the six listed ranks after all of them, and two such classes tie at 0,
        // leaving the later tiers of compareTo to decide.
        if(otherIsSpecialDevice==false && lastIsSpecialDevice==false){
            return 0;
        }else if(otherIsSpecialDevice==false){
            return -1;
        }else if(lastIsSpecialDevice==false){
            return 1;
        }
        // Both classes are listed here: the other device's case returns -1 when this device's
        // class comes earlier in the order, 1 when it comes later, and 0 for the same class.
        switch (otherClass) {
            case BluetoothClass.Device.Major.COMPUTER:
                if (lastClass == BluetoothClass.Device.Major.AUDIO_VIDEO || lastClass == BluetoothClass.Device.Major.PERIPHERAL
                        || lastClass == BluetoothClass.Device.Major.IMAGING || lastClass == BluetoothClass.Device.Major.PHONE) {
                    return -1;
                }
                if (lastClass != BluetoothClass.Device.Major.COMPUTER) {
                    return 1;
                }
                break;
            case BluetoothClass.Device.Major.PHONE:
                if (lastClass == BluetoothClass.Device.Major.AUDIO_VIDEO || lastClass == BluetoothClass.Device.Major.PERIPHERAL
                        || lastClass == BluetoothClass.Device.Major.IMAGING) {
                    return -1;
                }
                if (lastClass != BluetoothClass.Device.Major.PHONE) {
                    return 1;
                }
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                if (lastClass != BluetoothClass.Device.Major.AUDIO_VIDEO) {
                    return 1;
                }
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                if (lastClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                    return -1;
                }
                if (lastClass != BluetoothClass.Device.Major.PERIPHERAL) {
                    return 1;
                }
                break;
            case BluetoothClass.Device.Major.IMAGING:
                if (lastClass == BluetoothClass.Device.Major.AUDIO_VIDEO || lastClass == BluetoothClass.Device.Major.PERIPHERAL) {
                    return -1;
                }
                if (lastClass != BluetoothClass.Device.Major.IMAGING) {
                    return 1;
                }
                break;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                if (lastClass == BluetoothClass.Device.Major.AUDIO_VIDEO || lastClass == BluetoothClass.Device.Major.PERIPHERAL
                        || lastClass == BluetoothClass.Device.Major.IMAGING || lastClass == BluetoothClass.Device.Major.PHONE
                        || lastClass == BluetoothClass.Device.Major.COMPUTER) {
                    return -1;
                }
                if (lastClass != BluetoothClass.Device.Major.UNCATEGORIZED) {
                    return 1;
                }
                break;
            default:
                break;
        }
        return 0;
    }


    /**
     * refresh() runs before bondState and the TWS flags are set. No listener can be registered
     * yet, so its notification reaches no one. Whether the device is the active A2DP one is asked
     * last; ProfileManager asks again on each A2DP connection change.
     */
    A2dpProfile(Context context, LocalAdapter adapter,
                ProfileUuidUpdater uuidUpdater, BluetoothDevice device) {
        this.context = context;
        this.adapter = adapter;
        this.uuidUpdater = uuidUpdater;
        this.device = device;
        // Created before refresh so that the cache exists before any profile state is stored.
        profileStates =  new HashMap<EarphoneProfile, Integer>();

        // Must follow the assignments above: updateProfiles reads device, adapter and uuidUpdater.
        refresh();
        if (device != null) {
            bondState = device.getBondState();
        } else {
            bondState = BluetoothDevice.BOND_NONE;
        }

        if (device != null) {
            // Detected once here; setTwsDevice and setTwsPlusDevice can overwrite the results
            // later.
            twsDevice = TwsDeviceUtil.isTwsDevice(device);
            twsPlusDevice = TwsDeviceUtil.isTwsPlusDevice(device);
            TwsLog.debug("CachedBluetoothDevice",VivoUtils.getDisplayName(device)
                    + " " + VivoUtils.maskAddress(device.getAddress())
                    + " mIsTwsDevice=" + twsDevice + " mIsTwsPlusDevice=" + twsPlusDevice);
        }
        initA2dpActiveDevice();
    }
    /**
     * Prefers the serial-number alias and falls back to the hardware address when it is empty; a
     * null device keeps the previous name.
     */
    private void fetchName(){
        if(device == null){
            TwsLog.warn("CachedBluetoothDevice","fetchName fail, mDevice is null");
            return;
        }
        name = BluetoothAliasUtils.getDeviceSn(device);
        if (TextUtils.isEmpty(name)) {
            name = device.getAddress();
        }
    }
    /**
     * Only profiles in the current list are marked disconnected, and listeners are not notified.
     */
    public void clearConnectionState(){
        TwsLog.debug("CachedBluetoothDevice"," Clearing all connection state for dev:" + VivoUtils.getDisplayName(device));

        for (EarphoneProfile profile: getProfiles()) {
            profileStates.put(profile, BluetoothProfile.STATE_DISCONNECTED);
        }
    }
    /**
     * Name and class are read before the profiles are rebuilt, pinned is reset, and listeners hear
     * one change for the whole refresh.
     */
    private void refresh(){
        fetchName();
        fetchBluetoothClass();
        updateProfiles();
        pinned = false;
        notifyCallbacks();
    }

    /**
     * Returns null when the device has no headset profile or the profile gives no positive string
     * resource id for it.
     */
    public String getHeadsetName(){
        String result = null;
        int nameId = 0;
        HeadsetProfile hsp = getHeadsetProfile();
        if (hsp == null) {
            return result;
        }
        nameId = hsp.getNameResource(device);
        if(nameId > 0){
            result = context.getString(nameId);
        }
        return result;
    }

    /**
     * Same lookup as getHeadsetName, for the HID profile.
     */
    public String getHidName(){
        String result = null;
        int nameId = 0;
        HidProfile hidp = getHidProfile();
        if (hidp == null) {
            return result;
        }
        nameId = hidp.getNameResource(device);
        if(nameId > 0){
            result = context.getString(nameId);
        }
        return result;
    }

    /**
     * Null when no A2DP profile is present; otherwise whatever the profile describes for this
     * device.
     */
    public String getA2dpDescription(){
        String result = null;
        HighQualityAudioProfile a2dpp = getA2dpProfile();
        if (a2dpp == null) {
            return result;
        }
        result = a2dpp.getDescription(device);
        return result;
    }

    /**
     * Same resource lookup as getHeadsetName, for the A2DP profile.
     */
    public String getA2dpName(){
        String result = null;
        int nameId = 0;
        HighQualityAudioProfile a2dpp = getA2dpProfile();
        if (a2dpp == null) {
            return result;
        }
        nameId = a2dpp.getNameResource(device);
        if(nameId > 0){
            result = context.getString(nameId);
        }
        return result;
    }

    /**
     * Leaves both profile lists unchanged and returns false when either the remote or the local
     * UUID array is null; callers shown here ignore the result.
     */
    private boolean updateProfiles() {
        ParcelUuid[] uuids = device.getUuids();
        if (uuids == null) {
            return false;
        }

        ParcelUuid[] localUuids = adapter.getUuids();

        if (localUuids == null) {
            return false;
        }
        uuidUpdater.updateProfiles(uuids, localUuids, profiles, removedProfiles, device);

        return true;
    }


    public String getName() {
        return name;
    }

    /**
     * Read-only view over the live list: callers see later additions and removals but cannot
     * modify it.
     */
    List<EarphoneProfile> getProfiles() {
        return Collections.unmodifiableList(profiles);
    }

    public boolean hasA2dpProfile() {
        if(getA2dpProfile() != null) {
            return true;
        }
        return false;
    }

    public boolean hasHeadsetProfile() {
        if(getHeadsetProfile() != null) {
            return true;
        }
        return false;
    }

    public boolean hasHidProfile() {
        if(getHidProfile() != null) {
            return true;
        }
        return false;
    }

    /**
     * False when there is no A2DP profile; otherwise asks the profile live for this device.
     */
    public boolean isA2dpPlaying() {
        HighQualityAudioProfile a2dpp = getA2dpProfile();
        if (a2dpp != null) {
            return a2dpp.isPlaying(device);
        }
        return false;
    }

    /**
     * Queries the profile live instead of the profileStates cache, so the answer can differ from
     * isProfileConnected until the cache is updated.
     */
    public boolean isA2dpConnected(){
        HighQualityAudioProfile a2dpProfile = getA2dpProfile();
        if (a2dpProfile != null && a2dpProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Same live query, also accepting CONNECTING.
     */
    public boolean isA2dpConnectedOrConnecting(){
        HighQualityAudioProfile a2dpProfile = getA2dpProfile();
        if (a2dpProfile != null &&
                (a2dpProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED ||
                        a2dpProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTING
                )) {
            return true;
        }
        return false;
    }
    /**
     * Asynchronous: the answer arrives in onServiceConnected, and isActiveA2dpDevice returns the
     * previous value until then.
     */
    public void initA2dpActiveDevice()
    {
        adapter.getProfileProxy(
                context,new BluetoothProfile.ServiceListener() {

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        try {
                            if (proxy instanceof BluetoothA2dp) {
                                BluetoothA2dp localA2dp = (BluetoothA2dp)proxy;
                                Class<?> a2dpClass =
                                        Class.forName("android.bluetooth.BluetoothA2dp");
                                // getActiveDevice is reached by reflection; any failure is caught
                                // below and leaves the flag unchanged.
                                Method m = a2dpClass.getMethod("getActiveDevice");
                                BluetoothDevice bluetoothDevice =
                                        (BluetoothDevice) m.invoke(localA2dp);
                                if (bluetoothDevice != null ) {
                                    TwsLog.info("CachedBluetoothDevice","MultA2DP:the active" +
                                            " device of A2DP is : "
                                            + VivoUtils.getDisplayName(bluetoothDevice)+"" +
                                            "   ;bluetoothDevice.equals(mDevice)"
                                            +bluetoothDevice.equals(device));
                                    // The device is active only when it equals the one the A2DP
                                    // service reports; a null active device clears the flag below.
                                    if (device != null && bluetoothDevice.equals(device)) {
                                        activeA2dpDevice = true;
                                    } else {
                                        activeA2dpDevice = false;
                                    }
                                }
                                if (bluetoothDevice == null) {
                                    activeA2dpDevice = false;
                                }
                            }
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable("CachedBluetoothDevice","MultA2DP:get method error",e);
                        }
                    }
                },BluetoothProfile.A2DP);

    }
    /**
     * Reads through the cache, so it may fill cache entries for profiles not queried before.
     */
    public boolean isAnyProfileConnected() {
        for (EarphoneProfile profile : profiles) {
            int profileState = getCachedProfileState(profile);
            if (profileState == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the cached state, not a live query.
     */
    public boolean isProfileConnected(EarphoneProfile profile){
        if( getCachedProfileState(profile) == BluetoothProfile.STATE_CONNECTED){
            return true;
        }
        return false;
    }
    public boolean isBusy() {
        return busy;
    }

    /**
     * False when there is no headset profile; otherwise asks the profile whether audio is on for
     * this device.
     */
    public boolean isHeadsetAudioActive() {
        HeadsetProfile headsetProfile = getHeadsetProfile();
        if (headsetProfile != null) {
            return headsetProfile.isAudioOn(device);
        }
        return false;
    }

    /**
     * Live headset query; the connecting variant below also accepts CONNECTING.
     */
    public  boolean isHeadsetConnected(){
        HeadsetProfile headSetProfile = getHeadsetProfile();
        if (headSetProfile != null &&
                headSetProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    public  boolean isHeadsetConnectedOrConnecting(){
        HeadsetProfile headSetProfile = getHeadsetProfile();
        if (headSetProfile != null &&
                (headSetProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED ||
                headSetProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTING
                )) {
            return true;
        }
        return false;
    }

    /**
     * Live HID query; the next method also accepts CONNECTING.
     */
    public  boolean isHidConnected(){
        HidProfile hidProfile = getHidProfile();
        if (hidProfile != null &&
                hidProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }
    public  boolean isHidConnectedOrConnecting(){
        HidProfile hidProfile = getHidProfile();
        if (hidProfile != null &&
                (hidProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED ||
                hidProfile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTING)) {
            return true;
        }
        return false;
    }

    /**
     * False when no A2DP profile is present.
     */
    public boolean isA2dpPreferred(){
        boolean result = false;
        HighQualityAudioProfile a2dpp = getA2dpProfile();
        if (a2dpp == null) {
            return result;
        }
        result = a2dpp.isA2dpPreferred(device);
        return result;
    }

    /**
     * False when no headset profile is present or it is not preferred for this device.
     */
    public boolean isHeadsetPreferred(){
        HeadsetProfile hsp = getHeadsetProfile();
        return hsp != null && hsp.isPreferred(device);
    }

    public boolean isHidPreferred(){
        HidProfile hidp = getHidProfile();
        return hidp != null && hidp.isPreferred(device);
    }

    /**
     * False when no A2DP profile is present or the option is off for this device.
     */
    public boolean isA2dpOptionEnabled(){
        HighQualityAudioProfile a2dpp = getA2dpProfile();
        return a2dpp != null && a2dpp.isOptionEnabled(device);
    }

    boolean isRemoved() {
        return removed;
    }

    /**
     * Re-reads only the name, without rebuilding profiles or resetting pinned.
     */
    void refreshName() {
        fetchName();
        notifyCallbacks();
    }

    /**
     * Re-reads only the class, which changes the sort position through compareTo.
     */
    void refreshBluetoothClass() {
        fetchBluetoothClass();
        notifyCallbacks();
    }
  /**
   * Asks the local adapter, not the remote device, and logs the answer.
   */
  public boolean isPhoneMultiA2dpSupported() {
        boolean result = adapter.isMultiA2dpSupported();
    TwsLog.info("CachedBluetoothDevice","MultA2DP:the mobile is suport multiple A2DP feature:" + result);
        return result;
    }

    /**
     * The lowest bit of the capability value read by reflection decides the result: 0x05 & 0x01 =
     * 1 gives true, 0x04 & 0x01 = 0 gives false; a failed reflective call returns false.
     */
    public boolean isAbsoluteVolumeSupported(){
        if (device == null) return false;
        TwsLog.info("CachedBluetoothDevice","the device name is :" + VivoUtils.getDisplayName(device)+"" +
                ",  start get isSupportAbsoluteVolume");
        boolean result = false;
        try {
            Class<?> bluetoothDeviceClass = device.getClass();
            int remoteAbsCapablity = (int)bluetoothDeviceClass.getMethod("getRemoteOriginCapability").invoke(device);
            int absCapablity = remoteAbsCapablity & 0x01;
            TwsLog.info("CachedBluetoothDevice","the"
                    + " device name is :" + VivoUtils.getDisplayName(device)+"" +
                    "  ,remoteAbsCapablity:"+remoteAbsCapablity
                    +"  ,absCapablity:"+absCapablity);

           if(absCapablity != 0){
                result = true;
           }

            TwsLog.info("CachedBluetoothDevice","the device name is :"+ VivoUtils.getDisplayName(device)+
                    ",   get isSupportAbsoluteVolume  end");

        } catch (Exception e) {
            TwsLog.error("CachedBluetoothDevice","get SupportAbsoluteVolume error");
        }
        return result;
    }


    /**
     * Writes capability index 1, the same index isAbsoluteVolumeEnabled reads; returns false for a
     * null device or a failed reflective call.
     */
    public boolean setAbsoluteVolumeEnabled(boolean enable) {
    if (device == null) return false;
    boolean setCapabilitySuccess = false ;
    TwsLog.info("CachedBluetoothDevice","device name :"+ VivoUtils.getDisplayName(device)+
            "  ,begin setABS enable "
            +" the state is :"+enable
    );
   try {
        Class<?> bluetoothDeviceClass = device.getClass();
        setCapabilitySuccess = (boolean)bluetoothDeviceClass.getMethod("setCapabilitySupported",int.class,boolean.class)
                .invoke(device,1,enable);
        TwsLog.info("CachedBluetoothDevice","device name :"+ VivoUtils.getDisplayName(device)
                +"  ,setABS enable "
                +" end , setCapabilitySuccess:" + setCapabilitySuccess
        );

   }catch (Exception e){
       TwsLog.error("CachedBluetoothDevice","get SupportAbsoluteVolume error");
   }
    return setCapabilitySuccess;
    }

    /**
     * Reads capability index 1 by reflection; any exception leaves the result false.
     */
    public  boolean isAbsoluteVolumeEnabled(){
    if (device == null) return false;
    TwsLog.info("CachedBluetoothDevice","device" +
            " name :"+ VivoUtils.getDisplayName(device)+"" +
            "  ,begin get ABSenablestate "
    );

        boolean isAbsEnableState = false;
        try {
            Class<?> bluetoothDeviceClass = device.getClass();
            isAbsEnableState = (boolean)bluetoothDeviceClass.getMethod("getCapabilitySupported",int.class).invoke(device, 1);
           TwsLog.info("CachedBluetoothDevice",
                   "device " +
                   "name :"+ VivoUtils.getDisplayName(device)+""+
                   "  ,get ABSenablestate"
                   +" end , isAbsEnableState:" + isAbsEnableState
           );
        } catch (Exception e) {
            TwsLog.error("CachedBluetoothDevice","get SupportAbsoluteVolume error");
        }
       return isAbsEnableState;
    }


    /**
     * True only when the reflective parameter query returns a string containing "true" anywhere;
     * null or a thrown exception gives false.
     */
    public boolean isDeviceMultiA2dpSupported() {
    if (device == null) return false;
        boolean isDeviceSupportMultiA2dp = false;
        try{
            TwsLog.info("CachedBluetoothDevice","MultA2DP:get support result from framework start ");
            Class<?> bluetoothDeviceClass = device.getClass();
            Method m1 = bluetoothDeviceClass.getMethod("getParameters", String.class);
            String result =  (String) m1.invoke(device, "deviceMultSupportState");
            if (result != null && result.contains("true")) {
                isDeviceSupportMultiA2dp = true;
            }
    TwsLog.info("CachedBluetoothDevice","MultA2DP:get"
            + " support result from framework end , the result is :"
            + result+"  ;the status is: "+isDeviceSupportMultiA2dp);
        }catch (Exception e){
            TwsLog.errorWithThrowable("CachedBluetoothDevice","MultA2DP:get the method error :",e);
        }
        return isDeviceSupportMultiA2dp;
    }

    public boolean isTwsPlusDevice() {
        return twsPlusDevice;
    }

    /**
     * Sends "deviceMultState=true" or "deviceMultState=false" by reflection; an exception,
     * including unboxing a null result, makes it return false.
     */
    public boolean setMultiA2dpEnabled(boolean enable) {
    if (device == null) return false;
        try{
            TwsLog.info("CachedBluetoothDevice","MultA2DP:start set multiple "
                    + "A2DP feature;the status is:"+enable);
            Class<?> bluetoothDeviceClass = device.getClass();

            Method m1 = bluetoothDeviceClass.getMethod("setParameters", String.class);
            String deviceMultState = "deviceMultState=" + enable;
            boolean isSetMultiA2dpSuccess = ((Boolean) m1.invoke(device, deviceMultState)).booleanValue();

    TwsLog.info("CachedBluetoothDevice","MultA2DP: multiple A2DP feature end :"+ isSetMultiA2dpSuccess);

        return isSetMultiA2dpSuccess;
        }catch (Exception e){
            TwsLog.errorWithThrowable("CachedBluetoothDevice","MultA2DP:get the method error :",e);
        }
        return false;
    }


    /**
     * Reads the parameter that setMultiA2dpEnabled writes, with the same substring test for
     * "true".
     */
    public boolean isMultiA2dpEnabled() {
    if (device == null) return false;
        boolean isMultiA2dpEnabled = false ;
        try{
    TwsLog.info("CachedBluetoothDevice","MultA2DP:start get multiple A2DP feature status");
            Class<?> bluetoothDeviceClass = device.getClass();
            Method m1 = bluetoothDeviceClass.getMethod("getParameters", String.class);
            String result =  (String) m1.invoke(device, "deviceMultState");
            if (result != null && result.contains("true")) {
                isMultiA2dpEnabled = true;
            }
    TwsLog.info("CachedBluetoothDevice","MultA2DP: get multiple A2DP status end ; the result is:"
            + result+"   ;the status is :"+isMultiA2dpEnabled);
        }catch (Exception e){
            TwsLog.errorWithThrowable("CachedBluetoothDevice","MultA2DP:get the method error :",e);
        }
        return isMultiA2dpEnabled;
    }

    /**
     * Reports the flag set asynchronously by initA2dpActiveDevice.
     */
    public boolean isActiveA2dpDevice() {
        TwsLog.info("CachedBluetoothDevice","MultA2DP: "
                + "get the mIsActiveDevice status :"+activeA2dpDevice);
        return activeA2dpDevice;

    }
    public boolean isConnectRequested() {
        return connectRequested;
    }

    void notifyAttributesChanged() {
        notifyCallbacks();
    }

    /**
     * A negative result puts this device first. Tiers: major class, then any connected profile,
     * then bonded, then pinned, then higher rank, then name. Example: same class, both connected
     * and bonded, this pinned and the other not, gives 0 - 1 = -1, so this sorts first.
     */
    @Override
    public int compareTo(A2dpProfile another) {

        if(another == null){
            return 1;
        }else{
            // The class tier is skipped when either class is null, and the comparison falls
            // through to connection state.
            if(another.deviceClass != null && deviceClass != null) {
                int localResult = compareDeviceClass(another.deviceClass.getMajorDeviceClass(), deviceClass.getMajorDeviceClass());
                if (localResult != 0) {
                    return localResult;
                }
            }
        }
        // Uses the cached profile states; a connected device sorts before an unconnected one (1 -
        // 0 puts the other first).
        int otherPlaying = (another.isAnyProfileConnected() ? 1 : 0);
        int myPlaying = (isAnyProfileConnected() ? 1 : 0);
        if (otherPlaying != myPlaying) {
            return otherPlaying - myPlaying;
        }

        final int otherBonded = (another.getBondState() == BluetoothDevice.BOND_BONDED) ? 1 : 0;
        final int myBonded = (getBondState() == BluetoothDevice.BOND_BONDED) ? 1 : 0;
        if (otherBonded != myBonded) {
            return otherBonded - myBonded;
        }


        final int otherPinned = (another.pinned ? 1 : 0);
        final int myPinned = (pinned ? 1 : 0);
        if (otherPinned != myPinned) {
            return otherPinned - myPinned;
        }

        // Ranks 3 here and 1 on the other give 1 - 3 = -2, so this device sorts first.
        if (another.rank != rank) {
            return another.rank - rank;
        }
        // A device with an empty name sorts before a named one; two named devices compare
        // case-sensitively by String.compareTo.
        final boolean otherEmpty = TextUtils.isEmpty(another.name);
        final boolean myEmpty = TextUtils.isEmpty(name);
        if (otherEmpty && myEmpty) {
            return 0;
        } else if (myEmpty) {
            return -1;
        } else if (otherEmpty) {
            return 1;
        }
        return name.compareTo(another.name);
    }

    /**
     * Clears profiles on BOND_NONE but does not update the bondState field or the state cache;
     * setBondState must be called separately.
     */
    void onBondStateChanged(int bondState) {
        if (bondState == BluetoothDevice.BOND_NONE) {
            profiles.clear();
        }
        notifyStateChanged();
    }

    /**
     * Consistent with equals, since BluetoothDevice equality is by address.
     */
    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof A2dpProfile)) {
            return false;
        }
        return device.equals(((A2dpProfile) obj).device);
    }

    @Override
    public String toString() {
        return device.toString();
    }


    /**
     * Ignored while the adapter is turning off. Otherwise the cache takes every new state, a newly
     * connected profile joins the list if missing and leaves removedProfiles, a disconnect removes
     * nothing, and listeners are not notified.
     */
    void onProfileStateChanged(EarphoneProfile profile, int newProfileState) {
         TwsLog.debug("CachedBluetoothDevice", "onProfileStateChanged: profile " + profile
                 + " newProfileState " +
                 newProfileState);
         if (adapter.getBluetoothState() == BluetoothAdapter.STATE_TURNING_OFF) {
             TwsLog.debug("CachedBluetoothDevice"," BT Turninig Off..."
                     + "Profile conn state change ignored...");
             return;
         }
        profileStates.put(profile, newProfileState);
        if (newProfileState == BluetoothProfile.STATE_CONNECTED) {
            if (!profiles.contains(profile)) {
                removedProfiles.remove(profile);
                profiles.add(profile);
            }

       }

    }

    /**
     * Reads the cached bond state: an in-progress bond is cancelled first, then for any existing
     * bond all profiles are disconnected and removal is requested. Only a request the framework
     * accepts marks the device removed.
     */
    public void unpair() {
        int state = getBondState();

        TwsLog.debug("CachedBluetoothDevice", "unpair, state = " + state);
        if (state == BluetoothDevice.BOND_BONDING) {
            device.cancelBondProcess();
        }

        if (state != BluetoothDevice.BOND_NONE) {
            disconnectAll();
            if (device != null) {
               final boolean successful = device.removeBond();
                TwsLog.debug("CachedBluetoothDevice",
                        "unpair, successful = " + successful);
                if (successful) {
                    TwsLog.debug("CachedBluetoothDevice", "Command sent successfully:REMOVE_BOND "+ buildLogInfo(null));
                    setRemoved(true);
                }else {
                    TwsLog.verbose("CachedBluetoothDevice", "Framework rejected command immediately:REMOVE_BOND " +  buildLogInfo(null));
                    FFPMUtil.reportFfpmData("10097_5", 3, 0, "cancel pair fail " + name);
                }
            }
        }


    }

    /**
     * Passes true, so connectProfiles tries every connectable preferred profile.
     */
    public void connect() {
        connectWithTimer(true);
    }

    /**
     * The timestamp is taken only after the bond check, so an attempt on an unbonded device does
     * not open the reconnect window.
     */
    void connectWithTimer(boolean resetTimer) {
        if (!ensureBonded()) {
            return;
        }

        connectAttemptTime = SystemClock.elapsedRealtime();
        TwsLog.debug("CachedBluetoothDevice", "connect: mConnectAttempted = " +
                connectAttemptTime);
        connectProfiles(resetTimer);
    }

    /**
     * Rebuilds profiles from the new UUIDs and reconnects auto-connectable ones within 5000 ms of
     * the last attempt. Example: attempt at 10000 ms, UUIDs at 14000 gives 15000 > 14000, so it
     * reconnects; at 16000 it does not. Listeners are notified in both cases.
     */
    void onUuidChanged() {
        updateProfiles();

        device.getUuids();
        // Reconnect only within five seconds of the last connect attempt
        if (connectAttemptTime + 5000L > SystemClock.elapsedRealtime()) {
            TwsLog.debug("CachedBluetoothDevice","onUuidChanged: triggering connectWithoutResettingTimer");
            connectProfiles(false);
        }

        notifyCallbacks();
    }

    void notifyStateChanged() {
        notifyCallbacks();
    }


    public void unregisterCallback(A2dpProfileListener callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Duplicate registrations are ignored, so a listener is called once per notification.
     */
    public void registerCallback(A2dpProfileListener callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Discovery is cancelled before bonding; returns whether the framework accepted the bond
     * request, not whether bonding finished.
     */
    boolean startBonding() {
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        if(!device.createBond()){
            return false;
        }



        return true;
    }

    /**
     * No-op when the name is unchanged; otherwise writes it as the device alias and notifies
     * listeners.
     */
    public void setName(String name) {
        if(this.name == null || !this.name.equals(name)) {
            this.name = name;
            BluetoothAliasUtils.setAlias(device, name);
            this.notifyCallbacks();
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getBondState() {
        return bondState;
    }
    /**
     * Only updates the cached value: no listener notification and no change to the profile list.
     */
    public void setBondState(int state) {
        TwsLog.debug("CachedBluetoothDevice", "setBondState mBondState:" +
                bondState + ", new bondstate:" + state);
        bondState = state;
    }

    /**
     * Sends a disconnect for each listed profile; failures are only logged and the state cache is
     * left as is.
     */
    public void disconnectAll(){
        for (EarphoneProfile profile : profiles) {
            disconnectProfile(profile);
        }
    }

    public void disconnectProfile(EarphoneProfile profile) {
        if (profile.disconnect( device)) {
            TwsLog.debug("CachedBluetoothDevice", "Command sent successfully:DISCONNECT " +  buildLogInfo(profile));
        } else {
            TwsLog.debug("CachedBluetoothDevice", "profile.disconnect false, profile = " +  buildLogInfo(profile));
        }
    }
    public void setTwsDevice(boolean twsDevice) {
        this.twsDevice = twsDevice;
    }
    public void setTwsPlusDevice(boolean twsPlusDevice) {
        this.twsPlusDevice = twsPlusDevice;
    }

    /**
     * Returns the first matching profile in list order, or null; the headset and HID getters below
     * follow the same rule.
     */
    public HighQualityAudioProfile getA2dpProfile() {
        for (EarphoneProfile profile : profiles) {
            if (profile instanceof HighQualityAudioProfile) {
                return (HighQualityAudioProfile) profile;
            }
        }
        return null;
    }

    public HeadsetProfile getHeadsetProfile() {
        for (EarphoneProfile profile : profiles) {
            if (profile instanceof HeadsetProfile) {
                return (HeadsetProfile) profile;
            }
        }
        return null;
    }

    public HidProfile getHidProfile() {
        for (EarphoneProfile profile : profiles) {
            if (profile instanceof HidProfile) {
                return (HidProfile) profile;
            }
        }
        return null;
    }


    /**
     * No notification; nothing shown clears the flag after a successful unpair.
     */
    void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * Listeners are notified only when the value actually changes.
     */
    void setPinned(boolean pinned) {
        if (this.pinned != pinned) {
            this.pinned = pinned;
            notifyCallbacks();
        }
    }

    public void setConnectRequested(boolean connectRequested) {
        this.connectRequested = connectRequested;
    }

}
