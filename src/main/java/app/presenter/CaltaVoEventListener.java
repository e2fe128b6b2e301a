/*
 * Bridges Bluetooth scan, broadcast and profile events to a TwsCaltaVoCheckingManager, and turns
 * the device-bean states it reports back into view updates. The constructor first requests
 * headset, A2DP and HID-host profile proxies. It then builds the checking manager, the timeout
 * handler, the scanner and the broadcast receiver, and subscribes for OTA and config packets whose
 * JSON parameters are parsed with Gson and handed to the checking manager. Timed steps are delayed
 * messages on timeoutHandler, distinguished by what codes 1 to 5, and the handler calls back into
 * the presenter through a weak reference. detachView tears all of this down and nulls the fields,
 * so afterwards only the methods that null-check those fields stay usable.
 */
package app.presenter;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import bridge.MessageBridge;
import request.ResponseCallback;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;
import com.android.vivo.tws.caltavo.manager.TwsBleScanManager;
import com.android.vivo.tws.caltavo.manager.TwsCaltaVoCheckingManager;
import com.google.gson.Gson;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import contract.FastPairCallback;

import caltavo.animation.CaltaVoBroadcastReceiver;
import caltavo.animation.TwsCaltaVoUtils;

import java.lang.ref.WeakReference;

import app.util2.TwsLog;

import app.util3.VivoUtils;

public class CaltaVoEventListener extends BasePresenter<FastPairCallback> {
    private Context context;

    /**
     * Each proxy field is filled asynchronously by its listener and stays null until its service
     * connects; connect and detachView check for null before use.
     */
    private BluetoothA2dp a2dpProfile;
    private BluetoothHeadset headsetProfile;
    private BluetoothHidHost hidProfile;

    private CaltaVoBroadcastReceiver connectManager;
    private TwsBleScanManager pairManager;

    private TwsCaltaVoCheckingManager checkingManager;

    private TimeoutHandler timeoutHandler;

    public CaltaVoEventListener(Context context, FastPairCallback callback) {
        super(callback);
        this.context = context;
        // Proxies are requested first, but their callbacks arrive later, so nothing built below
        // can rely on them being set.
        this.initProfileProxies();
        this.initSubscriptions();
        TwsLog.info("TwsCaltaVoModel", "CaltaVoModel Constructor finish");
    }

    public void onTwsDeviceFound(BluetoothDevice bluetoothDevice, ScanRecord scanRecord, int RSSI) {
        TwsLog.info("TwsCaltaVoModel", "onFoundTws");
        // Assumes the presenter is still attached: checkingManager is used here without a null
        // check, as it is in onButtonClick, onConnectionStateChanged and onUserPresent.
        this.checkingManager.onBleScanResult(bluetoothDevice, scanRecord, RSSI);
    }

    public void onButtonClick(boolean isClickButton) {
        TwsLog.info("TwsCaltaVoModel", "onClick isClickButton == " + isClickButton);
        this.checkingManager.onClickToUpdate(isClickButton);
    }

