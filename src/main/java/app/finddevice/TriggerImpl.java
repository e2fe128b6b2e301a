/*
 * Forwards scan triggers and BLE or Wi-Fi scan-config registrations from the app to a bound remote
 * scan service. Each request becomes a Message on a HandlerThread that is created on demand, and
 * TriggerHandler does all service work on that thread. While no binder is present, requests are
 * copied into pendingMessages and a bind is started. onServiceConnected then posts MSG_BIND, which
 * stores the proxy and replays the queue. Each send reschedules MSG_RELEASE_SERVICE, which unbinds
 * and quits the thread after a quiet period. Config callbacks wait in callbacks until the service
 * answers.
 */
package app.finddevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.IScanTrigger;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.ScanTrigger;
import com.vivo.aiengine.find.device.sdk.SdkInfo;

import app.model.BleScanConfig;
import app.model.DeviceStatus;
import app.model.ScanCallback2;

import app.util2.TwsLog;
import app.crypto2.HexUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 触发扫描实现
 */
public class TriggerImpl extends ScanTrigger implements ServiceConnection {

    /**
     * Supplies the package name, the binding and the service version check; when it is null,
     * sendToHandler skips that check.
     */
    public Context context;

    /**
     * Created by the first send and set back to null by releaseService; it is read and written
     * only under lock.
     */
    public Handler handler;
    public final Object lock = new Object();

    /**
     * Proxy to the remote service. It is null until MSG_BIND is handled, and again after a
     * disconnect or a release; requests handled while it is null are queued.
     */
    public IScanTrigger scanTrigger;

    /**
     * Keyed by callback hashCode, so it holds one entry per callback object. An entry is put
     * before a config message is queued and removed when the request goes to the service or when
     * queueing fails.
     */
    public ConcurrentHashMap<Integer, ScanCallback2> callbacks = new ConcurrentHashMap<>();

    public int retryCount = 0;
    public long lastScanTime = 0;

    /**
     * What codes dispatched by TriggerHandler; MSG_RELEASE_SERVICE is only ever posted with a
     * delay, by sendToHandler.
     */
    private static final int MSG_TRIGGER_SCAN = 1;
    private static final int MSG_QUIT_SCAN = 2;
    private static final int MSG_RELEASE_SERVICE = 3;
    private static final int MSG_BIND = 4;
    private static final int MSG_DISCONNECT = 5;
    private static final int MSG_REGISTER_BLE_TRIGGER = 8;
    private static final int MSG_UNREGISTER_BLE_TRIGGER = 9;
    private static final int MSG_REGISTER_WIFI_TRIGGER = 10;
    private static final int MSG_UNREGISTER_WIFI_TRIGGER = 11;

    /**
     * Copies of requests handled before the binder arrived, replayed in arrival order by
     * onScanBinderReady. Only methods that run from handleMessage touch it.
     */
    public LinkedList<Message> pendingMessages = new LinkedList<>();

    public TriggerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void triggerBleScan(long timeout) {
        // scan type 1: BLE
        triggerWithTimeout(1, timeout);
    }

    @Override
    public void triggerWifiScan(long timeout) {
        // scan type 2: Wi-Fi
        triggerWithTimeout(2, timeout);
    }

    @Override
    public void triggerBleAndWifiScan(long timeout) {
        // scan type 3: BLE and Wi-Fi
        triggerWithTimeout(3, timeout);
    }

    @Override
    public void quitScan() {
        // Besides stopping the scan, this shortens the idle release delay to 2 s (see
        // sendToHandler).
        sendSimple(MSG_QUIT_SCAN);
    }

    @Override
    public void addBleScanConfig(List<BleScanConfig> configs, ScanCallback2 callback) {
        // Builds {"ble_scan_config": [...]} with one object per config; an empty list still sends
        // an empty array.
        JSONArray jsonArray = new JSONArray();
        JSONObject params = new JSONObject();
        for (BleScanConfig config : configs) {
            if (TextUtils.isEmpty(config.uuid) && TextUtils.isEmpty(config.manufacturerId)) {
                TwsLog.warn("TriggerImpl", "params Lost");
                callback.onResult(false);
            }
            JSONObject jsonObject = new JSONObject();
            // A uuid takes precedence: manufacturerID and manufacturerData are sent only for
            // configs that have no uuid.
            if (!TextUtils.isEmpty(config.uuid)) {
                putIfNotEmpty("uuid", config.uuid, jsonObject);
            } else {
                putIfNotEmpty("manufacturerID", config.manufacturerId, jsonObject);
                putOptional("manufacturerData", config.manufacturerData, jsonObject);
            }
            putIfNotEmpty("manufacturerDataArg", HexUtil.toHex(config.manufacturerDataArg), jsonObject);
            putIfNotEmpty("manufacturerMaskArg", HexUtil.toHex(config.manufacturerMaskArg), jsonObject);
            putIfNotEmpty("name_regex", config.nameRegex, jsonObject);
            putIfNotEmpty("mac", config.mac, jsonObject);

            putIfNotEmpty("custom_data", config.customData, jsonObject);
            // Every entry carries this app's package name.
            putIfNotEmpty("package", context.getPackageName(), jsonObject);

            // putOptional leaves out keys whose value is null, so unset options are not sent at
            // all.
            putOptional("screen_off_enable", config.screenOffEnable, jsonObject);
            putOptional("ignore_time", config.ignoreTime, jsonObject);
            putOptional("min_rssi", config.minRssi, jsonObject);
            putOptional("game_mode", config.gameMode, jsonObject);
            putOptional("include_connected", config.includeConnected, jsonObject);
            putOptional("keyguardScan", config.keyguardScan, jsonObject);
            putOptional("priority", config.priority, jsonObject);

            jsonArray.put(jsonObject);
        }
        try {
            params.put("ble_scan_config", jsonArray);
        } catch (JSONException e) {
            TwsLog.warn("TriggerImpl", "ble parse err");
        }
        registerBleConfig(params.toString(), callback);
    }

