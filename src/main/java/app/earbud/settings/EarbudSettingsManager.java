/*
 * Keeps one in-memory EarbudSettings for the current earbud and serves it to clients. The public
 * request methods check the address and then hand the work to commandSender. The setX callbacks
 * update the cached settings through settingsStore, which also persists them, then some of them
 * send an analytics report, and each one announces the change on the event bus and to
 * SettingsServer clients. A StatusEvent carrying a different device address replaces the whole
 * cache and starts a fresh fetch. The Subscribe handlers and the command filter only take effect
 * after register runs, and unregister undoes each of its steps.
 */
package app.earbud.settings;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import analytics.Analytics;

import app.dispatch.ThreadMode;
import app.event.AttrEvent;
import app.event.SettingsEvent;
import app.event.StatusEvent;
import app.earbud.SimpleEarInfoHelper;
import app.init.Starter;
import app.tws.server.BaseCommandServer;
import app.tws.server.SettingsServer;
import app.util2.SpatialAudioUtil;
import app.util2.TwsLog;

import audio.spatial.AudioFwInterface;

import bluetooth.BluetoothProfileManager;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudSettingsChangedNotification;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.RenviLiaBean;

import earphone.EarphoneReporter;
import earphone.Logger;

import event.bus.EventBusUtils;

import gaia.GaiaContext;

import listener.DeviceInformationListener;

import event.EventMessage;
import event.EventTarget;

import androidx.core.content.PermissionChecker;

import zentabex.ZentaBexImpl;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

public class EarbudSettingsManager implements EarbudSettingsApi {
    private Context context;
    private final Starter eventDispatcher;
    /**
     * Set only by onEarbudStatusEvent and null until the first status for a new device arrives, so
     * until then reportEarphoneStatus returns early from every setter that calls it.
     */
    private volatile EarbudAttr attr;
    /**
     * Replaced, not mutated, when a different device reports in; volatile so a replacement made on
     * one thread is seen by readers on another.
     */
    private volatile EarbudSettings settings;
    private EarbudSettingsFetcher commandSender;


