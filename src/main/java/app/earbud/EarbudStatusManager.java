/*
 * Holds the state of the currently tracked earbud pair: an EarbudStatus for live values and an
 * EarbudAttr for stored identity. It turns changes in them into event-bus posts, server
 * notifications and saved records. It owns an EarbudInfoFetcher, which parses responses and calls
 * back into the save methods here; registerListeners adds that fetcher as a command filter and
 * subscribes to device-information events. A GAIA_VERSION event schedules a debounced battery
 * fetch. A parsed battery reply then starts the wider query set in connectGaiaEarbud, whose parsed
 * version reply flags the status as coming from the earbud. Connection state is recorded per
 * address, so the tracked main earbud can count as connected through its peer.
 */
package app.earbud;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.bluetooth.AccountManager;

import event.bus.EventBusUtils;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.ConnectionStateNotification;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.bean.PingEarbudResultNotification;

import command.CommandCallback;

import app.util2.TwsLog;

import state.ConnectionState2;

import event.EventMessage;
import event.EventTarget;

import app.dispatch.ThreadMode;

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

import common.Pair2;

import app.util3.PrefsUtils;
import app.util3.VivoUtils;

public class EarbudStatusManager {
    private static final String TAG = "EarbudStatusManager";
    private Context context;
    /**
     * The same object is kept for the manager's lifetime; initStatusByConnected resets its values
     * and points it at a new attr instead of replacing it.
     */
    private volatile EarbudStatus status;
    /**
     * Reassigned by initStatusByConnected when another device becomes the tracked one.
     */
    private volatile EarbudAttr attr;
    EarbudInfoFetcher infoFetcher;
    /**
     * Each setter used here takes attr as its first argument, and the store updates and saves the
     * value there.
     */
    EarbudAttrStore attrStore;
    /**
     * The last connection value that was announced; notifyGaiaConnectStateChange notifies only
     * when the new combined value differs from it.
     */
    private volatile boolean pingResult = false;
    /**
     * Last raw connection flag per Bluetooth address, covering both the main and the peer earbud.
     */
    private ConcurrentHashMap<String, Boolean> peerConnectionStates = new ConcurrentHashMap<>();