    @Override
    public void addWifiScanConfig(List<DeviceStatus> scans, ScanCallback2 callback) {
        JSONArray jsonArray = new JSONArray();
        JSONObject params = new JSONObject();
        // Fields map per entry as follows: deviceName to SSID_regex, deviceAddress to custom_data,
        // connected to 5g, enabled to game_mode and type to priority.
        for (DeviceStatus scan : scans) {
            JSONObject jsonObject = new JSONObject();
            putIfNotEmpty("SSID_regex", scan.deviceName, jsonObject);
            putIfNotEmpty("custom_data", scan.deviceAddress, jsonObject);
            putIfNotEmpty("package", context.getPackageName(), jsonObject);
            putOptional("5g", scan.connected, jsonObject);
            putOptional("game_mode", scan.enabled, jsonObject);
            putOptional("priority", scan.type, jsonObject);
            jsonArray.put(jsonObject);
        }
        try {
            params.put("wifi_scan_config", jsonArray);
        } catch (JSONException e) {
            TwsLog.error("TriggerImpl", "wifi parse err", e);
        }
        registerWifiConfig(params.toString(), callback);
    }

    @Override
    public void removeBleScanConfig(ScanCallback2 callback) {
        // The bundle carries no config, so the request is told apart only by its action and its
        // callback hashCode.
        Bundle data = new Bundle();
        int hashcode = callback.hashCode();
        // When the service is missing, the callback gets false at once and is not stored.
        // Stored before queueing; the handler looks it up by hashCode on its own thread.
        callbacks.put(hashcode, callback);
        if (!sendToHandler(MSG_UNREGISTER_BLE_TRIGGER, hashcode, 0, data)) {
            callbacks.remove(hashcode);
            TwsLog.debug("TriggerImpl", "server disable return");
            callback.onResult(false);
            return ;
        }
    }

    @Override
    public void removeWifiScanConfig(ScanCallback2 callback) {
        // Same flow as removeBleScanConfig, but with the Wi-Fi unregister action.
        Bundle data = new Bundle();
        int hashcode = callback.hashCode();
        callbacks.put(hashcode, callback);
        if (!sendToHandler(MSG_UNREGISTER_WIFI_TRIGGER, hashcode, 0, data)) {
            callbacks.remove(hashcode);
            TwsLog.debug("TriggerImpl", "server disable return");
            callback.onResult(false);
            return ;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Hands the binder to the handler thread, so scanTrigger is set on the thread that
        // processes requests.
        sendToHandler(MSG_BIND, 0, 0, iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The handler also clears scanTrigger, but only after the messages already queued. The
        // direct reset here makes any request handled from now on queue itself and bind again.
        sendSimple(MSG_DISCONNECT);
        scanTrigger = null;
        retryCount = 0;
        lastScanTime = 0;
    }

    /**
     * Skips null and empty strings, so absent fields are simply missing from the JSON.
     */
    private void putIfNotEmpty(String key, String value, JSONObject jsonObject) {
        if (!TextUtils.isEmpty(value)) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                TwsLog.warn("TriggerImpl", "check err");
            }
        }
    }