    /**
     * Added to the session config in register and removed in unregister; its two callbacks do
     * nothing, and it asks to be called on the UI thread.
     */
    private final DeviceInformationListener listener = new DeviceInformationListener() {
        @Override
        public void onInformationResult(EventTarget o, EventMessage eventMessage) {

        }

        @Override
        public void onInformation(EventTarget o, Object o1) {

        }

        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.UI_THREAD;
        }
    };
    private final SettingsStore settingsStore;

    public EarbudSettingsManager(Context context) {
        this.context = context;
        this.eventDispatcher = GaiaContext.getStarter();
        this.settings = new EarbudSettings();
        commandSender = new EarbudSettingsFetcher(this);
        settingsStore = new SettingsStore(context);
    }

    private void postEvent(String type, Object event) {
        // Falls back to an empty address when the cached settings carry no attr.
        String address = this.settings.getAttr() != null ? this.settings.getAttr().getMac() : "";
        BaseCommandServer.sendNotification(SettingsServer.class, type, address, event);
    }

    /**
     * True when there is no default adapter or the address fails checkBluetoothAddress, which
     * accepts only the uppercase colon form such as 00:11:22:AA:BB:CC, so a lowercase address
     * makes every request method return false. The format check runs before getRemoteDevice
     * because getRemoteDevice throws on a malformed address.
     */
    private boolean isMacUnusable(String str) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !BluetoothAdapter.checkBluetoothAddress(str) || adapter.getRemoteDevice(str) == null;
    }

    private void notifyChanged(String type, EarbudSettings settings) {
        notifySettingsToClient(type, settings, "earbud_settings_changed");
    }

    /**
     * Publishes each change twice: a SettingsEvent on the event bus for in-process subscribers,
     * and a notification of kind notifyType to SettingsServer clients, addressed by the settings'
     * own mac or an empty string.
     */
    private void notifySettingsToClient(String type, EarbudSettings settings, String notifyType) {
        Logger.log(true, "EarbudSettingsManager", "notifySettingsToClient changed == " + type + " , settings == " + settings + " , type == " + notifyType);
        EventBusUtils.post(new SettingsEvent().setSettingsAndType(settings, type));
        String address = settings.getAttr() != null ? settings.getAttr().getMac() : "";
        BaseCommandServer.sendNotification(SettingsServer.class, notifyType, address, new EarbudSettingsChangedNotification(type, settings));
    }

    /**
     * Same order as the other setters: the store updates and saves the cached settings first, so
     * the report and the notifications already read the new value. Volume shares the
     * touch_option_changed type with double click and long press.
     */
    public void setVolumeAdjust(int i) {
        settingsStore.setVolumeAdjust(settings, i);
        reportEarphoneStatus(context, attr);
        notifyChanged("touch_option_changed", settings);

    }

    @Override
    public boolean fetchSettings(String mac) {
        // false means the address was unusable and nothing was sent; true means only that the
        // request was handed to commandSender, not that the earbud answered.
        if (isMacUnusable(mac)) {
            return false;
        }
        this.commandSender.fetchEarbudSettings();
        return true;
    }

    @Override
    public void sendCommand(String command, byte[] data) {
        // map the command name to the earbud command id
        int id;
        // Both preview commands share one id, and any unrecognised name is sent with id 0.
        switch (command) {
            case "set_tmp_close":
                id = 315;
                break;
            case "set_preview_effect":
            case "exit_preview_effect":
                id = 318;
                break;
            case "fetch_effect":
                id = 572;
                break;
            case "set_ear_effect":
                id = 316;
                break;
            default:
                id = 0;
                break;
        }
        // A null payload becomes an empty array, so sendCustomCommand always receives an array.
        if (data == null) {
            data = new byte[0];
        }
        commandSender.sendCustomCommand(id, data);
    }

    @Override
    public boolean requestStatus(String mac) {
        if (isMacUnusable(mac)) {
            return false;
        }
        this.commandSender.fetchSpatialAudio();
        return true;
    }

    @Override
    public boolean requestConfig(String mac) {
        if (isMacUnusable(mac)) {
            return false;
        }
        this.commandSender.fetchFitTest();
        return true;
    }

    @Override
    public boolean setParams(String mac, String command, String params) {
        if (isMacUnusable(mac)) {
            return false;
        }
        this.commandSender.fetchEarbudSettingsFromCommand(command, params);
        return true;
    }

    @Override
    public String getSettingsJson(String mac) {
        if (this.settings == null || this.settings.getAttr() == null) {
            return null;
        }
        // Either earbud of the pair matches: the address may be the cached mac or its peer. Any
        // other address, or no cached attr, yields null rather than another device's settings;
        // otherwise the whole object is serialised with Gson on each call.
        if (!TextUtils.equals(this.settings.getAttr().getMac(), mac) && !TextUtils.equals(this.settings.getAttr().getPeer(), mac)) {
            return null;
        }
        return new Gson().toJson(this.settings);
    }

    @Override
    public boolean setCommand(String mac, String command) {
        if (isMacUnusable(mac)) {
            return false;
        }
        this.commandSender.startFitTest(command);
        return true;
    }

    /**
     * The Subscribe handlers below receive nothing until EventBusUtils registers this instance.
     * The command filter is skipped without error when the adapter service instance is null.
     */
    public void register() {
        GaiaContext.getSessionConfig().addEventListener(this.listener);
        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if (adapterService != null) {
            adapterService.getCommandManager().addFilter(this.commandSender);
        }
        EventBusUtils.registerIfNeeded(this);
    }

    /**
     * Changes the ANC mode without an analytics report, even though reportEarphoneStatus includes
     * denoise_sw.
     */
    public void setAncMode(byte b) {
        this.settingsStore.setAncMode(this.settings, b);
        notifyChanged("anc_changed", this.settings);
    }

    public void onAovResponse(int config) {
        Logger.log(true, "EarbudSettingsManager", "onAovResponse, AOVConfig : " + config);
        this.settingsStore.setAovConfig(this.settings, config);
        notifyChanged("aov_changed", this.settings);
    }

    public void setAudioEffect(int audioEffect) {
        this.settingsStore.setAudioEffect(this.settings, audioEffect);
        reportEarphoneStatus(context, attr);
        notifyChanged("audio_effect_changed", this.settings);

    }

    public void setAutoPlay(int autoPlay) {
        this.settingsStore.setAutoPlay(this.settings, autoPlay);
        reportEarphoneStatus(context, attr);
        notifyChanged("auto_play_changed", this.settings);
    }

    @Subscribe
    public void onEarbudStatusEvent(StatusEvent event) {
        EarbudStatus status = event.getStatus();
        Logger.logDetail(true, "EarbudSettingsManager", "onEarbudStatusEvent", event.getType());
        // Only statuses that came from the earbud and carry an attr count.
        if (status != null && status.getInfoFromEarBud() && status.getAttr() != null) {
            EarbudAttr currentAttr = this.settings.getAttr();
            // Example: cached mac A and a status for B give a new, empty settings object for B,
            // attr set to B's attr, and a fetch, so values from A are dropped; a repeat status for
            // A changes nothing.
            if (currentAttr == null || !TextUtils.equals(status.getAttr().getMac(), currentAttr.getMac())) {
                this.settings = new EarbudSettings();
                this.settings.setAttr(status.getAttr());
                this.attr = this.settings.getAttr();
                Logger.log(true, "EarbudSettingsManager", "fetchEarbudSettings");
                this.commandSender.fetchEarbudSettings();
            }
        }
    }

    @Subscribe
    public void onGaiaPingEvent(AttrEvent event) {
        boolean connected = event.isEnabled();
        Logger.logDetail(true, "EarbudSettingsManager", "onGaiaPingEvent", "isConnect=" + connected);
        // Refetches on every enabled event, even for the same device; disabled events are only
        // logged.
        if (connected) {
            this.commandSender.fetchEarbudSettings();
        }
    }

    public void setDoubleClick(int left, int right) {
        this.settingsStore.setDoubleClick(this.settings, left, right);
        reportEarphoneStatus(context, attr);
        notifyChanged("touch_option_changed", this.settings);
    }

    public void reportEarEffect(RenviLiaBean result) {
        postEvent("report_ear_effect", result);
    }

    public void setFitTest(int status, int left, int right) {
        this.settingsStore.setFitTest(this.settings, status, left, right);
        notifyChanged("fit_test", this.settings);
    }

    public void setMonitor(int monitor) {
        this.settingsStore.setWearMonitor(this.settings, monitor);
        reportEarphoneStatus(context, attr);
        notifyChanged("monitor_changed", this.settings);
    }

    public void reportPreviewEffect(RenviLiaBean.Result result) {
        postEvent("report_preview_effect", result);
    }

    public void setLongPress(int left, int right) {
        this.settingsStore.setLongPress(this.settings, left, right);
        reportEarphoneStatus(context, attr);
        notifyChanged("touch_option_changed", this.settings);
    }

    public void setMic(int config) {
        this.settingsStore.setMic(this.settings, config);
        notifyChanged("mic_changed", this.settings);
    }

    public void setNoiseControl(int config, int modelConfig, int transparentConfig) {
        this.settingsStore.setNoiseControl(this.settings, config, modelConfig, transparentConfig);
        notifyChanged("noise_control_changed", this.settings);
    }

    public void setSpatialAudio(int mode) {
        // When the phone lacks spatial audio support the mode is neither cached nor sent.
        // Otherwise clients are notified before the audio framework's spatializer mode is set.
        if (!SpatialAudioUtil.isPhoneSupportSpatialAudio()) {
            Logger.log(true, "EarbudSettingsManager", "onSpatialAudioResponse ==> not support");
            return;
        }
        this.settingsStore.setSpatialAudio(this.settings, mode);
        notifyChanged("spatial_audio", this.settings);
        AudioFwInterface.getInstance().setSpatializerMode(mode);
    }

    /**
     * Reverses register step by step; the filter removal is skipped when the service instance is
     * null.
     */
    public void unregister() {
        GaiaContext.getSessionConfig().removeEventListener(this.listener);
        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if (adapterService != null) {
            adapterService.getCommandManager().removeFilter(this.commandSender);
        }
        EventBusUtils.unregisterIfNeeded(this);
    }

    public void reportEarphoneStatus(Context context, EarbudAttr earbudAttr) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device comes from earbudAttr, but every setting value below comes from
        // this.settings, the currently cached device. Missing adapter, missing attr or an invalid
        // mac end the call with only a debug log.
        if (adapter == null || earbudAttr == null || !BluetoothAdapter.checkBluetoothAddress(earbudAttr.getMac())) {
            TwsLog.debug("EarbudSettingsManager", "reportEarphoneStatusReal attr is null or mac is invalid");
            return;
        }
        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if (adapterService != null && adapterService.getConnectionManager() != null) {
            BluetoothProfileManager connectionManager = adapterService.getConnectionManager().getDeviceFilter();
            BluetoothDevice localDevice = adapter.getRemoteDevice(earbudAttr.getMac());
            HashMap<String, String> reportInfo = EarphoneReporter.buildEarInfoMap(SimpleEarInfoHelper.getSimpleEarInfo(context, earbudAttr.getMac()));
            reportInfo.put("hq_sw", connectionManager.isHqAudioEnabled(localDevice) ? "1" : "0");
            reportInfo.put("adjust_volum_st", String.valueOf(this.settings.getVolumeAdjustConfig()));
            reportInfo.put("wear_detection", String.valueOf(this.settings.getWearMonitorSwitch()));
            reportInfo.put("double_click_left_st", String.valueOf(this.settings.getLeftDoubleClickFunc()));
            reportInfo.put("double_click_right_st", String.valueOf(this.settings.getRightDoubleClickFunc()));
            // Example: audio effect config 3 gives sound_sets "1" and sound_sets_value "3"; config
            // 0 gives "0" and "0".
            reportInfo.put("sound_sets", this.settings.getAudioEffectConfig() == 0 ? "0" : "1");
            reportInfo.put("sound_sets_value", String.valueOf(this.settings.getAudioEffectConfig()));
            // Any result other than PERMISSION_GRANTED means denied, so "1" here reports a missing
            // location permission.
            reportInfo.put("positioning_authority", PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED ? "1" : "0");
            // phone_sw follows the headset connection state and media_sw the general connection
            // state from the device filter; each is "1" only for STATE_CONNECTED.
            reportInfo.put("phone_sw", connectionManager.getHeadsetConnectionState(localDevice) == BluetoothProfile.STATE_CONNECTED ? "1" : "0");
            reportInfo.put("media_sw", connectionManager.getConnectionState(localDevice) == BluetoothProfile.STATE_CONNECTED ? "1" : "0");
            reportInfo.put("auto_sw", String.valueOf(this.settings.getAutoPlayConfig()));
            reportInfo.put("denoise_sw", String.valueOf(this.settings.getAncModeConfig()));
            // Uses this.context, not the context argument that fed the ear info above.
            reportInfo.put("smart_upgrade", ZentaBexImpl.isZentaBexOn(this.context, earbudAttr.getMac()) ? "1" : "0");
            Analytics.report("A102|10033", reportInfo);
            return;
        }
        // Reached only when the adapter service or its connection manager is missing.
        TwsLog.debug("EarbudSettingsManager", "reportEarphoneStatusReal service or ConnectionManager is null");
    }

}
