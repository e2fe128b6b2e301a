/*
 * Answers the TwsControl binder interface for other processes by reading live earbud state from
 * the VivoAdapterService singleton (its earbud, connection, settings and role managers) and stored
 * per-address attributes from EarbudAttrStore. Remote callers register TwsNotifier callbacks and a
 * single WakeupListener. The @Subscribe methods, which receive events only between
 * registerEventBus and unregisterEventBus, push battery, wear-monitor, device-state and
 * voice-wakeup events out to those callbacks. Battery snapshots also go out as a broadcast Intent.
 * A TwsConfig delivered by ConfigEvent is matched by model and by name to decide whether isActive
 * accepts a device.
 */
package vivo.tws.stub;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.earbud.EarbudAttrStore;
import app.earbud.NoiseReductionInfoHelper;

import app.event.AttrEvent;
import app.event.ConfigEvent;
import app.event.Message2;
import app.event.SettingsEvent;
import app.event.StatusEvent;

import app.util2.TwsLog;

import app.util3.TwsDeviceUtil;
import app.util3.VersionUtils;
import app.util3.VivoBluetoothUtils;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.TwsConfig;

import connection.EarbudConnectionManager;

import org.greenrobot.eventbus.Subscribe;

import earphone.DeviceInfo;
import earphone.Logger;

import tws.ipc.TwsControl;
import tws.ipc.TwsNotifier;
import tws.ipc.WakeupListener;