    /**
     * JSONObject.putOpt does nothing when the value is null; any other value is stored as given.
     */
    private void putOptional(String key, Object value, JSONObject jsonObject) {
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            TwsLog.warn("TriggerImpl", "put err");
        }
    }

    /**
     * The callback is stored under its hashCode before queueing because the handler thread fetches
     * it by msg.arg1. If the service is unavailable, the entry is undone and the caller gets false
     * at once.
     */
    private void registerBleConfig(String ble, ScanCallback2 callback) {
        Bundle data = new Bundle();
        data.putString("k_ble_config_change", ble);
        int hashcode = callback.hashCode();
        callbacks.put(hashcode, callback);
        if (!sendToHandler(MSG_REGISTER_BLE_TRIGGER, hashcode, 0, data)) {
            callbacks.remove(hashcode);
            TwsLog.debug("TriggerImpl", "server disable return");
            callback.onResult(false);
            return ;
        }
    }

    private void registerWifiConfig(String wifi, ScanCallback2 callback) {
        Bundle data = new Bundle();
        data.putString("k_wifi_config_change", wifi);
        int hashcode = callback.hashCode();
        callbacks.put(hashcode, callback);
        if (!sendToHandler(MSG_REGISTER_WIFI_TRIGGER, hashcode, 0, data)) {
            callbacks.remove(hashcode);
            TwsLog.debug("TriggerImpl", "server disable return");
            callback.onResult(false);
            return ;
        }
    }

    /**
     * The primitive timeout is boxed to a Long in msg.obj, which triggerScanInternal requires; the
     * scan type travels in arg1.
     */
    private void triggerWithTimeout(int type, long timeout) {
        sendToHandler(MSG_TRIGGER_SCAN, type, 0, timeout);
    }

    /**
     * Picks one of two service packages according to SdkInfo.existConnbase and binds with
     * BIND_AUTO_CREATE. If bindService throws, the exception is ignored and queued requests wait
     * for a later bind.
     */
    private void bindScanService() {
        String pkg;
        if (SdkInfo.existConnbase(context)) {
            pkg = "com.vivo.connbase";
        } else {
            pkg = "com.vivo.aiengine";
        }
        TwsLog.debug("TriggerImpl", "try bind " + pkg);
        Intent intent = new Intent("com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE");
        intent.setPackage(pkg);
        try {
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception ignore) {

        }
    }

    /**
     * Returns false only when a context is present and the service version is negative. Otherwise
     * it returns true, even when no handler exists and the message is dropped.
     */
    private boolean sendToHandler(int type, int a, int b, Object o) {
        /**
         * 1. 服务可用
         * 2. 支持Handler
         */
        if (context != null) {
            int version = SdkInfo.getScanServiceVersion(context);
            if (version < 0) {
                return false;
            }
        }

        // The lock keeps releaseService, which runs on the handler thread, from nulling the
        // handler between its creation and the post.
        synchronized (lock) {
            if (handler == null) {
                // A disconnect with no live thread has nothing to clear, so it does not start a
                // new thread.
                if (type != MSG_DISCONNECT) {
                    // The timestamp gives each new thread a distinct name.
                    HandlerThread thread = new HandlerThread("TriggerImpl" + System.currentTimeMillis());
                    thread.start();
                    Looper looper = thread.getLooper();
                    if (looper != null) {
                        handler = new TriggerHandler(looper);
                    }
                }
            }
            if (handler != null) {
                handler.obtainMessage(type, a, b, o).sendToTarget();
                // release the service once no message has arrived for a while
                long disconnectTimeout = 20 * 1000;
                // Example: a trigger at t=0 schedules the release for 20 s; a quitScan at t=5 s
                // moves it to 7 s.
                if (type == MSG_QUIT_SCAN) {
                    disconnectTimeout = 2 * 1000;
                }
                // Removing first keeps only one pending release, so the quiet period always
                // restarts from the latest send.
                handler.removeMessages(MSG_RELEASE_SERVICE);
                handler.sendEmptyMessageDelayed(MSG_RELEASE_SERVICE, disconnectTimeout);
            }
        }
        return true;
    }

    private void sendSimple(int type) {
        sendToHandler(type, 0, 0, null);
    }

    /**
     * Runs on the handler thread. When bound, it takes the callback out of the map and sends the
     * bundle with the given action; the reply's K_RESULT_BOOL becomes the result, defaulting to
     * false. When unbound, it queues a copy and binds, and the callback stays in the map for the
     * replay.
     */
    private void sendConfigChange(Message msg, String action) {
        if (msg == null || !(msg.obj instanceof Bundle)) {
            return;
        }
        Bundle data = (Bundle) msg.obj;
        ScanCallback2 callback = callbacks.get(msg.arg1);
        if (scanTrigger != null) {
            callbacks.remove(msg.arg1);
            try {
                scanTrigger.request(context.getPackageName(), action, data, new MessageCallback.MessageCallbackStub() {
                    @Override
                    public void onComplete(Bundle result) throws RemoteException {
                        if (callback != null) {
                            callback.onResult(result.getBoolean("K_RESULT_BOOL", false));
                        }
                    }
                });
            } catch (Exception e) {
                TwsLog.error("TriggerImpl", "config change err", e);
                // A failed request still answers the caller, with false.
                if (callback != null) {
                    callback.onResult(false);
                }
            }

        } else {
            // A copy is queued because the Looper recycles msg after handleMessage returns.
            Message newMsg = copyMessage(msg);
            pendingMessages.add(newMsg);
            bindScanService();
        }
    }

    /**
     * Resets the counters and asks the service to quit. With no binder nothing is sent, and unlike
     * other requests this one is not queued.
     */
    private void stopScanInternal() {
        retryCount = 0;
        lastScanTime = 0;
        if (scanTrigger != null) {
            try {
                scanTrigger.quitScan(context.getPackageName(), null);
            } catch (Exception e) {
                TwsLog.error("TriggerImpl", "quit scan err", e);
            }
        }
    }

    /**
     * Messages whose obj is not a Long are ignored. Unbound requests are queued and replayed after
     * binding, the same way as config changes.
     */
    private void triggerScanInternal(Message msg) {
        if (msg != null && msg.obj instanceof Long) {
            int type = msg.arg1;
            long timeout = (long) msg.obj;
            if (scanTrigger != null) {
                retryCount = 0;
                lastScanTime = 0;
                try {
                    TwsLog.debug("TriggerImpl", "trigger, type = " + type + ", timeout = " + timeout);
                    scanTrigger.triggerScan(context.getPackageName(), type, timeout, null);
                } catch (Exception e) {
                    TwsLog.error("TriggerImpl", "TriggerScan err", e);
                }
            } else {
                Message newMsg = copyMessage(msg);
                pendingMessages.add(newMsg);
                bindScanService();
            }
        }
    }

    /**
     * The copy has no target; it gets one when it is sent on replay.
     */
    private Message copyMessage(Message msg) {
        Message newMsg = Message.obtain();
        newMsg.what = msg.what;
        newMsg.arg1 = msg.arg1;
        newMsg.arg2 = msg.arg2;
        // obj is shared, not copied, so the queued copy refers to the same Bundle or Long.
        newMsg.obj = msg.obj;
        return newMsg;
    }

    /**
     * Run by the delayed MSG_RELEASE_SERVICE. It unbinds only if a binder was received, then drops
     * the proxy and quits the looper. quitSafely still delivers messages already due but drops
     * later ones. The next send builds a new thread.
     */
    private void releaseService() {
        if (scanTrigger != null) {
            try {
                context.unbindService(this);
            } catch (Exception ignore) {

            }
        }
        clearScanTrigger();
        synchronized (lock) {
            if (handler != null) {
                handler.getLooper().quitSafely();
                handler = null;
            }
        }
    }

    /**
     * Stores the proxy; if the conversion throws, the old value stays. Each queued copy is then
     * re-posted to the handler, which runs it after this message, and the iterator removes each
     * copy so none is sent twice.
     */
    private void onScanBinderReady(IBinder binder) {
        try {
            scanTrigger = IScanTrigger.Stub.asInterface(binder);
        } catch (Exception ignore) {

        }
        TwsLog.debug("TriggerImpl", "pending msg size = " + pendingMessages.size());
        Iterator<Message> it = pendingMessages.iterator();
        while (it.hasNext()) {
            Message msg = it.next();
            handler.sendMessage(msg);
            it.remove();
        }
    }

    private void clearScanTrigger() {
        scanTrigger = null;
    }

    /**
     * Dispatches each what code to the matching method on the looper's thread; unknown codes are
     * ignored.
     */
    public class TriggerHandler extends Handler {
        public TriggerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            TwsLog.debug("TriggerImpl", "handle what = " + msg.what);
            switch (msg.what) {
                case MSG_BIND:
                    if (msg.obj instanceof IBinder) {
                        onScanBinderReady((IBinder) msg.obj);
                    }
                    break;
                case MSG_DISCONNECT:
                    clearScanTrigger();
                    break;
                case MSG_REGISTER_BLE_TRIGGER: {
                    sendConfigChange(msg, "ACTION_REGISTER_BLE_TRIGGER");
                    break;
                }
                case MSG_UNREGISTER_BLE_TRIGGER: {
                    sendConfigChange(msg, "ACTION_UNREGISTER_BLE_TRIGGER");
                    break;
                }
                case MSG_REGISTER_WIFI_TRIGGER: {
                    sendConfigChange(msg, "ACTION_REGISTER_WIFI_TRIGGER");
                    break;
                }
                case MSG_UNREGISTER_WIFI_TRIGGER: {
                    sendConfigChange(msg, "ACTION_UNREGISTER_WIFI_TRIGGER");
                    break;
                }
                case MSG_RELEASE_SERVICE: {
                    releaseService();
                    break;
                }
                case MSG_TRIGGER_SCAN:
                    triggerScanInternal(msg);
                    break;
                case MSG_QUIT_SCAN:
                    stopScanInternal();
                    break;
                default:
                    break;
            }
        }
    }
}
