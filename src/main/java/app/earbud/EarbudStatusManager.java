package app.earbud;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import account.AccountHelper;

import bus.EventDispatcher;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.ConnectionStateNotification;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.bean.PingEarbudResultNotification;

import command.CommandCallback;

import app.util2.TwsLog;

import connection.LinkState;

import event.EventMessage;
import device.EventTarget;

import dispatch.ExecutionMode;

import earphone.Logger;
import earphone.EarphoneReporter;

import app.event.AttrEvent;
import app.event.StateEvent;
import app.event.StatusEvent;

import gaia.GaiaContext;

import java.util.concurrent.ConcurrentHashMap;

import listener.DeviceInformationListener;

import protocol.CommandFactory;
import protocol.CommandResponse;

import app.tws.server.BaseCommandServer;
import app.tws.server.InformationServer;

import tuple.KeyValue;

import app.util3.PrefsUtils;
import app.util3.VivoUtils;

/**
 * Holds the current earbud status and attributes, turns parsed responses into change events, and
 * tracks whether either side of the pair is reachable.
 */
public class EarbudStatusManager {
    private static final String TAG = "EarbudStatusManager";
    private Context context;
    private volatile EarbudStatus status;
    private volatile EarbudAttr attr;
    EarbudInfoFetcher infoFetcher;
    EarbudAttrStore attrStore;
    /**
     * Last connected value sent out. Notifications go only when this value flips.
     */
    private volatile boolean pingResult = false;
    /**
     * Connection state per address for both earbuds, so one side staying connected keeps the pair
     * shown as connected.
     */
    private ConcurrentHashMap<String, Boolean> peerConnectionStates = new ConcurrentHashMap<>();