import event.bus.EventBusUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VivoTwsStub extends TwsControl.TwsControlStub {

    /**
     * The one wakeup callback. registerCallback replaces it on every call and unregisterEventBus
     * clears it. onIvorEvent and the aov branch of onEarbudSettingsEvent read it. While it is
     * null, a TWS_SERVICE_READY event starts the wakeup service and sends the ready broadcast.
     */
    private WakeupListener wakeupListener;
    /**
     * These three constants are used together only in the TWS_SERVICE_READY branch of onIvorEvent.
     * The service name is the component that is started, and the ready action is broadcast with
     * delivery limited to wakeupPackage.
     */
    private final String readyAction = "com.android.vivo.tws.VivoAdapterService.READY";
    private final String wakeupPackage = "com.vivo.voicewakeup";
    private final String wakeupServiceName = "com.vivo.voicewakeup.services.BluetoothWakeupService";
    /**
     * Latest config from onEarbudConfigEvent. It stays null until the first such event, and while
     * it is null both isDeviceModelByConfig and isDeviceNameByConfig return false.
     */
    private TwsConfig twsConfig;

    /**
     * Asks the earbud manager for its device and returns null when the service singleton is not
     * running. setDeviceRole compares against this, while the battery and notifier paths use
     * getPrimaryDevice, which asks the connection manager instead.
     */
    private BluetoothDevice getConnectedDevice() {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            return instance.getEarbudManager().getMacDevice();
        }
        return null;
    }

    /**
     * Builds a BluetoothDevice for a MAC through the default adapter, or returns null when the
     * phone has no adapter. The framework throws IllegalArgumentException for a malformed address,
     * and the event handlers that call this only filter out empty strings first.
     */
    private BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (localBluetoothAdapter != null) {
            return localBluetoothAdapter.getRemoteDevice(mac);
        }
        return null;
    }

    /**
     * Returns the connection manager's current device, or null without the service, and logs it on
     * every call. Several methods call this more than once in a row, so each call reads the
     * current value again.
     */
    private BluetoothDevice getPrimaryDevice() {
        BluetoothDevice primaryDevice = null;
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            primaryDevice = instance.getConnectionManager().getConnectedDevice();
        }
        TwsLog.infoFormat("VivoTwsStub", "getPrimaryDevice: %s", primaryDevice);
        return primaryDevice;
    }

    /**
     * Every device counts as valid except one TwsDeviceUtil reports as a Gaia sport earphone. This
     * gate decides whether battery getters return real values or -1, and whether notifiers are
     * told anything.
     */
    private boolean isValidDevice(BluetoothDevice bluetoothDevice){
        return !TwsDeviceUtil.isGaiaSportEarphone(bluetoothDevice);
    }

    /**
     * Reads the stored model through compareDevices (its second argument is unused) and rounds it
     * down to a multiple of 4. It then returns the verdict of the first config bean with that
     * model, and false if no bean matches, the config is missing or the lookup throws
     * RemoteException.
     */
    private boolean isDeviceModelByConfig(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null){
            return false;
        }

        try{
            int modelByDevice = compareDevices(bluetoothDevice, null);
            int conversionModel;

            if (modelByDevice == -1){
                TwsLog.info("VivoTwsStub", "isDeviceModelByConfig modelByDevice == -1");
                return false;
            }else{
                // Integer division drops the remainder, so models 12, 13, 14 and 15 all become 12
                // and match a bean whose model is 12.
                conversionModel = (modelByDevice / 4) * 4;
                TwsLog.info("VivoTwsStub", "isDeviceNameByConfig , modelByDevice == " + modelByDevice + " , conversionModel == " + conversionModel);
            }

            if (twsConfig == null){
                return false;
            }

            if (twsConfig.getTwsConfig() == null){
                return false;
            }

            List<TwsConfig.TwsConfigBean> tempList = twsConfig.getTwsConfig();
            TwsConfig.TwsConfigBean configBean;
            // The first matching bean decides. Later beans with the same model are never examined,
            // and null beans are skipped.
            for (int i = 0; i < tempList.size(); i++) {
                configBean = tempList.get(i);

                if (configBean == null){
                    continue;
                }

                if (conversionModel == configBean.getModel()){
                    // A matching bean of device type 3 is accepted only when
                    // DeviceInfo.isFeiyuSupported() is true. Any other device type is accepted
                    // outright.
                    return configBean.getDeviceType() == 3 ? DeviceInfo.isFeiyuSupported() : true;
                }
            }

            return false;
        }catch (RemoteException e){
            TwsLog.errorWithThrowable("VivoTwsStub" ,"RemoteException" ,e);
            return false;
        }
    }

    /**
     * Matches the device's Bluetooth name against each bean name with TextUtils.equals, which
     * treats two nulls as equal. A device with no name therefore matches a bean with no name.
     * Returns false for a null device or a missing config.
     */
    private boolean isDeviceNameByConfig(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null){
            return false;
        }

        String deviceName = bluetoothDevice.getName();

        TwsLog.info("VivoTwsStub", "isDeviceNameByConfig , deviceName == " + deviceName);

        if (twsConfig == null){
            return false;
        }

        if (twsConfig.getTwsConfig() == null){
            return false;
        }

        List<TwsConfig.TwsConfigBean> tempList = twsConfig.getTwsConfig();
        TwsConfig.TwsConfigBean configBean;
        for (int i = 0; i < tempList.size(); i++) {
            configBean = tempList.get(i);

            if (configBean == null){
                continue;
            }

            if (TextUtils.equals(deviceName, configBean.getName())){
                return true;
            }

            // Prefix rule, applied only when DeviceInfo.isFeiyuSupported() is true. A name such as
            // "FY_PocketV_01" matches a bean whose name is exactly "FY_PocketV_". Other beans
            // still need an exact match.
            if (DeviceInfo.isFeiyuSupported()){
                if (deviceName != null && deviceName.startsWith("FY_PocketV_")){
                    if (configBean != null && TextUtils.equals("FY_PocketV_", configBean.getName())){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Used by registerNotifier to drop every entry of the calling process at once.
     */
    private static boolean matchesPid(int pid, TwsNotifierEntry twsNotifierEntry) {
        return twsNotifierEntry.pid == pid;
    }

    /**
     * Registered callbacks. The copy-on-write list lets event handlers loop over a snapshot while
     * binder threads add entries or death recipients remove them. Each registration appends a new
     * entry, so one process can hold several.
     */
    private CopyOnWriteArrayList<TwsNotifierEntry> notifiers = new CopyOnWriteArrayList<>();

    /**
     * Broadcasts the device and its left, right and box battery levels as extras, with no package
     * restriction. Nothing is sent when the service is not running. An exception from
     * sendBroadcast is logged and not rethrown, so callers continue to the notifier callbacks.
     */
    private void sendTwsBatteryChanged(BluetoothDevice device, int leftBattery, int rightBattery, int boxBattery) {
        TwsLog.info("VivoTwsStub", "sendTwsBatteryChanged " + device + ", leftBattery=" + leftBattery + ", rightBattery=" + rightBattery);
        Service context = VivoAdapterService.getInstance();
        if (context != null) {
            final Intent intent = new Intent("com.vivo.action.TWS_BATTERY_LEVEL_CHANGED");
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra("left_battery", leftBattery);

            intent.putExtra("right_battery", rightBattery);
            intent.putExtra("box_battery", boxBattery);
            try {
                context.sendBroadcast(intent);
                TwsLog.info("VivoTwsStub", "sendTwsBatteryChanged success !");
            } catch (Exception localException) {
                TwsLog.errorWithThrowable("VivoTwsStub", "send com.vivo.action.TWS_BATTERY_LEVEL_CHANGED failed", localException);
            }
        }
    }

    /**
     * Returns the peer MAC that EarbudAttrStore holds for the device's address, or an empty string
     * when the service is not running. getDeviceRssi and getDeviceIndex compare against this
     * result so that a request naming either earbud of the pair is accepted.
     */
    @Override
    public String getDeviceName(BluetoothDevice device) throws RemoteException {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        String deviceName = "";

        if (instance != null) {
            deviceName = EarbudAttrStore.getPeerMac(instance.getApplicationContext(), device.getAddress());
        }
        return deviceName;
    }

    @Override
    public void setChannelMode(int channelMode) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setAudioEffect NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Stores the value as a decimal string under the key "set_aov_mode" for the connected device's
     * MAC through the settings manager. It does nothing when there is no service or no connected
     * device. setPairingMode forwards here as well.
     */
    @Override
    public void setEqualizer(int equalizer) throws RemoteException {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            EarbudConnectionManager connectionManager = instance.getConnectionManager();
            BluetoothDevice bluetoothDevice = connectionManager.getConnectedDevice();

            if (bluetoothDevice == null){
                return;
            }

            String deviceMac = bluetoothDevice.getAddress();

            instance.getSettingsManager().setParams(deviceMac, "set_aov_mode", String.valueOf(equalizer));
        }
    }

    @Override
    public void setLowLatencyEnabled(boolean enableLowLatency) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: startCheckNewVersion NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    @Override
    public int getLeftBattery2() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getLeftDoubleClickFunc NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public int getRightBattery2() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getVolumeAdjustConf NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    /**
     * True only when both earbud batteries read above zero. For example, left 80 and right 0 gives
     * false, and the result is false when the service is missing.
     */
    @Override
    public boolean isCharging() throws RemoteException {
        boolean isDeviceCharging = false;

        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            EarbudStatus status = instance.getEarbudManager().getStatus();
            int leftBattery = status.getLeftBattery();
            int rightBattery = status.getRightBattery();

            if (leftBattery > 0 && rightBattery > 0){
                isDeviceCharging = true;
            }else {
                isDeviceCharging = false;
            }

        }

        return isDeviceCharging;
    }

    /**
     * Returns the left earbud software version from the status, or -100 when the service is not
     * running.
     */
    @Override
    public int getVersion() throws RemoteException {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            return instance.getEarbudManager().getStatus().getLeftSw();
        }
        return -100;
    }

    /**
     * Answers from TwsDeviceUtil-style UUID or name matching alone. No connection state is
     * consulted.
     */
    @Override
    public boolean isConnected(BluetoothDevice bluetoothDevice) throws RemoteException {
        return VivoBluetoothUtils.isTwsDeviceByUuidOrName(bluetoothDevice);
    }

    @Override
    public void setNoiseMode(int noiseModel) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setVolumeAdjust NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Returns the right earbud battery from the shared status, but only when the primary device
     * passes isValidDevice. Otherwise, or without the service, it returns -1.
     */
    @Override
    public int getNoiseMode() throws RemoteException {
        int rightBattery = -1;

        BluetoothDevice primaryDevice = getPrimaryDevice();
        boolean isValid = isValidDevice(primaryDevice);

        if (isValid) {
            VivoAdapterService instance = VivoAdapterService.getInstance();

            if (instance != null){
                rightBattery = instance.getEarbudManager().getStatus().getRightBattery();
            }
        }

        TwsLog.infoFormat("VivoTwsStub", "getRightEarBudBattery rightBattery: %d", rightBattery);

        return rightBattery;
    }

    @Override
    public int getDeviceType(BluetoothDevice bluetoothDevice) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getBleBatteryLevel NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    /**
     * A null notifier unregisters every entry of the calling pid. A non-null one is appended, tied
     * to its binder's death, and sent the current battery state at once. Any exception, including
     * a failing callback, is logged here and not returned to the caller.
     */
    @Override
    public void registerNotifier(TwsNotifier notifier) throws RemoteException {
        // The pid is read first because Binder.getCallingPid reports the remote caller only on the
        // incoming binder thread. The removal lambda and the death recipient both need the
        // captured value.
        int pid = Binder.getCallingPid();
        try {
            if (notifier == null) {
                notifiers.removeIf(twsNotifierEntry -> matchesPid(pid, twsNotifierEntry));
                TwsLog.debug("VivoTwsStub", "setTwsNotifier listener is null");
                return;
            } else {
                final TwsNotifierEntry entry = new TwsNotifierEntry(notifier, pid);
                notifiers.add(entry);
                Logger.logDebug(true, "VivoTwsStub", "setTwsNotifier", "pid=" + pid + ", listener=" + notifier + ", size=" + notifiers.size());

                android.os.IBinder iBinder = notifier.asBinder();
                if (iBinder != null) {
                    // When the caller's process dies, this recipient unlinks itself and removes
                    // exactly this entry. Other entries from the same pid have their own
                    // recipients.
                    iBinder.linkToDeath(new android.os.IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            iBinder.unlinkToDeath(this, 0);
                            Logger.logDebug(true, "VivoTwsStub", "setTwsNotifier", "binderDied remove " + entry + ", " + notifiers.remove(entry));
                            Logger.logDebug(true, "VivoTwsStub", "setTwsNotifier", "binderDied pid=" + pid + ", size=" + notifiers.size());
                        }
                    }, 0);
                }

                // Initial snapshot, so a new notifier need not wait for the next battery_changed
                // event. Without the service no snapshot is sent.
                VivoAdapterService instance = VivoAdapterService.getInstance();
                if (instance != null) {
                    boolean isValid = isValidDevice(getPrimaryDevice());

                    if (isValid) {
                        EarbudStatus status = instance.getEarbudManager().getStatus();

                        TwsLog.infoFormat("VivoTwsStub", "setTwsNotifier onBatteryLevelChange leftBattery: %d, rightBattery: %d, boxBattery: %d, chargeState: %d"
                                , status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery(), status.getChargeState());

                        // The broadcast and both callbacks go only to this new notifier, not to
                        // earlier ones. getPrimaryDevice is read again for each call.
                        sendTwsBatteryChanged(getPrimaryDevice(), status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery());
                        notifier.onParamsChanged(status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery(), status.getChargeState());
                        notifier.onDeviceParamsChanged(getPrimaryDevice(), status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery(), status.getChargeState());
                    } else {
                        // When the primary device fails isValidDevice, every field is reported as
                        // -1, the same value the battery getters return in that case.
                        notifier.onParamsChanged(-1, -1, -1, -1);
                        notifier.onDeviceParamsChanged(getPrimaryDevice(), -1, -1, -1, -1);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable(true, "VivoTwsStub", "setTwsNotifier", "setTwsNotifier failed", e);
        }
    }

    @Override
    public void setGameMode(int gameModel) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: sendUpdateStep NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Logs the value and hands it to setEqualizer, so it ends up stored under "set_aov_mode" for
     * the connected device.
     */
    @Override
    public void setPairingMode(int eqMode) throws RemoteException {
        Logger.logDebug(true, "VivoTwsStub", "setAovConfig", "aovConfig == " + eqMode);

        setEqualizer(eqMode);
    }

    @Override
    public void setSoundMode(int soundModel) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setMic NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    @Override
    public int getEarMode() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getAovConfig NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public int getStatus() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getUpgradeStateFromPref NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public int getWearState() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getRightLongPressFunc NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public void setBassLevel(int levelPercent) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setLongPressLeft NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    @Override
    public int getVolumeLevel() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getLeftLongPressFunc NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public int getSwitchState() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getMicConf NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public void setWearDetection(int eq) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setAutoPlay NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    @Override
    public void setTouchAction(int touchAction) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setEarMonitor NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Logs the device and returns TwsDeviceUtil.isTwsDevice for it.
     */
    @Override
    public boolean isPaired(BluetoothDevice bluetoothDevice) throws RemoteException {

        TwsLog.infoFormat("VivoTwsStub", "isVivoTwsDevice: %s", bluetoothDevice);

        return TwsDeviceUtil.isTwsDevice(bluetoothDevice);
    }

    @Override
    public boolean isPrimary(BluetoothDevice bluetoothDevice) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: isTwsDevice NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return false;
    }

    @Override
    public void setMode(int longPressRight) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setLongPressRight NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    @Override
    public int getProductId() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getAudioEffect NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    // Returns the stored model of the device or of its peer, -1 if none is known
    @Override
    public int compareDevices(BluetoothDevice d1, BluetoothDevice d2) throws RemoteException {

        // The second device argument is never read. A null first device throws
        // NullPointerException at getAddress once the service exists.
        int deviceModel = -1;

        Service context = VivoAdapterService.getInstance();

        if (context != null) {
            // Both the device's own attr and its stored peer's attr are loaded before choosing.
            // The device's own model wins. For example, with no own attr and a peer attr of model
            // 5, the result is 5.
            EarbudAttr earAttr = EarbudAttrStore.loadAttr(context.getApplicationContext(), d1.getAddress());

            String leftMac = EarbudAttrStore.getPeerMac(context.getApplicationContext(), d1.getAddress());
            EarbudAttr rightAttr = EarbudAttrStore.loadAttr(context.getApplicationContext(), leftMac);

            if (earAttr != null) {
                deviceModel = earAttr.getModel();
            } else if (rightAttr != null) {
                deviceModel = rightAttr.getModel();
            }
        }

        return deviceModel;
    }

    @Override
    public int getConnectionState() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getWearMonitorConf NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public int getHardwareVersion() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "Error getLeftEarBudHardwareVersion no implement");
        return 0;
    }

    /**
     * A device recognised by VivoBluetoothUtils.isTwsEarphone is accepted at once. Otherwise it is
     * accepted if either the config model check or the config name check matches. The name check
     * runs only when the model check fails.
     */
    @Override
    public boolean isActive(BluetoothDevice bluetoothDevice) throws RemoteException {
        Logger.logDebug(true, "VivoTwsStub", "shouldGoTws", "device: " + bluetoothDevice);

        boolean isTwsEarphone = VivoBluetoothUtils.isTwsEarphone(bluetoothDevice);

        if (isTwsEarphone) {
            return true;
        }

        if (!isDeviceModelByConfig(bluetoothDevice) && !isDeviceNameByConfig(bluetoothDevice)){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void setLatency(int startByDoubleClick) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setDoubleClickStart NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    public void registerEventBus() {
        EventBusUtils.registerIfNeeded(this);
    }

    /**
     * Clearing wakeupListener here means a later TWS_SERVICE_READY event starts the wakeup service
     * and broadcasts readiness again.
     */
    public void unregisterEventBus() {
        EventBusUtils.unregisterIfNeeded(this);
        wakeupListener = null;
    }

    /**
     * Uses the smaller of the two earbud software versions. For example, left 260 and right 258
     * gives 258, which VersionUtils formats. When that minimum is exactly 65535 the result is an
     * empty string, and it is also empty without the service.
     */
    @Override
    public String getFirmwareVersion() throws RemoteException {
        String version = "";

        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            EarbudStatus status = instance.getEarbudManager().getStatus();
            int leftSw = status.getLeftSw();
            int rightSw = status.getRightSw();
            int mSw = Math.min(leftSw, rightSw);
            Logger.logError(true, "VivoTwsStub", "getEarBudSoftwareVersion: version = " + mSw);
            version = mSw == 65535 ? "" : VersionUtils.getVersionString(mSw);
        }

        return version;
    }

    /**
     * Returns the left earbud battery under the same rule as getNoiseMode. The primary device must
     * pass isValidDevice, and the result is -1 otherwise or without the service.
     */
    @Override
    public int getMicLevel() throws RemoteException {
        int leftBattery = -1;

        BluetoothDevice primaryDevice = getPrimaryDevice();
        boolean isValid = isValidDevice(primaryDevice);

        if (isValid) {
            VivoAdapterService instance = VivoAdapterService.getInstance();
            if (instance != null) {
                EarbudStatus status = instance.getEarbudManager().getStatus();
                leftBattery = status.getLeftBattery();
            }
        }

        TwsLog.infoFormat("VivoTwsStub", "getLeftEarBudBattery leftBattery: %d", leftBattery);

        return leftBattery;
    }

    @Override
    public boolean isEnabled() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: isUpgrading NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return false;
    }

    /**
     * Returns the ear state from the shared status, or 0 when the service is not running.
     */
    @Override
    public int getCodec() throws RemoteException {
        int earState = 0;
        VivoAdapterService instance = VivoAdapterService.getInstance();

        if (instance != null) {
            earState = instance.getEarbudManager().getStatus().getEarState();
        }

        TwsLog.infoFormat("VivoTwsStub", "getCurrentEarStatus earStatus: %d", earState);

        return earState;
    }

    /**
     * Calls init() on the shared EarbudStatus. Every getter here reads that same object, so they
     * report the initialised values until the earbuds send new status.
     */
    @Override
    public void resetSettings() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "calling pid=" + Binder.getCallingPid());
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            instance.getEarbudManager().getStatus().init();
        }
    }

    /**
     * The role is applied only when the given device equals the earbud manager's device, which
     * BluetoothDevice.equals compares by address. Requests for any other device or a null device
     * are dropped silently.
     */
    @Override
    public void setDeviceRole(int role, BluetoothDevice bluetoothDevice) throws RemoteException {
        if (bluetoothDevice != null && bluetoothDevice.equals(getConnectedDevice())) {
            VivoAdapterService instance = VivoAdapterService.getInstance();
            if (instance != null) {
                instance.getRoleManager().setRole(role);
            }
        }
    }


    /**
     * Returns the right battery only for a device that is the primary device or its stored peer.
     * For example, with primary AA and stored peer BB, a request for BB matches through
     * getDeviceName. Any other device, a null device, an invalid primary or a missing service
     * gives -1.
     */
    @Override
    public int getDeviceRssi(BluetoothDevice device) throws RemoteException {
        int rightBattery = -1;

        TwsLog.info("VivoTwsStub", "getRightTwsEarBudBatteryByDevice , device == " + device + " , getPrimaryDevice == " + getPrimaryDevice());

        if (device != null && getPrimaryDevice() != null){
            if (TextUtils.equals(device.getAddress(), getPrimaryDevice().getAddress()) || TextUtils.equals(device.getAddress(), getDeviceName(getPrimaryDevice()))){
                BluetoothDevice primaryDevice = getPrimaryDevice();
                boolean isValid = isValidDevice(primaryDevice);

                if (isValid) {
                    VivoAdapterService instance = VivoAdapterService.getInstance();
                    if (instance != null) {
                        EarbudStatus status = instance.getEarbudManager().getStatus();
                        rightBattery = status.getRightBattery();
                    }
                }

                TwsLog.infoFormat("VivoTwsStub", "getRightTwsEarBudBatteryByDevice rightBattery: %d", rightBattery);

            }
        }
        return rightBattery;
    }

    /**
     * Same matching as getDeviceRssi: the device must be the primary device or its stored peer.
     * The result is the left battery, or -1 otherwise.
     */
    @Override
    public int getDeviceIndex(BluetoothDevice device) throws RemoteException {
        int leftBattery = -1;

        TwsLog.info("VivoTwsStub", "getLeftTwsEarBudBatteryByDevice , device == " + device + " , getPrimaryDevice == " + getPrimaryDevice());

        if (device != null && getPrimaryDevice() != null){
            if (TextUtils.equals(device.getAddress(), getPrimaryDevice().getAddress()) || TextUtils.equals(device.getAddress(), getDeviceName(getPrimaryDevice()))){
                BluetoothDevice primaryDevice = getPrimaryDevice();
                boolean isValid = isValidDevice(primaryDevice);

                if (isValid) {
                    VivoAdapterService instance = VivoAdapterService.getInstance();
                    if (instance != null) {
                        EarbudStatus status = instance.getEarbudManager().getStatus();
                        leftBattery = status.getLeftBattery();
                    }
                }

                TwsLog.infoFormat("VivoTwsStub", "getLeftTwsEarBudBatteryByDevice leftBattery: %d", leftBattery);

            }
        }

        return leftBattery;
    }

    /**
     * Returns the charging case (box) battery from the shared status when the primary device
     * passes isValidDevice, and -1 otherwise or without the service.
     */
    @Override
    public int getChargeLevel() throws RemoteException {
        int boxBattery = -1;

        BluetoothDevice primaryDevice = getPrimaryDevice();
        boolean isValid = isValidDevice(primaryDevice);

        if (isValid){
            VivoAdapterService instance = VivoAdapterService.getInstance();
            if (instance != null) {
                EarbudStatus status = instance.getEarbudManager().getStatus();
                boxBattery = status.getBoxBattery();
            }
        }

        TwsLog.infoFormat("VivoTwsStub", "getBoxBattery boxBattery: %d", boxBattery);

        return boxBattery;
    }

    @Override
    public int getEqPreset() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getNoiseModel NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public void setFindMyMode(int mode) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setDoubleClickStartLeft NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    @Override
    public int getCaseBattery() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getRightEarBudHardwareVersion NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public void setDeviceName(String deviceName) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: disConnected NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Follows service, then connection manager, then the device filter's active device, returning
     * false at the first null. The answer is isAutoConnect's noise-reduction value for that active
     * device.
     */
    @Override
    public boolean isWearing() throws RemoteException {
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance == null) {
            TwsLog.info("VivoTwsStub", "isSupportCallNoiseReductionSpecial: service is null");
            return false;
        }
        final EarbudConnectionManager connectionManager = instance.getConnectionManager();
        if (connectionManager == null) {
            TwsLog.info("VivoTwsStub", "isSupportCallNoiseReductionSpecial: manager is null");
            return false;
        }
        final BluetoothDevice bluetoothDevice = connectionManager.getDeviceFilter().getActiveDevice();
        if (bluetoothDevice == null) {
            TwsLog.info("VivoTwsStub", "isSupportCallNoiseReductionSpecial: bluetoothDevice is null");
            return false;
        }
        return isAutoConnect(bluetoothDevice);
    }

    @Override
    public int getVolumeMax() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: checkStateForEarbudsUpgrade NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public void setVoiceAssistant(int voiceAssistantState) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setAncState NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Replaces twsConfig only for a non-null event. An event whose config is null still overwrites
     * the field and makes both config checks return false.
     */
    @Subscribe
    public void onEarbudConfigEvent(ConfigEvent event) {
        if (event != null) {
            TwsLog.info("VivoTwsStub", "onEarbudConfigEvent event");
            twsConfig = event.getConfig();
        }
    }

    /**
     * Handles two setting types and ignores the rest. "aov_changed" forwards the aov config to
     * wakeupListener, and any exception there is logged so nothing reaches the event bus. A null
     * settings object skips both branches.
     */
    @Subscribe
    public void onEarbudSettingsEvent(SettingsEvent event) {
        EarbudSettings settings = event.getSettings();
        if (settings != null) {
            if ("aov_changed".equals(event.getType())) {
                try {
                    TwsLog.debug("VivoTwsStub", "onEarbudSettingsEvent, onAOVResponse: " + settings.getAovConfig());

                    wakeupListener.onAovConfig(settings.getAovConfig());
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("VivoTwsStub", "onEarbudSettingsEvent: ", e);
                }
            } else if ("monitor_changed".equals(event.getType())) { // 监听入耳检测方法
                // The event's MAC is turned into a device, and empty or unresolvable MACs stop
                // here. Valid devices then send the wear-monitor switch value to every notifier.
                EarbudAttr attr = settings.getAttr();

                if (attr == null) {
                    TwsLog.debug("VivoTwsStub", "onEarbudSettingsEvent attr is null ");
                    return;
                }

                String bluetoothDeviceMac = attr.getMac();

                if (TextUtils.isEmpty(bluetoothDeviceMac)) {
                    TwsLog.debug("VivoTwsStub", "onEarbudSettingsEvent mac is invalid ");
                    return;
                }

                BluetoothDevice bluetoothDevice = getRemoteDevice(bluetoothDeviceMac);

                if (bluetoothDevice == null) {
                    TwsLog.debug("VivoTwsStub", "onEarbudSettingsEvent device is null ");
                    return;
                }

                boolean paramsChanged = isValidDevice(bluetoothDevice);

                if (paramsChanged) {
                    try {
                        // One try covers the whole loop, so an exception from one notifier stops
                        // delivery to the notifiers after it.
                        for (TwsNotifierEntry vivoTwsNotifierBean : notifiers) {
                            TwsLog.infoFormat("VivoTwsStub", "onGaiaPingEvent onRemoteWearMonitorChange WearMonitor:", settings.getWearMonitorSwitch());
                            vivoTwsNotifierBean.notifier.onStateChanged(settings.getWearMonitorSwitch());
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("VivoTwsStub", "onEarbudSettingsEvent", e);
                    }
                }
            }
        }
    }


    /**
     * Acts only on "battery_changed" events whose status and attr are present. Validity is checked
     * on the primary device, not on the attr in the event. The broadcast goes out even when no
     * notifier is registered.
     */
    @Subscribe
    public void onEarbudStatusEvent(StatusEvent event) {
        EarbudStatus status = event.getStatus();

        TwsLog.infoFormat("VivoTwsStub", "onEarbudStatusEvent type: %s, mVivoTwsNotifierList.size(): %d", event.getType(), notifiers.size());

        if (status != null && status.getAttr() != null) {
            if ("battery_changed".equals(event.getType())) {
                boolean paramsChanged = isValidDevice(getPrimaryDevice());
                if (paramsChanged) {
                    sendTwsBatteryChanged(getPrimaryDevice(), status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery());

                    if (!notifiers.isEmpty()) {
                        try {
                            // Each notifier receives both callbacks with the same four values. A
                            // failure on one notifier ends the loop for the rest.
                            for (TwsNotifierEntry vivoTwsNotifierBean : notifiers) {
                                TwsLog.infoFormat("VivoTwsStub","onEarbudStatusEvent onBatteryLevelChange leftBattery: %d, rightBattery: %d, boxBattery: %d, chargeState: %d"
                                        , status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery(), status.getChargeState());

                                vivoTwsNotifierBean.notifier.onParamsChanged(status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery(), status.getChargeState());
                                vivoTwsNotifierBean.notifier.onDeviceParamsChanged(getPrimaryDevice(), status.getLeftBattery(), status.getRightBattery(), status.getBoxBattery(), status.getChargeState());
                            }
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable("VivoTwsStub", "onEarbudStatusEvent: ", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the attr's MAC to a device, skipping null attrs, empty MACs and unresolvable
     * devices. For a valid device it tells every notifier the device and event.isEnabled() through
     * onDeviceStateChanged. No broadcast is sent.
     */
    @Subscribe
    public void onGaiaPingEvent(AttrEvent event) {
        EarbudAttr attr = event.getAttr();

        if (attr == null) {
            TwsLog.debug("VivoTwsStub", "onGaiaPingEvent attr is null ");
            return;
        }

        String bluetoothDeviceMac = attr.getMac();

        if (TextUtils.isEmpty(bluetoothDeviceMac)) {
            TwsLog.debug("VivoTwsStub", "onGaiaPingEvent mac is invalid ");
            return;
        }

        BluetoothDevice bluetoothDevice = getRemoteDevice(bluetoothDeviceMac);

        if (bluetoothDevice == null) {
            TwsLog.debug("VivoTwsStub", "onGaiaPingEvent device is null ");
            return;
        }

        boolean paramsChanged = isValidDevice(bluetoothDevice);

        if (paramsChanged && !notifiers.isEmpty()) {
            try {
                for (TwsNotifierEntry vivoTwsNotifierBean : notifiers) {
                    TwsLog.infoFormat("VivoTwsStub", "onGaiaPingEvent onRemoteDeviceStatusChange isConnected: %b", event.isEnabled());
                    vivoTwsNotifierBean.notifier.onDeviceStateChanged(bluetoothDevice, event.isEnabled());
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable("VivoTwsStub", "onGaiaPingEvent: ", e);
            }
        }
    }

    /**
     * Routes voice-wakeup messages by state. Detection is forwarded only when a payload is
     * present, and always as true with its start and end. Data bytes and state codes go straight
     * to the listener. States not listed here are ignored.
     */
    @Subscribe
    public void onIvorEvent(Message2 msg2) {
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        switch (msg2.getState()) {
            case ON_DETECTED:
                if (wakeupListener != null) {
                    if (msg2.getPayload() != null) {
                        try {
                            wakeupListener.onDetected(true, msg2.getPayload().getStart(), msg2.getPayload().getEnd());
                        } catch (RemoteException e) {
                            TwsLog.errorWithThrowable("VivoTwsStub", "onDetected", e);
                        }
                    }
                }
                break;
            case ON_DATA_RECEIVED:
                if (wakeupListener != null) {
                    try {
                        wakeupListener.onDataReceived(msg2.getBytes());
                    } catch (RemoteException e) {
                        TwsLog.errorWithThrowable("VivoTwsStub", "onDataReceived", e);
                    }
                }
                break;
            case STATE_CHANGED:
                if (wakeupListener != null) {
                    try {
                        TwsLog.verbose("VivoTwsStub", "onStateChanged " + msg2.getCode());
                        // Every exception from this callback is dropped without logging, unlike
                        // the RemoteException logging in the two cases above.
                        wakeupListener.onStateChanged(msg2.getCode());
                    } catch (Exception e) {
                    }
                }
                break;
            case TWS_SERVICE_READY:
                // Runs only while no wakeup listener is registered. Once registerCallback sets
                // one, later ready events do nothing until the listener is cleared.
                if (wakeupListener == null && vivoAdapterService != null) {
                    // Start the voice wakeup service, then tell its package that the TWS service is ready
                    ComponentName componentName = new ComponentName(wakeupPackage, wakeupServiceName);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    try {
                        vivoAdapterService.startService(intent);
                    } catch (Exception e) {
                        TwsLog.verbose("VivoTwsStub", "notifyTwsServiceReadyIfNeed: com.vivo.voicewakeup.services.BluetoothWakeupService not found");
                    }
                    // The ready broadcast is sent even when startService failed. It is not wrapped
                    // in a try, so an exception from it propagates out of this handler.
                    final Intent readyIntent = new Intent(readyAction);
                    readyIntent.setPackage(wakeupPackage);
                    vivoAdapterService.sendBroadcast(readyIntent);
                }
                break;
        }
    }

    @Override
    public boolean isLowBattery() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: isCharging NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return false;
    }

    @Override
    public int getPlaybackState() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getRightDoubleClickFunc NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public void setMicMode(int voiceModel) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setDoubleClickStartRight NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Returns the status's info-from-earbud flag when the device address equals the attr's MAC or
     * its peer. Both branches read the same flag. Returns false for a missing service, status,
     * device or attr, or for any other address.
     */
    @Override
    public boolean isDeviceBonded(BluetoothDevice bluetoothDevice) throws RemoteException {
        boolean infofromEarBud = false;

        VivoAdapterService instance = VivoAdapterService.getInstance();

        if (instance != null) {
            EarbudStatus status = instance.getEarbudManager().getStatus();
            if (status == null || bluetoothDevice == null) {
                TwsLog.warn("VivoTwsStub", "WARNING: isGetInfoFromEarBud NEED device=" + bluetoothDevice);
                return false;
            }

            EarbudAttr attr = status.getAttr();
            if (attr == null) {
                TwsLog.warn("VivoTwsStub", "isGetInfoFromEarBud attr is null, maybe no device connected");
                return false;
            }
            String leftDeviceMac = attr.getMac();
            String rightDeviceMac = attr.getPeer();
            if (TextUtils.equals(bluetoothDevice.getAddress(), leftDeviceMac)) {
                infofromEarBud = status.getInfoFromEarBud();
            } else if (TextUtils.equals(bluetoothDevice.getAddress(), rightDeviceMac)) {
                infofromEarBud = status.getInfoFromEarBud();
            }
        }
        TwsLog.infoFormat("VivoTwsStub", "isGetInfoFromEarBud: %b", infofromEarBud);
        return infofromEarBud;
    }

    @Override
    public void setDualConfig (int channelModel, int autoXt1, int autoXt2) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: sendUpdateStepV2 NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Replaces the single listener. Passing null clears it, which stops wakeup callbacks and lets
     * TWS_SERVICE_READY start the wakeup service again.
     */
    @Override
    public void registerCallback(WakeupListener listener) throws RemoteException {
        Logger.logDebug(true, "VivoTwsStub", "setTwsWakeupListener", "listener == " + listener);

        wakeupListener = listener;
    }

    @Override
    public int getSensorState() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getANCConf NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    /**
     * Returns the right earbud software version from the status, or 0 when the service is not
     * running.
     */
    @Override
    public int getNotificationMode() throws RemoteException {
        int currentSw = 0;
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            EarbudStatus status = instance.getEarbudManager().getStatus();
            currentSw = status.getRightSw();
        }
        return currentSw;
    }

    @Override
    public int getSignalStrength() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getAutoPlayConf NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    /**
     * A stored noise-reduction value for this exact address takes priority. Without one, the value
     * comes from the shared connected status, whichever device that status describes. Returns
     * false for a null device or a missing service.
     */
    @Override
    public boolean isAutoConnect(BluetoothDevice bluetoothDevice) throws RemoteException {
        if (bluetoothDevice == null) {
            TwsLog.info("VivoTwsStub", "device is null");
            return false;
        }
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            final boolean hasNoiseReductionInfo = NoiseReductionInfoHelper
                    .hasNoiseReductionInfo(instance.getApplicationContext(),
                            bluetoothDevice.getAddress());
            boolean value;
            if (hasNoiseReductionInfo) {
                // 从SharedPreference中获取
                value = NoiseReductionInfoHelper.getNoiseReductionEnabled(
                        instance.getApplicationContext(), bluetoothDevice.getAddress());
                TwsLog.info("VivoTwsStub", "get Noise Reduction from SP: " + value);
            } else {
                // 从状态中获取
                value = instance.getEarbudManager().getStatus().isSupportCallNoiseReduction();
                TwsLog.info("VivoTwsStub", "get Noise Reduction from App response: " + value);
            }
            return value;
        } else {
            TwsLog.info("VivoTwsStub", "VivoAdapterService is null");
            return false;
        }
    }

    @Override
    public void disconnect() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: startQueryFeature NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    @Override
    public int getRegion() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: getRssi NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return 0;
    }

    @Override
    public boolean isMuted() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: hasNewVersion NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return false;
    }

    @Override
    public void setPasscode(String passcode) throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: setRemoteDeviceName NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
    }

    /**
     * Returns the left earbud software version, like getVersion, but falls back to 0 rather than
     * -100 when the service is not running.
     */
    @Override
    public int getTemperature() throws RemoteException {
        int leftSw = 0;
        VivoAdapterService instance = VivoAdapterService.getInstance();
        if (instance != null) {
            EarbudStatus status = instance.getEarbudManager().getStatus();
            leftSw = status.getLeftSw();
        }
        return leftSw;
    }

    @Override
    public boolean isCallActive() throws RemoteException {
        Logger.logError(true, "VivoTwsStub", "ERROR: isNewEarPhone NO IMPLEMENT, calling pid=" + Binder.getCallingPid());
        return false;
    }

    @Override
    public int getAncLevel() throws RemoteException {
        return 0;
    }

}