    @Override
    public void detachView() {
        // view is nulled first, so from here on updateDeviceBeanState returns early instead of
        // reaching the nulled timeoutHandler.
        super.detachView();
        TwsLog.info("TwsCaltaVoModel", "onDestroy");
        if (this.pairManager != null) {
            this.pairManager.release();
        }
        if (this.connectManager != null) {
            this.connectManager.onScanStopped();
        }
        if (this.checkingManager != null) {
            this.checkingManager.destroy();
        }
        // Clears every pending what code, so no queued timeout, process check, OTA query or
        // dismiss entry fires after teardown.
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
        }
        this.pairManager = null;
        this.connectManager = null;
        this.checkingManager = null;
        this.timeoutHandler = null;
        // Each proxy that actually connected is handed back with closeProfileProxy; a field that
        // is still null was never connected and is skipped.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (this.headsetProfile != null) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, this.headsetProfile);
            }
            if (this.a2dpProfile != null) {
                adapter.closeProfileProxy(BluetoothProfile.A2DP, this.a2dpProfile);
            }
            if (this.hidProfile != null) {
                adapter.closeProfileProxy(BluetoothProfile.HID_HOST, this.hidProfile);
            }
        }
        this.headsetProfile = null;
        this.a2dpProfile = null;
        this.hidProfile = null;
        this.context = null;
    }

    /**
     * Starts or restarts the periodic process check for the checking manager's current address;
     * see sendPidMessage.
     */
    public void onDeviceStateChanged(int pid) {
        if (this.checkingManager != null) {
            this.sendPidMessage(pid, this.checkingManager.getCurrentAddress());
        }
    }

    @Override
    public void onDeviceBeanStateFromMachineNotifyUI(TwsCaltaVoDeviceBean uiDeviceBean) {
        TwsLog.info("TwsCaltaVoModel", "onDeviceBeanStateFromMachineNotifyUI");
        // A null view is only logged here; updateDeviceBeanState itself returns early on it.
        if (this.view == null) {
            TwsLog.error("TwsCaltaVoModel", "onDeviceBeanStateFromMachineNotifyUI , view == null");
        }
        this.updateDeviceBeanState(uiDeviceBean);
    }

    private void updateDeviceBeanState(TwsCaltaVoDeviceBean deviceBean) {
        if (this.view == null || deviceBean == null) {
            TwsLog.error("TwsCaltaVoModel", "optionDeviceBeanState , view == " + this.view + " , deviceBean == " + deviceBean);
            return;
        }
        int currentState = deviceBean.getViewState();
        TwsLog.info("TwsCaltaVoModel", "optionDeviceBeanState , state == " + currentState);
        // States 1, 20, 30, 40 and 50 only update the view. State 60 also arms a one-shot timeout,
        // 70 and 80 swap it for the online-bitmap timeout, and 90 finishes the flow. Any other
        // state is only logged.
        if (currentState == 1
            || currentState == 20
            || currentState == 30
            || currentState == 40
            || currentState == 50) {
            this.view.showDeviceState(deviceBean);
        } else if (currentState == 60) {
            // 连接中：30 秒后超时
            this.view.showDeviceState(deviceBean);
            // The hasMessages check keeps repeated 60 reports from restarting the clock: reports
            // at 0 s and 10 s still fire what 2 at 30 s.
            if (!this.timeoutHandler.hasMessages(2)) {
                TwsLog.info("TwsCaltaVoModel", "CONNECTING mTwsPairTimeoutHandler send timeout message connected");
                this.timeoutHandler.sendEmptyMessageDelayed(2, 30000L);
            }
        } else if (currentState == 70
            || currentState == 80) {
            // 首次连接或重连
            this.view.showDeviceState(deviceBean);
            // Reaching state 70 or 80 cancels the pending 30-second connecting timeout.
            if (this.timeoutHandler.hasMessages(2)) {
                this.timeoutHandler.removeMessages(2);
            }
            // what 1 is armed only when the bean's isOnlineBitmapEmpty reports true. It fires 5
            // seconds out and is not re-armed while one is pending.
            if (deviceBean.isOnlineBitmapEmpty()) {
                if (!this.timeoutHandler.hasMessages(1)) {
                    TwsLog.info("TwsCaltaVoModel", "FIRSTCONNECTED or RECONNECTED mTwsPairTimeoutHandler send timeout message connected");
                    this.timeoutHandler.sendEmptyMessageDelayed(1, 5000L);
                }
            } else {
                TwsLog.info("TwsCaltaVoModel", "FIRSTCONNECTED or RECONNECTED deviceBean.isOnlineBitmapEmpty()");
            }

        } else if (currentState == 90) {
            // All pending messages are cleared before the connection is reported, so no timeout
            // arrives after success.
            if (this.timeoutHandler != null) {
                this.timeoutHandler.removeCallbacksAndMessages(null);
            }
            this.view.onDeviceConnected(deviceBean);
            if (deviceBean.isGotoFeatures()) {
                this.view.gotoFeatures(deviceBean);
            }
            // The bean is cleared only after the view has received it and, if the bean asks, moved
            // to features.
            this.checkingManager.clearDeviceBean();
        }

        TwsLog.info("TwsCaltaVoModel", "optionDeviceBeanState finished");
    }

    @Override
    public void onDeviceBeanStateToMachine() {
        TwsLog.info("TwsCaltaVoModel", "onDeviceBeanStateToMachine");
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        // Both the A2DP and headset proxies must have connected, otherwise the call does nothing;
        // the HID proxy is not used here.
        if (bluetoothDevice == null || this.a2dpProfile == null || this.headsetProfile == null) {
            return;
        }
        // connect is looked up reflectively on each profile class and invoked on the proxy. The
        // Boolean results are unboxed and discarded, and any failure, including a missing method
        // or a null result, is logged and swallowed. A2DP is attempted first, so a failure there
        // skips the headset call.
        try {
            ((Boolean) BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class).invoke(this.a2dpProfile, bluetoothDevice)).booleanValue();
            ((Boolean) BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class).invoke(this.headsetProfile, bluetoothDevice)).booleanValue();
        } catch (Exception e) {
            TwsLog.debugWithThrowable("TwsCaltaVoModel", "connect", e);
        }
    }

    public BluetoothA2dp getA2dp() {
        return this.a2dpProfile;
    }

    public BluetoothHeadset getHeadset() {
        return this.headsetProfile;
    }

    public BluetoothHidHost getHidHost() {
        return this.hidProfile;
    }

    public void onConnectStateChanged(BluetoothDevice device, boolean connected) {
        TwsLog.info("TwsCaltaVoModel", "limitPairDialogDelay intentDevice: " + device + " , connected: " + connected);
        // Schedules what 5 with the device 5 seconds later unless one is already pending. The
        // pending message keeps its own device, so connecting A and then B within 5 seconds adds
        // only A. A disconnect cancels the pending message.
        if (connected) {
            if (!this.timeoutHandler.hasMessages(5)) {
                Message messageObtainMessage = this.timeoutHandler.obtainMessage();
                messageObtainMessage.obj = device;
                messageObtainMessage.what = 5;
                this.timeoutHandler.sendMessageDelayed(messageObtainMessage, 5000L);
                return;
            }
            return;
        }
        this.timeoutHandler.removeMessages(5);
    }

    public void onDeviceFound(Intent intent) {
        TwsLog.info("TwsCaltaVoModel", "onReceiveActionFound");
        if (this.checkingManager != null) {
            this.checkingManager.onDeviceActionFound(intent);
        }
    }

    public void onBatteryLevelChanged() {
        TwsLog.info("TwsCaltaVoModel", "onReceiveBatteryLevelChanged");
    }

    public void onBluetoothOff() {
        TwsLog.info("TwsCaltaVoModel", "onBluetoothDisabled");
        setDisplayActive(false);
    }

    /**
     * disabled true stops scanning and false starts it, matching onBluetoothOff and onBluetoothOn.
     */
    public void onBluetoothDisabledChanged(boolean disabled) {
        TwsLog.info("TwsCaltaVoModel", "onBluetoothDisabled");
        setDisplayActive(!disabled);
    }

    public void onBluetoothOn() {
        TwsLog.info("TwsCaltaVoModel", "onBluetoothEnabled");
        setDisplayActive(true);
    }

    public void onBondOrProfileChanged(Intent intent) {
        Message messageObtainMessage;
        TwsLog.info("TwsCaltaVoModel", "onDeviceBondOrConnectStateChanged");
        if (this.checkingManager != null) {
            this.checkingManager.onDeviceBondOrConnectStateChanged(intent);
            // After the checking manager has seen the intent, a device accepted by
            // isConnectedOtaingDevice gets its OTA state queried 2 seconds later through what 4. A
            // pending query suppresses another, so a second device inside that window is not
            // queried.
            if (this.checkingManager.isConnectedOtaingDevice(intent) && !this.timeoutHandler.hasMessages(4)) {
                TwsLog.info("TwsCaltaVoModel", "CONNECTED mTwsPairTimeoutHandler send delay message get otastate");
                messageObtainMessage = this.timeoutHandler.obtainMessage(4);
                // If EXTRA_DEVICE is absent, obj stays null and requestOtaState then sends
                // nothing.
                messageObtainMessage.obj = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                this.timeoutHandler.sendMessageDelayed(messageObtainMessage, 2000L);
            }
        }
    }

    public void onConnectionStateChanged(boolean connected) {
        if (connected) {
            this.checkingManager.setPrivacyViewShowing(true);
        } else {
            // On disconnect the online-bitmap timeout restarts from zero: any pending what 1 is
            // removed, and a new 5-second one is sent only if isOnlineBitmapMissing reports true.
            if (this.timeoutHandler.hasMessages(1)) {
                TwsLog.info("TwsCaltaVoModel", "mTwsPairTimeoutHandler send timeout message connected");
                this.timeoutHandler.removeMessages(1);
            }
            if (this.checkingManager.isOnlineBitmapMissing()) {
                this.timeoutHandler.sendEmptyMessageDelayed(1, 5000L);
            }
            this.checkingManager.setPrivacyViewShowing(false);
        }
    }

    public void onScreenOff() {
        TwsLog.info("TwsCaltaVoModel", "onReceiveScreenOff");
        setDisplayActive(false);
    }

    public void onScreenOn() {
        TwsLog.info("TwsCaltaVoModel", "onReceiveScreenOn");
        setDisplayActive(true);
    }

    public void onUserPresent() {
        TwsLog.info("TwsCaltaVoModel", "onReceiveUserPresent");
        // Treated like a button click, asking the checking manager to update.
        this.checkingManager.onClickToUpdate(true);
    }

    public void onScanStarted() {
        TwsLog.info("TwsCaltaVoModel", "onScanStarted");
        this.startChecking();
    }

    public void onScanStopped() {
        TwsLog.info("TwsCaltaVoModel", "onScanStopped");
        this.stopChecking();
    }

    /**
     * Requires pairManager, which detachView nulls; screen and Bluetooth events start or stop
     * scanning through here.
     */
    private void setDisplayActive(boolean active) {
        if (active) {
            this.pairManager.startScanning();
        } else {
            this.pairManager.stopScanning();
        }
    }

    private void startChecking() {
        if (this.checkingManager != null) {
            this.checkingManager.start();
        }
    }

    private void stopChecking() {
        if (this.checkingManager != null) {
            // Stopping a scan resets the checking manager rather than pausing it.
            this.checkingManager.reset();
        }
    }

    private void initSubscriptions() {
        // The checking manager and the handler are created before the scanner and the receiver,
        // which are given this and may call straight back into methods that use both.
        this.checkingManager = new TwsCaltaVoCheckingManager(this);
        this.timeoutHandler = new TimeoutHandler(this);
        // The scanner comes first: the receiver's call-state listener may report the screen state,
        // which starts or stops the scanner, as soon as it registers.
        this.pairManager = new TwsBleScanManager(this.context, this);
        this.connectManager = new CaltaVoBroadcastReceiver(this.context, this);
        // Both feature subscriptions route successful responses to handleResponse, which
        // dispatches on the packet's command word; unsuccessful responses are dropped.
        Request.obtain(MessageBridge.SERVER_NAME, "ota_feature").action(2).body("").asyncCall().onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                TwsLog.debug("TwsCaltaVoModel", "onResponse" + response.toString());
                if (response.isSuccess()) {
                    CaltaVoEventListener.this.handleResponse(response);
                }
            }
        });
        Request.obtain(MessageBridge.SERVER_NAME, "config_feature").action(2).body("").asyncCall().onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                TwsLog.debug("TwsCaltaVoModel", "onResponse" + response.toString());
                if (response.isSuccess()) {
                    CaltaVoEventListener.this.handleResponse(response);
                }
            }
        });
        // A one-shot get_config request whose reply is the raw config string, parsed directly
        // rather than unwrapped from a packet.
        MessageBridge.send(MessageBridge.buildCommand("get_config", "", ""), new ResponseCallback() {
            @Override
            public void onResponse(String str) {
                TwsLog.debug("TwsCaltaVoModel", "CONNECT_DEVICE=>onResponse:" + str);
                CaltaVoEventListener.this.handleConfigResponse(str);
            }
        });
    }

    private void handleResponse(Response response) {
        TwsVipcPacket responseTwsVipcPacket = response.getParcelData(TwsVipcPacket.class);
        // A response without a packet is logged and ignored; commands other than get_config and
        // ota_state_changed are ignored as well.
        if (responseTwsVipcPacket == null) {
            TwsLog.debug("TwsCaltaVoModel", "handleResponse, packet is null");
            return;
        }
        String device = responseTwsVipcPacket.getDevice();
        String commandWord = responseTwsVipcPacket.getCommand();
        TwsLog.debug("TwsCaltaVoModel", "command:" + commandWord + ", device:" + VivoUtils.maskAddress(device));
        if ("get_config".equals(commandWord)) {
            handleConfigResponse(responseTwsVipcPacket.getParam());
        } else if ("ota_state_changed".equals(commandWord)) {
            handleOtaStateResponse(device, responseTwsVipcPacket.getParam());
        }
    }

    private void handleOtaStateResponse(String address, String data) {
        try {
            TwsLog.debug("TwsCaltaVoModel", "OTA_STATE_CHANGED, packet.getParam() = " + data);
            // Gson returns null for empty input, hence the check; any parse error is logged and
            // swallowed.
            OtaState otaState = new Gson().fromJson(data, OtaState.class);
            TwsLog.debug("TwsCaltaVoModel", otaState == null ? "state is null" : "state is not null");
            if (otaState != null) {
                // A state equal to 5 passes true to setTwsIsOtaing for this address; any other
                // parsed state passes false.
                this.checkingManager.setTwsIsOtaing(address, otaState.getState() == 5);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsCaltaVoModel", "handleResponse, setIsOtaingToCheckingManager parse data exception", e);
        }
    }

    private void handleConfigResponse(String data) {
        try {
            TwsLog.debug("TwsCaltaVoModel", "GET_CONFIG, packet.getParam() = " + data);
            // A null or unparsable config leaves the checking manager untouched.
            TwsConfig config = new Gson().fromJson(data, TwsConfig.class);
            TwsLog.debug("TwsCaltaVoModel", config == null ? "data is null" : "data is not null");
            if (config != null) {
                this.checkingManager.setConfig(config);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsCaltaVoModel", "handleResponse, setConfigToCheckingManager parse data exception", e);
        }
    }

    private void initProfileProxies() {
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth. The resulting
            // NullPointerException lands in the catch below and leaves all three proxies null.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            // Each profile matches its cast. Disconnect callbacks leave the fields set.
            adapter.getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                    CaltaVoEventListener.this.headsetProfile = (BluetoothHeadset) bluetoothProfile;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.HEADSET);

            adapter.getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                    CaltaVoEventListener.this.a2dpProfile = (BluetoothA2dp) bluetoothProfile;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.A2DP);

            adapter.getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                    CaltaVoEventListener.this.hidProfile = (BluetoothHidHost) bluetoothProfile;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.HID_HOST);

            TwsLog.info("TwsCaltaVoModel", "initProfileProxy");
            return;
        } catch (Exception exception) {
            TwsLog.errorWithThrowable("TwsCaltaVoModel", "initProfileProxy", exception);
            return;
        }
    }

    /**
     * Replaces any pending what 3 with one that carries this pid and address and is due in 5
     * seconds. Handler case 3 re-sends it while its checks pass, which gives a 5-second polling
     * loop: for example, pid 1234 for address X is rechecked every 5 seconds until the process is
     * gone or the current address changes.
     */
    private void sendPidMessage(int pid, String currentDeviceAddress) {
        if (this.timeoutHandler != null) {
            Message messageObtainMessage = this.timeoutHandler.obtainMessage();
            messageObtainMessage.what = 3;
            messageObtainMessage.arg1 = pid;
            messageObtainMessage.obj = currentDeviceAddress;
            this.timeoutHandler.removeMessages(3);
            this.timeoutHandler.sendMessageDelayed(messageObtainMessage, 5000L);
        }
    }

    /**
     * A null device sends nothing; otherwise the get_state reply for its address is parsed the
     * same way as an ota_state_changed parameter.
     */
    private void requestOtaState(final BluetoothDevice device) {
        boolean hasDevice = true;
        if (device == null) {
            hasDevice = false;
        }
        if (hasDevice) {
            MessageBridge.send(MessageBridge.buildDeviceCommand("get_state", device.getAddress(), ""), new ResponseCallback() {
                @Override
                public void onResponse(String str) {
                    TwsLog.debug("TwsCaltaVoModel", "GET_STATE => onResponse:" + str);
                    CaltaVoEventListener.this.handleOtaStateResponse(device.getAddress(), str);
                }
            });
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the presenter alive; a cleared
     * reference turns each case into a no-op, apart from the cleanup in case 3. The no-argument
     * Handler constructor binds to the Looper of the creating thread, so the presenter must be
     * built on a thread that has one.
     */
    private static class TimeoutHandler extends Handler {
        final WeakReference<CaltaVoEventListener> owner;

        TimeoutHandler(CaltaVoEventListener model) {
            this.owner = new WeakReference<>(model);
        }

        /**
         * Forwards to checkingManager.onTimeout; a collected presenter or a null manager makes it
         * a no-op.
         */
        private void applyCheckingState(CaltaVoEventListener model, boolean timeout) {
            if (model != null && model.checkingManager != null) {
                model.checkingManager.onTimeout(timeout);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            TwsLog.info("TwsCaltaVoModel", "TwsPairTimeoutHandler , msg.what == " + msg.what);
            CaltaVoEventListener model = this.owner.get();
            BluetoothDevice device;
            String targetAddress;
            int pid;
            // 1、2：配对超时；3：检查进程；4：查询 OTA 状态；5：加入弹窗忽略列表
            switch (msg.what) {
                case 1:
                    applyCheckingState(model, true);
                    break;
                case 2:
                    applyCheckingState(model, false);
                    break;
                case 3:
                    pid = msg.arg1;
                    targetAddress = (String) msg.obj;
                    // Any failed condition, including a collected presenter, ends the loop:
                    // timeout is reported as true, and every pending message on this handler is
                    // removed, not only what 3.
                    if (model == null || model.checkingManager == null || !model.checkingManager.hasDeviceBean()
                        || !TextUtils.equals(targetAddress, model.checkingManager.getCurrentAddress())
                        || !TwsCaltaVoUtils.isProcessExist(model.context, pid)) {
                        TwsLog.info("TwsCaltaVoModel", "TwsPairServiceDismissHandler handleMessage ignore this device");
                        applyCheckingState(model, true);
                        removeCallbacksAndMessages(null);
                        break;
                    } else {
                        TwsLog.info("TwsCaltaVoModel", "sendPidMessage mTwsPairCheckingManager currentDeviceBean is messageBean");
                        // Every condition still holds, so the check is scheduled again 5 seconds
                        // out.
                        model.sendPidMessage(pid, targetAddress);
                        break;
                    }
                case 4:
                    device = (BluetoothDevice) msg.obj;
                    if (model != null) {
                        TwsLog.info("TwsCaltaVoModel", "sendCheckOTAStateMessage updateOTAState");
                        model.requestOtaState(device);
                        break;
                    }
                    break;
                case 5:
                    device = (BluetoothDevice) msg.obj;
                    if (model != null) {
                        TwsLog.info("TwsCaltaVoModel", "sendLimitDialogMessage addDeviceToCheckingManagerDismissList");
                        model.addDeviceToDismissList(device);
                        break;
                    }
                    break;
            }
        }
    }

    private void addDeviceToDismissList(BluetoothDevice device) {
        this.checkingManager.addDeviceToDismissList(device);
    }
}