    private final DeviceInformationListener infoListener = new DeviceInformationListener() {
        @Override
        public void onInformation(EventTarget info, Object update) {
            Logger.logParams(true, EarbudStatusManager.TAG, "DeviceInfo->onInfo", new Pair2<>("info", info), new Pair2<>("update", update));
            if (info == EventTarget.GAIA_VERSION) {
                // Cancelling before scheduling makes repeated GAIA_VERSION events within 100 ms
                // collapse into a single fetch run.
                GaiaContext.getTaskExecutor().cancel(fetchTask);
                GaiaContext.getTaskExecutor().schedule(fetchTask, 100L);
            }
        }

        @Override
        public void onInformationResult(EventTarget info, EventMessage error) {
            Logger.logParams(true, EarbudStatusManager.TAG, "DeviceInfo->onError", new Pair2<>("info", info), new Pair2<>("reason", error));
            if (info == EventTarget.GAIA_VERSION) {
                TwsLog.warn(EarbudStatusManager.TAG, "[DeviceInformationSubscriber->onError] Not possible to discover API version as fetching " + info + " resulted in error=" + error);
            }
        }

        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }
    };
    /**
     * saveEarState and handleReallyDisconnect write the same key as a literal instead of reading
     * this field.
     */
    public final String settingKey = "vivo_earbud_status";
    /**
     * Kept as one instance so that the listener's cancel can find a run that is still pending.
     */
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
        // The fetcher only receives responses after registerListeners adds it as a command filter.
        this.infoFetcher = new EarbudInfoFetcher(this);
        this.attrStore = new EarbudAttrStore(context);
    }

    private void setPingResult(boolean ping) {
        pingResult = ping;
    }

    private void fetchEarbudStatus() {
        Logger.log(true, TAG, "fetchEarbudStatus");
        // The battery reply's callback starts connectGaiaEarbud. The remaining queries therefore
        // go out only if a battery reply parses within the ten-second window, while the
        // noise-reduction query is sent at once without a callback.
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
        // Marks the main address connected before querying. Of the queries below, only the version
        // reply has a callback, and it sets the from-earbud flag on status.
        handleGaiaConnect();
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
        // The raw flag for addr is stored before any check, so a later call for the other earbud
        // can read it.
        if (!peerConnectionStates.containsKey(addr)) {
            peerConnectionStates.put(addr, connected);
        } else {
            peerConnectionStates.replace(addr, connected);
        }
        if (!TextUtils.isEmpty(attr.getPeer())) {
            // A recorded true for the peer keeps the result true; e.g. main reporting false while
            // the peer was true still yields true.
            connected = connected || peerConnectionStates.getOrDefault(attr.getPeer(), false);
        }
        // A call for an address other than the tracked main one stops here once its flag is
        // stored; when no main address is known, any address goes on.
        if (!TextUtils.isEmpty(attr.getMac()) && !TextUtils.equals(addr, attr.getMac())) {
            TwsLog.error(TAG, "notifyGaiaConnectStateChange not match !");
            return;
        }
        TwsLog.infoFormat(TAG, "notifyGaiaConnectStateChange address: %s, pingResult: %b, value: %b", VivoUtils.maskAddress(addr), Boolean.valueOf(getPingResult()), Boolean.valueOf(connected));
        // Notifies only on a change, so true after true stays silent. On false the status is reset
        // to its disconnected values before the notification is sent.
        if (getPingResult() != connected) {
            setPingResult(connected);
            if (!connected) {
                status.initDisconnected();
            }
            notifyPingResultChanged(connected, status.getAttr());
        }
    }

    private void notifyStatusChanged(String changeType, EarbudStatus status) {
        // Saves the ear-info summary, then posts a StatusEvent and sends an earbud_status_changed
        // notification addressed to the main address, or to an empty address when status has no
        // attr.
        SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        EventBusUtils.post(new StatusEvent().setStatusAndType(status, changeType));

        String address0 = status.getAttr() != null ? status.getAttr().getMac() : "";
        BaseCommandServer.sendNotification(InformationServer.class, "earbud_status_changed", address0, new EarbudStatusChangedNotification(changeType, status));
    }

    public void saveEarState(int state) {
        Logger.logParams(true, TAG, "saveEarState", new Pair2<>("mEarbudStatus.setEarState(state)", this.status.getEarState()));
        Logger.logParams(true, TAG, "saveEarState", new Pair2<>("state", state));
        // An unchanged ear state posts nothing, but the global setting below is still written.
        if (state != this.status.getEarState()) {
            this.status.setEarState(state);
            notifyStatusChanged("ear_state_changed", status);
        }
        int currentEarStatus = 0;
        // Derives 2, 1 or 0 for the global setting. When either battery reads -1, both low bits
        // must be set for 2; otherwise either low bit gives 2. Failing that, bit 2 or bit 3 gives
        // 1. Example: state 4 with both batteries known gives 1; state 1 with left battery -1
        // gives 0.
        boolean isCaseState = this.status.getLeftBattery() == -1 || this.status.getRightBattery() == -1;
        if (isCaseState && (state & 3) == 3 || !isCaseState && (state & 3) != 0) {
            currentEarStatus = 2;
        } else if ((state & 12) != 0) {
            currentEarStatus = 1;
        }
        Logger.log(true, TAG, "saveEarState, currentEarStatus: " + currentEarStatus);
        Settings.Global.putInt(context.getContentResolver(), "vivo_earbud_status", currentEarStatus);
    }

    void savePeerAddress(String addr) {
        Logger.logParams(true, TAG, "savePeerAddress", new Pair2<>("addr", VivoUtils.maskAddress(addr)));
        // Only a different peer is stored and saved, and no status-changed event is posted, only
        // the ear-info summary is saved again.
        if (!TextUtils.equals(addr, this.attr.getPeer())) {
            this.attrStore.setPeer(attr, addr);
            SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        }
    }

    /**
     * Called by the fetcher after every successful parse. It always targets the tracked main
     * address, so with no main address the call is logged and dropped.
     */
    void notifyGaiaConnectState(boolean connected) {
        notifyGaiaConnectStateChange(attr.getMac(), connected);
    }

    public void notifyPingResultChanged(boolean pingResult, EarbudAttr earbudAttr) {
        Logger.logParams(true, TAG, "notifyPingResultChanged", new Pair2<>("state", Boolean.valueOf(pingResult)));
        EventBusUtils.post(new AttrEvent(pingResult, earbudAttr));

        String address = earbudAttr != null ? earbudAttr.getMac() : "";
        BaseCommandServer.sendNotification(InformationServer.class, "ping_earbud_result", address, new PingEarbudResultNotification(pingResult, earbudAttr));
        // On true it also sends the account open id through the command manager and adds the main
        // device to account sync; getMacDevice yields null when the main address fails validation.
        if (pingResult) {
            VivoAdapterService adapterService = VivoAdapterService.getInstance();
            if (adapterService != null) {
                adapterService.getCommandManager().setAccountInfo(AccountManager.getInstance().getAccountOpenId());
            }
            AccountManager.getInstance().addAccountSyncDevice(getMacDevice());
        }
    }

    void savePlatformInfo(String platform, String prj) {
        Logger.logParams(true, TAG, "savePlatformInfo", new Pair2<>("platform", platform), new Pair2<>("project", prj));
        // A difference in either field rewrites both.
        if (!TextUtils.equals(platform, this.attr.getPlatform()) || !TextUtils.equals(prj, this.attr.getProject())) {
            this.attrStore.setPlatform(attr, platform);
            this.attrStore.setProject(attr, prj);
            SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        }
    }

    void saveBatteryStatus(int left, int right, int box, int state) {
        Logger.logParams(true, TAG, "saveBatteryStatus", new Pair2<>("left", left), new Pair2<>("right", right), new Pair2<>("box", box), new Pair2<>("charging", state));
        // Any of the four differing rewrites all four and posts one battery_changed event; a
        // stored -1 for left or right switches saveEarState to its stricter rule.
        if (left != this.status.getLeftBattery() || right != this.status.getRightBattery() || box != this.status.getBoxBattery() || state != this.status.getChargeState()) {
            this.status.setLeftBattery(left);
            this.status.setRightBattery(right);
            this.status.setBoxBattery(box);
            this.status.setChargeState(state);
            notifyStatusChanged("battery_changed", status);
        }
    }

    void saveVersionInfo(int leftSw, int rightSw, int model, int boxSw, int state) {
        Logger.logParams(true, TAG, "saveVersionInfo", new Pair2<>("leftsoft", leftSw), new Pair2<>("rightSoft", rightSw), new Pair2<>("model", model), new Pair2<>("boxSoft", boxSw), new Pair2<>("state", state));
        // model is compared against attr while the other four are compared against status; state
        // is stored as the primary value.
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
        Logger.logParams(true, TAG, "saveSn", new Pair2<>("sn", sn));
        if (!TextUtils.equals(sn, this.attr.getSn())) {
            this.attrStore.setSn(attr, sn);
            SimpleEarInfoHelper.saveSimpleEarInfo(this.context, status);
        }
    }

    void onRemoteBoxHardwareStatusResponse(String sn, int left, int right, int box) {
        Logger.log(true, TAG, "onRemoteBoxHardwareStatusResponse " + sn + " " + left + " " + right + " " + box);
        // Empty serials are dropped before anything is saved.
        if (TextUtils.isEmpty(sn)) {
            Logger.log(true, TAG, "empty sn, not report");
            return;
        }
        // The serial is saved against both the main and the peer device.
        PrefsUtils.saveDeviceSn(this.context, getMacDevice(), getPeerDevice(), sn);
        // Models that are neither Tws1 nor TwsNeo report through the stored ear-info summary;
        // those two models report the raw serial, software versions and model.
        if (!EarbudModels.isTws1(this.attr.getModel()) && !EarbudModels.isTwsNeo(this.attr.getModel())) {
            EarphoneReporter.reportBoxInfo(this.context, SimpleEarInfoHelper.getSimpleEarInfo(this.context, this.attr.getMac()), this.status.getBoxsw(), left, right, box);
            EarphoneReporter.reportEarInfo(this.context, SimpleEarInfoHelper.getSimpleEarInfo(this.context, this.attr.getMac()));
        } else {
            EarphoneReporter.reportBoxData(this.context, getMacDevice(), this.status.getBoxsw(), sn, left, right, box, this.attr.getModel());
            EarphoneReporter.reportEarInformation(getMacDevice(), this.attr.getPeer(), this.context, sn, this.status.getLeftSw(), this.status.getRightSw(), this.attr.getModel());
        }
    }

    void saveSupportFeatures(String features) {
        Logger.logParams(true, TAG, "saveSupportFeatures", new Pair2<>("features", features));
        // features is the comma-joined byte list from the fetcher; an identical string posts
        // nothing.
        if (!TextUtils.equals(features, this.status.getFeatures())) {
            this.status.setFeatures(features);
            notifyStatusChanged("features_state_changed", status);
        }
    }

    public void setAndSaveSupportCallNoiseReduction(boolean isSupport) {
        TwsLog.info(TAG, "setAndSaveSupport: " + isSupport);
        // Always stores and saves without comparing, and posts no event.
        this.status.setSupportCallNoiseReduction(isSupport);
        NoiseReductionInfoHelper.setNoiseReductionSupported(this.context, attr.getMac(), isSupport);
    }

    public void uploadUsage(String str) {
        BluetoothDevice macDevice = getMacDevice();
        if (macDevice == null || TextUtils.isEmpty(macDevice.getAddress())) {
            TwsLog.warn(TAG, "uploadUsage failed: " + macDevice);
            return;
        }
        boolean hashMap = EarphoneReporter.reportJsonEvent(SimpleEarInfoHelper.getSimpleEarInfo(this.context, macDevice.getAddress()), str);
        // The reporter's boolean result becomes the command flag: true sends byte 0, false sends
        // 255.
        sendNoiseReductionCommand(hashMap);
    }

    public void sendNoiseReductionCommand(boolean enable) {
        // The frame is built by CommandFactory from 27, 548 and one payload byte and written
        // straight to the transport; nothing is sent when the service is absent.
        CommandResponse response = CommandFactory.create(27, 548, new byte[]{(byte) (enable ? 0 : 255)});
        VivoAdapterService mAdapterService = VivoAdapterService.getInstance();
        if (mAdapterService != null) {
            mAdapterService.getCommandManager().getTransport().send(response);
        }
    }

    public BluetoothDevice getPeerDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null when there is no default adapter or the stored peer fails checkBluetoothAddress,
        // which needs upper-case colon-separated hex, so an empty or lower-case address gives
        // null.
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(this.attr.getPeer())) {
            return adapter.getRemoteDevice(this.attr.getPeer());
        }
        return null;
    }

    public BluetoothDevice getMacDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Same rules as getPeerDevice, applied to the main address.
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(this.attr.getMac())) {
            return adapter.getRemoteDevice(this.attr.getMac());
        }
        return null;
    }

    public EarbudStatus getStatus() {
        return this.status;
    }

    public EarbudStatus getEarbudStatus() {
        return this.status;
    }

    public EarbudStatus getStatusForAddress(String address) {
        // An invalid address gives null. Either earbud of the tracked pair gets the live status,
        // and any other valid address gets a new disconnected status carrying its stored
        // attributes.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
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
        // Sets this address's flag to false; the combined result for the main address stays true
        // while the peer's flag is still true. The global setting is reset to 0 in either case.
        notifyGaiaConnectStateChange(address, false);
        Settings.Global.putInt(context.getContentResolver(), "vivo_earbud_status", 0);
    }

    public void unregisterListeners() {
        // Reverses registerListeners; both skip the filter step when the service is absent.
        GaiaContext.getSessionConfig().removeEventListener(this.infoListener);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if (vivoAdapterService != null) {
            vivoAdapterService.getCommandManager().removeFilter(infoFetcher);
        }
    }

    public void initStatusByConnected(String addr) {
        Logger.logMethod(true, TAG, "initStatusByConnected", "start monitor " + addr);
        // An address that is already the main one changes nothing. A new address that is also not
        // the current peer first resets status to connected defaults, while switching to the peer
        // keeps the live values. Either way attr is reloaded from the store and attached to
        // status.
        if (!TextUtils.equals(addr, this.attr.getMac())) {
            if (!TextUtils.equals(addr, this.attr.getPeer())) {
                this.status.initConnected();
            }
            this.attr = EarbudAttrStore.loadAttr(this.context, addr);
            this.status.setAttr(attr);
        }
    }

    public void notifyConnectionStateChanged(ConnectionState2 state, BluetoothDevice device) {
        Logger.logParams(true, TAG, "notifyConnectionStateChanged", new Pair2<>("state", state));
        EventBusUtils.post(new StateEvent(state));

        String address1 = device != null ? device.getAddress() : "";
        // state is dereferenced here, so it must not be null; a null device only blanks the
        // notification address.
        BaseCommandServer.sendNotification(InformationServer.class, "connection_state_changed", address1, new ConnectionStateNotification(state.getState()));
    }

    public void registerListeners() {
        GaiaContext.getSessionConfig().addEventListener(this.infoListener);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if (vivoAdapterService != null) {
            vivoAdapterService.getCommandManager().addFilter(infoFetcher);
        }
    }
}