    private final DeviceInformationListener infoListener = new DeviceInformationListener() {
        @Override
        public void onInformation(EventTarget info, Object update) {
            Logger.logParams(true, EarbudStatusManager.TAG, "DeviceInfo->onInfo", new KeyValue<>("info", info), new KeyValue<>("update", update));
            if (info == EventTarget.GAIA_VERSION) {
                // Cancel before scheduling so that repeated version events within 100 ms cause a
                // single fetch.
                GaiaContext.getTaskExecutor().cancel(fetchTask);
                GaiaContext.getTaskExecutor().schedule(fetchTask, 100L);
            }
        }

        @Override
        public void onInformationResult(EventTarget info, EventMessage error) {
            Logger.logParams(true, EarbudStatusManager.TAG, "DeviceInfo->onError", new KeyValue<>("info", info), new KeyValue<>("reason", error));
            if (info == EventTarget.GAIA_VERSION) {
                TwsLog.warn(EarbudStatusManager.TAG, "[DeviceInformationSubscriber->onError] Not possible to discover API version as fetching " + info + " resulted in error=" + error);
            }
        }

        @Override
        public ExecutionMode getThreadMode() {
            return ExecutionMode.BACKGROUND;
        }
    };
    public final String settingKey = "vivo_earbud_status";
    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            fetchEarbudStatus();
        }
    };

    public EarbudStatusManager(Context context) {
        this.context = context;
        this.status = new EarbudStatus();
        this.attr = new EarbudAttr();
        this.infoFetcher = new EarbudInfoFetcher(this);
        this.attrStore = new EarbudAttrStore(context);
    }

    private void setPingResult(boolean ping) {
        pingResult = ping;
    }

    /**
     * Battery is fetched first. Only its reply triggers the full info fetch in connectGaiaEarbud,
     * so a silent earbud gets just two requests.
     */
    private void fetchEarbudStatus() {
        Logger.log(true, TAG, "fetchEarbudStatus");
        infoFetcher.fetchBattery(new CommandCallback() {
            @Override
            public final void onResponse() {
                connectGaiaEarbud();
            }
        });
        infoFetcher.fetchCallNoiseReduction(null);
    }

    private boolean getPingResult() {
        return pingResult;
    }

    private void handleDeviceGaiaConnect() {
        Logger.log(true, TAG, "handleDeviceGaiaConnect");
        this.status.setInfoFromEarBud(true);
        notifyStatusChanged("is_from_earbud_changed", status);
    }

    private void handleGaiaConnect() {
        TwsLog.info(TAG, "handleGaiaConnect");
        notifyGaiaConnectStateChange(attr.getMac(), true);
    }

    private void handleGaiaConnectComplete() {
        handleDeviceGaiaConnect();
    }

    private void connectGaiaEarbud() {
        handleGaiaConnect();
        // The reply to the version request marks the status as coming from the earbud.
        infoFetcher.fetchVersion(new CommandCallback() {
            @Override
            public final void onResponse() {
                handleGaiaConnectComplete();
            }
        });
        infoFetcher.fetchEarState(null);
        infoFetcher.fetchPeerAddress(null);
        infoFetcher.fetchPlatform(null);
        infoFetcher.fetchSupportFeatures(null);
        infoFetcher.fetchSn(null);
        infoFetcher.sendPhoneSpatialAudioAbility(null, 319);
    }

    private void notifyGaiaConnectStateChange(String addr, boolean connected) {
        if (TextUtils.isEmpty(addr)) {
            TwsLog.error(TAG, "notifyGaiaConnectStateChange addr is inValid !");
            return;
        }
        if (!peerConnectionStates.containsKey(addr)) {
            peerConnectionStates.put(addr, connected);
        } else {
            peerConnectionStates.replace(addr, connected);
        }
        if (!TextUtils.isEmpty(attr.getPeer())) {
            // The pair counts as connected if the peer address is still marked connected.
            connected = connected || peerConnectionStates.getOrDefault(attr.getPeer(), false);
        }
        // Updates for an address other than the primary one are recorded in the map but do not
        // change the ping result.
        if (!TextUtils.isEmpty(attr.getMac()) && !TextUtils.equals(addr, attr.getMac())) {
            TwsLog.error(TAG, "notifyGaiaConnectStateChange not match !");
            return;
        }
        TwsLog.infoFormat(TAG, "notifyGaiaConnectStateChange address: %s, pingResult: %b, value: %b", VivoUtils.maskAddress(addr), Boolean.valueOf(getPingResult()), Boolean.valueOf(connected));
        if (getPingResult() != connected) {
            setPingResult(connected);
            if (!connected) {
                // On disconnect the status is reset before listeners are told.
                status.initDisconnected();
            }
            notifyPingResultChanged(connected, status.getAttr());
        }
    }

    private void notifyStatusChanged(String changeType, EarbudStatus status) {
        SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        EventDispatcher.dispatch(new StatusEvent().setStatusAndType(status, changeType));

        String address0 = status.getAttr() != null ? status.getAttr().getMac() : "";
        BaseCommandServer.sendNotification(InformationServer.class, "earbud_status_changed", address0, new EarbudStatusChangedNotification(changeType, status));
    }

    public void saveEarState(int state) {
        Logger.logParams(true, TAG, "saveEarState", new KeyValue<>("mEarbudStatus.setEarState(state)", this.status.getEarState()));
        Logger.logParams(true, TAG, "saveEarState", new KeyValue<>("state", state));
        if (state != this.status.getEarState()) {
            this.status.setEarState(state);
            notifyStatusChanged("ear_state_changed", status);
        }
        int currentEarStatus = 0;
        // A battery value of -1 on either side is treated as case state. In that state both low
        // bits must be set to report 2, otherwise any low bit reports 2. If no low bit qualifies,
        // bits 2..3 report 1, and 0 is reported otherwise.
        boolean isCaseState = this.status.getLeftBattery() == -1 || this.status.getRightBattery() == -1;
        if (isCaseState && (state & 3) == 3 || !isCaseState && (state & 3) != 0) {
            currentEarStatus = 2;
        } else if ((state & 12) != 0) {
            currentEarStatus = 1;
        }
        Logger.log(true, TAG, "saveEarState, currentEarStatus: " + currentEarStatus);
        // This writes the same key held in settingKey. handleReallyDisconnect resets it to 0.
        Settings.Global.putInt(context.getContentResolver(), "vivo_earbud_status", currentEarStatus);
    }

    void savePeerAddress(String addr) {
        Logger.logParams(true, TAG, "savePeerAddress", new KeyValue<>("addr", VivoUtils.maskAddress(addr)));
        if (!TextUtils.equals(addr, this.attr.getPeer())) {
            this.attrStore.setPeer(attr, addr);
            SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        }
    }

    void notifyGaiaConnectState(boolean connected) {
        notifyGaiaConnectStateChange(attr.getMac(), connected);
    }

    public void notifyPingResultChanged(boolean pingResult, EarbudAttr earbudAttr) {
        Logger.logParams(true, TAG, "notifyPingResultChanged", new KeyValue<>("state", Boolean.valueOf(pingResult)));
        EventDispatcher.dispatch(new AttrEvent(pingResult, earbudAttr));

        String address = earbudAttr != null ? earbudAttr.getMac() : "";
        BaseCommandServer.sendNotification(InformationServer.class, "ping_earbud_result", address, new PingEarbudResultNotification(pingResult, earbudAttr));
        if (pingResult) {
            VivoAdapterService adapterService = VivoAdapterService.getInstance();
            // Account info is pushed only on a transition to connected.
            if (adapterService != null) {
                adapterService.getCommandManager().setAccountInfo(AccountHelper.getInstance().getAccountInfo());
            }
            AccountHelper.getInstance().updateDevice(getMacDevice());
        }
    }

    void savePlatformInfo(String platform, String prj) {
        Logger.logParams(true, TAG, "savePlatformInfo", new KeyValue<>("platform", platform), new KeyValue<>("project", prj));
        if (!TextUtils.equals(platform, this.attr.getPlatform()) || !TextUtils.equals(prj, this.attr.getProject())) {
            this.attrStore.setPlatform(attr, platform);
            this.attrStore.setProject(attr, prj);
            SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        }
    }

    void saveBatteryStatus(int left, int right, int box, int state) {
        Logger.logParams(true, TAG, "saveBatteryStatus", new KeyValue<>("left", left), new KeyValue<>("right", right), new KeyValue<>("box", box), new KeyValue<>("charging", state));
        if (left != this.status.getLeftBattery() || right != this.status.getRightBattery() || box != this.status.getBoxBattery() || state != this.status.getChargeState()) {
            this.status.setLeftBattery(left);
            this.status.setRightBattery(right);
            this.status.setBoxBattery(box);
            this.status.setChargeState(state);
            notifyStatusChanged("battery_changed", status);
        }
    }

    void saveVersionInfo(int leftSw, int rightSw, int model, int boxSw, int state) {
        Logger.logParams(true, TAG, "saveVersionInfo", new KeyValue<>("leftsoft", leftSw), new KeyValue<>("rightSoft", rightSw), new KeyValue<>("model", model), new KeyValue<>("boxSoft", boxSw), new KeyValue<>("state", state));
        if (model != this.attr.getModel() || leftSw != this.status.getLeftSw() || rightSw != this.status.getRightSw() || boxSw != this.status.getBoxsw() || state != this.status.getPrimary()) {
            this.attrStore.setModel(attr, model);
            this.status.setLeftSw(leftSw);
            this.status.setRightSw(rightSw);
            this.status.setBoxsw(boxSw);
            this.status.setPrimary(state);
            notifyStatusChanged("version_changed", status);
        }
    }

    void saveSn(String sn) {
        Logger.logParams(true, TAG, "saveSn", new KeyValue<>("sn", sn));
        if (!TextUtils.equals(sn, this.attr.getSn())) {
            this.attrStore.setSn(attr, sn);
            SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        }
    }

    void onRemoteBoxHardwareStatusResponse(String sn, int left, int right, int box) {
        Logger.log(true, TAG, "onRemoteBoxHardwareStatusResponse " + sn + " " + left + " " + right + " " + box);
        if (TextUtils.isEmpty(sn)) {
            Logger.log(true, TAG, "empty sn, not report");
            return;
        }
        PrefsUtils.saveDeviceSn(this.context, getMacDevice(), getPeerDevice(), sn);
        if (!EarbudModels.isTws1(this.attr.getModel()) && !EarbudModels.isTwsNeo(this.attr.getModel())) {
            EarphoneReporter.reportBoxHardware(this.context, SimpleEarInfoHelper.getSimpleEarInfo(this.context, this.attr.getMac()), this.status.getBoxsw(), left, right, box);
            EarphoneReporter.reportEarInfo(this.context, SimpleEarInfoHelper.getSimpleEarInfo(this.context, this.attr.getMac()));
        } else {
            EarphoneReporter.reportTwsBoxHardware(this.context, getMacDevice(), this.status.getBoxsw(), sn, left, right, box, this.attr.getModel());
            EarphoneReporter.reportTwsVersion(getMacDevice(), this.attr.getPeer(), this.context, sn, this.status.getLeftSw(), this.status.getRightSw(), this.attr.getModel());
        }
    }

    void saveSupportFeatures(String features) {
        Logger.logParams(true, TAG, "saveSupportFeatures", new KeyValue<>("features", features));
        if (!TextUtils.equals(features, this.status.getFeatures())) {
            this.status.setFeatures(features);
            notifyStatusChanged("features_state_changed", status);
        }
    }

    public void setAndSaveSupportCallNoiseReduction(boolean isSupport) {
        TwsLog.info(TAG, "setAndSaveSupport: " + isSupport);
        this.status.setSupportCallNoiseReduction(isSupport);
        NoiseReductionInfoHelper.setNoiseReductionSupported(this.context, attr.getMac(), isSupport);
    }

    public void uploadUsage(String str) {
        BluetoothDevice macDevice = getMacDevice();
        if (macDevice == null || TextUtils.isEmpty(macDevice.getAddress())) {
            TwsLog.warn(TAG, "uploadUsage failed: " + macDevice);
            return;
        }
        boolean hashMap = EarphoneReporter.reportUsage(SimpleEarInfoHelper.getSimpleEarInfo(this.context, macDevice.getAddress()), str);
        sendNoiseReductionCommand(hashMap);
    }

    public void sendNoiseReductionCommand(boolean enable) {
        // Sends code 0 when enable is true and 255 when it is false, matching the values
        // parseNoiseReduction reads as supported.
        CommandResponse response = CommandFactory.create(27, 548, new byte[]{(byte) (enable ? 0 : 255)});
        VivoAdapterService mAdapterService = VivoAdapterService.getInstance();
        if (mAdapterService != null) {
            mAdapterService.getCommandManager().getTransport().send(response);
        }
    }

    public BluetoothDevice getPeerDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(this.attr.getPeer())) {
            return adapter.getRemoteDevice(this.attr.getPeer());
        }
        return null;
    }

    public BluetoothDevice getMacDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(this.attr.getMac())) {
            return adapter.getRemoteDevice(this.attr.getMac());
        }
        return null;
    }

    public EarbudStatus getStatus() {
        return this.status;
    }

    public EarbudStatus getStatusForAddress(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        // The live status is returned only for the current earbud or its peer. Any other valid
        // address gets a fresh disconnected status built from stored attributes.
        if (this.attr != null && (TextUtils.equals(address, this.attr.getMac()) || TextUtils.equals(address, this.attr.getPeer()))) {
            return this.status;
        }
        EarbudStatus status = new EarbudStatus();
        status.initDisconnected();
        status.setAttr(EarbudAttrStore.loadAttr(this.context, address));
        return status;
    }

    public void handleReallyDisconnect(String address) {
        TwsLog.info(TAG, "handleReallyDisconnect");
        notifyGaiaConnectStateChange(address, false);
        Settings.Global.putInt(context.getContentResolver(), "vivo_earbud_status", 0);
    }

    public void unregisterListeners() {
        GaiaContext.getPublisher().unsubscribe(this.infoListener);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if (vivoAdapterService != null) {
            vivoAdapterService.getCommandManager().removeResponseFilter(infoFetcher);
        }
    }

    public void initStatusByConnected(String addr) {
        Logger.logMethod(true, TAG, "initStatusByConnected", "start monitor " + addr);
        // Switching to the peer of the current earbud keeps the live status values and only
        // reloads the attributes. Any other new address resets the status first.
        if (!TextUtils.equals(addr, this.attr.getMac())) {
            if (!TextUtils.equals(addr, this.attr.getPeer())) {
                this.status.initConnected();
            }
            this.attr = EarbudAttrStore.loadAttr(this.context, addr);
            this.status.setAttr(attr);
        }
    }

    public void notifyConnectionStateChanged(LinkState state, BluetoothDevice device) {
        Logger.logParams(true, TAG, "notifyConnectionStateChanged", new KeyValue<>("state", state));
        EventDispatcher.dispatch(new StateEvent(state));

        String address1 = device != null ? device.getAddress() : "";
        BaseCommandServer.sendNotification(InformationServer.class, "connection_state_changed", address1, new ConnectionStateNotification(state.getValue()));
    }

    /**
     * Must be paired with unregisterListeners, otherwise the fetcher stays attached to the command
     * manager.
     */
    public void registerListeners() {
        GaiaContext.getPublisher().subscribe(this.infoListener);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if (vivoAdapterService != null) {
            vivoAdapterService.getCommandManager().addResponseFilter(infoFetcher);
        }
    }
}
