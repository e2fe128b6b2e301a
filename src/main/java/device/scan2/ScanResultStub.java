/*
 * Receives device-discovery and connection events from a remote binder service and passes them on
 * to registered scan listeners. Bundles arrive through onDevice and are posted as message code 1
 * to a main-looper handler. The handler reads an integer "type" and the matching bundle keys,
 * parses JSON payloads with Gson or JsonUtils, and calls the private notify methods, so every
 * listener callback runs on the main thread. Each notify method copies the static listeners list
 * and calls each holder in turn. replaceListener and request lock the same list, and
 * ListenerHolder tracks the BLE addresses and Wi-Fi SSIDs seen under the current timestamp.
 */
package device.scan2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.IClientRequest;
import com.vivo.aiengine.find.device.sdk.IFoundDevice;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.connbase.nfc.NfcTouchedInfo;

import app.util.json.JsonUtils;
import connection2.ConnectionInfo;
import connection2.DeviceIdInfo;
import connection2.SwitchResult;
import device.scan.ScanInfo;
import app.util2.TwsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder-side implementation of IFoundDevice; binder calls such as onDevice only enqueue work, and
 * the parsing and listener calls happen later on the main looper.
 */
public class ScanResultStub extends IFoundDevice.Stub {


    /**
     * Created in the constructor; onDevice posts every incoming bundle to it, so the constructor
     * must run before any binder traffic arrives.
     */
    public Handler handler;

    /**
     * Shared across all instances and overwritten by request whenever a server_request_stub call
     * carries a non-null binder.
     */
    public static IClientRequest clientRequest;

    /**
     * Static, so every stub instance sends events to the same listeners. replaceListener changes
     * it under its own lock, and each notify method loops over a fresh copy, so a listener that
     * calls replaceListener from inside a callback does not disturb the loop in progress.
     */
    public static final List<ListenerHolder> listeners = new ArrayList<>();

    public ScanResultStub() {

        handler = new MessageHandler();
    }

    /**
     * Pairs one listener with its own de-duplication state, so two listeners registered at
     * different times each see their own first sighting of a device.
     */
    public static class ListenerHolder {

        public FoundDeviceApi.ScanResultListener listener;
        /**
         * BLE addresses already reported under lastBleTimestamp; the list is cleared when an event
         * arrives with a different timestamp.
         */
        public List<String> bleAddresses = new ArrayList<>();
        public List<String> wifiSsids = new ArrayList<>();
        /**
         * Starting at 0 means the first event, even one with the -1 default timestamp, counts as a
         * new round and clears the empty lists.
         */
        public long lastBleTimestamp = 0;
        public long lastWifiTimestamp = 0;

        public ListenerHolder(FoundDeviceApi.ScanResultListener listener) {
            this.listener = listener;
        }

        private FoundDeviceApi.ScanResultListener getListener() {
            return listener;
        }

        /**
         * Chooses found or update callbacks. Example: address A arriving with timestamps 100, 100
         * and then 200 gives found, update, then found again, because the new timestamp resets
         * bleAddresses.
         */
        private void notifyBleDevice(BluetoothDevice device, ScanResult result, String configJson, long timestamp, String selfAvatarUrl, String remoteAvatarUrl) {
            if (lastBleTimestamp != timestamp) {
                lastBleTimestamp = timestamp;
                bleAddresses.clear();
            }

            String address = device.getAddress();
            // The address is the de-duplication key, which is why notifyBle rejects devices with
            // an empty address before they get here.
            boolean first = !bleAddresses.contains(address);
            TwsLog.debug("ScanResultStub", "invoke function start : " + device + ", config = " + configJson);
            // A first sighting fires both the plain and the ForS callbacks, and so does an update,
            // so listeners get each event in both forms.
            if (first) {
                bleAddresses.add(address);
                listener.onFoundBleDevice(device, result, configJson);
                listener.onFoundBleDeviceForS(selfAvatarUrl, remoteAvatarUrl, result, configJson);
            } else {
                listener.onBleDeviceUpdate(device, result, configJson);
                listener.onBleDeviceUpdateForS(selfAvatarUrl, remoteAvatarUrl, result, configJson);
            }
            TwsLog.debug("ScanResultStub", "invoke function end :" + device + ", config = " + configJson);
        }

        /**
         * Keeps the same timestamp-based reset as the BLE path, but `first` is only logged: every
         * Wi-Fi event, repeated or not, reaches onFoundWifiDevice.
         */
        private void notifyWifiDevice(android.net.wifi.ScanResult result, String configJson, long timestamp) {
            if (lastWifiTimestamp != timestamp) {
                lastWifiTimestamp = timestamp;
                wifiSsids.clear();
            }
            String ssid = result.SSID;
            boolean first = !wifiSsids.contains(ssid);
            TwsLog.debug("ScanResultStub", "invoke function start");
            wifiSsids.add(ssid);
            listener.onFoundWifiDevice(result, configJson);
            TwsLog.debug("ScanResultStub", "invoke function end :  first = " + first + ", mWifiTimeStamp = " + lastWifiTimestamp + ", timestamp = " + timestamp + ", configJson = " + configJson);
        }

        /**
         * Unlike the BLE and Wi-Fi paths, any exception from the listener is caught and logged, so
         * the caller's loop goes on to the next holder.
         */
        private void notifyDisconnected(String d, int dataAmount, long timeStamp) {
            try {
                listener.onDisconnected(d, dataAmount);
                TwsLog.info("ScanResultStub", "invoke function onServiceDisconnected end" + ", d=" + d + ", dataAmount=" + dataAmount + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                TwsLog.error("ScanResultStub", "invoke function onServiceDisconnected error:" + e.toString());
            }
        }

        private void notifyConnectionInitiated(String d, ConnectionInfo connectionInfo, long timeStamp) {
            try {
                listener.onConnectionInitiated(d, connectionInfo);
                TwsLog.info("ScanResultStub", "invoke function onServiceConnectionInitiated end" + ", d=" + d + ", connectionInfo=" + connectionInfo + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                TwsLog.error("ScanResultStub", "invoke function onServiceConnectionInitiated error:" + e.toString());
            }
        }

        private void notifyConnectionResult(String d, DeviceIdInfo connectionResult, long timeStamp) {
            try {
                listener.onConnectionResult(d, connectionResult);
                TwsLog.info("ScanResultStub", "invoke function onServiceConnectionResult end" + ", d=" + d + ", connectionResult=" + connectionResult + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                TwsLog.info("ScanResultStub", "invoke function onServiceConnectionResult error:" + e.toString());
            }
        }

        /**
         * toJson runs inside the try, so a failure while building the log text is caught as well,
         * after the listener has already been called.
         */
        private void notifyTransferLayerSwitched(String d, SwitchResult switchResult, long timeStamp) {
            try {
                listener.onTransferLayerSwitched(d, switchResult);
                TwsLog.info("ScanResultStub", "invoke function onServiceTransferLayerSwitched end" + ", d=" + d + ", switchResult=" + JsonUtils.toJson(switchResult) + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                TwsLog.error("ScanResultStub", "invoke function onServiceTransferLayerSwitched end, error:" + e.toString());
            }
        }

        private void notifyService(ScanInfo scanInfo, long timeStamp) {
            try {
                listener.onFoundService(scanInfo);
                TwsLog.info("ScanResultStub", "invoke function onService end " + scanInfo + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                TwsLog.error("ScanResultStub", "invoke function onService error: " + e.toString() + ", " + scanInfo + ", timeStamp = " + timeStamp);
            }
        }

        /**
         * Public and called directly by the outer notifyNfcTouched rather than through a static
         * dispatch helper; dataAmount carries the bluetooth_connect_state value from the bundle.
         */
        public void notifyNfcTouched(List<NfcTouchedInfo> scanInfo, long timeStamp, int dataAmount) {
            try {
                listener.onNfcTouched(scanInfo, dataAmount);
                TwsLog.info("ScanResultStub", "invoke onNfcTouched function end " + scanInfo + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                TwsLog.error("ScanResultStub", "invoke function onNfcTouched error:" + e.toString());
            }
        }

        /**
         * Same as notifyNfcTouched but calls the second-callback method; the outer class picks one
         * of the two per event using the bundle's second-callback flag.
         */
        public void notifyNfcTouchedSecond(List<NfcTouchedInfo> scanInfo, long timeStamp, int dataAmount) {
            try {
                listener.onNfcTouchedSecondCallback(scanInfo, dataAmount);
                TwsLog.info("ScanResultStub", "invoke onNfcTouched SecondCallback function end " + scanInfo + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                TwsLog.error("ScanResultStub", "invoke function onNfcTouchedSecondCallback error:" + e.toString());
            }
        }

        /**
         * Used by replaceListener to match holders by identity against the listener being
         * replaced.
         */
        public static FoundDeviceApi.ScanResultListener listenerOf(ListenerHolder holder) {
            return holder.getListener();
        }

        /**
         * These static helpers only forward to the private instance methods with their arguments
         * unchanged.
         */
        public static void dispatchBle(ListenerHolder holder, BluetoothDevice device, ScanResult result, String configJson,
                                       long timeStamp, String selfAvatarUrl, String remoteAvatarUrl) {
            holder.notifyBleDevice(device, result, configJson, timeStamp, selfAvatarUrl, remoteAvatarUrl);
        }

        public static void dispatchWifi(ListenerHolder holder, android.net.wifi.ScanResult result, String configJson, long timeStamp) {
            holder.notifyWifiDevice(result, configJson, timeStamp);
        }

        public static void dispatchDisconnected(ListenerHolder holder, String d, int dataAmount, long timeStamp) {
            holder.notifyDisconnected(d, dataAmount, timeStamp);
        }

        public static void dispatchConnectionInitiated(ListenerHolder holder, String d, ConnectionInfo connectionInfo, long timeStamp) {
            holder.notifyConnectionInitiated(d, connectionInfo, timeStamp);
        }

        public static void dispatchConnectionResult(ListenerHolder holder, String d, DeviceIdInfo connectionResult, long timeStamp) {
            holder.notifyConnectionResult(d, connectionResult, timeStamp);
        }

        public static void dispatchTransferLayerSwitched(ListenerHolder holder, String d, SwitchResult switchResult, long timeStamp) {
            holder.notifyTransferLayerSwitched(d, switchResult, timeStamp);
        }

        public static void dispatchService(ListenerHolder holder, ScanInfo scanInfo, long timeStamp) {
            holder.notifyService(scanInfo, timeStamp);
        }
    }

    /**
     * Inner, non-static class, so handleMessage can reach the outer instance's private notify
     * methods.
     */
    public class MessageHandler extends Handler {

        public MessageHandler() {
            // Binding to the main looper makes every listener callback run on the main thread,
            // whatever thread built the stub or delivered the binder call.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Only code 1 is handled, matching the code onDevice uses; other codes and non-Bundle
            // payloads are dropped.
            if (msg.what == 1) {
                Object obj = msg.obj;
                if (obj instanceof Bundle) {
                    Bundle bundle = (Bundle) obj;
                    // The bundle comes across binder, so getParcelable needs this class loader to
                    // rebuild parcelable classes such as ScanResult; without it the unmarshalling
                    // can fail.
                    bundle.setClassLoader(MessageHandler.class.getClassLoader());
                    // "type" selects which kind of discovery or connection event the bundle carries
                    int type = bundle.getInt("type");
                    TwsLog.debug("ScanResultStub", "handle coming device info, type = " + type);
                    // BLE sighting. The selfAvatarUrl and remoteAvatarUrl arguments are read from
                    // the ble_name and mac_address keys.
                    if (type == 1) {
                        BluetoothDevice device = bundle.getParcelable("device");
                        ScanResult scanResult = bundle.getParcelable("scan_result");
                        String configJson = bundle.getString("config_json", null);
                        // A missing timestamp becomes -1 and is still compared like any other
                        // value in the holders' reset logic.
                        long timeStamp = bundle.getLong("timestamp", -1);
                        String selfAvatarUrl = bundle.getString("ble_name", null);
                        String remoteAvatarUrl = bundle.getString("mac_address", null);
                        notifyBle(device, scanResult, configJson, timeStamp, selfAvatarUrl, remoteAvatarUrl);
                    } else if (type == 2) {
                        android.net.wifi.ScanResult result = bundle.getParcelable("scan_result");
                        String configJson = bundle.getString("config_json", null);
                        long timeStamp = bundle.getLong("timestamp", -1);
                        notifyWifi(result, configJson, timeStamp);
                    } else if (type == 3) {
                        String configJson = bundle.getString("config_json", null);
                        long timeStamp = bundle.getLong("timestamp", -1);
                        notifyService(configJson, timeStamp);
                    } else if (type == 4) {
                        String configJson = bundle.getString("config_json", null);
                        long timeStamp = bundle.getLong("timestamp", -1);
                        notifyConnectionInitiated(configJson, timeStamp);
                    } else if (type == 5) {
                        String configJson = bundle.getString("config_json", null);
                        long timeStamp = bundle.getLong("timestamp", -1);
                        notifyConnectionResult(configJson, timeStamp);
                    } else if (type == 6) {
                        String d = bundle.getString("device_id", null);
                        String switchResult = bundle.getString("switch_result");
                        long timeStamp = bundle.getLong("timestamp", -1);
                        notifyTransferLayerSwitched(d, switchResult, timeStamp);
                    } else if (type == 7) {
                        String d = bundle.getString("device_id", null);
                        int dataAmount = bundle.getInt("data_amount", -1);
                        long timeStamp = bundle.getLong("timestamp", -1);
                        notifyDisconnected(d, dataAmount, timeStamp);
                    } else if (type == 8) {
                        String configJson = bundle.getString("config_json", null);
                        long timeStamp = bundle.getLong("timestamp", -1);
                        int dataAmount = bundle.getInt("bluetooth_connect_state", 0);
                        boolean isSecondCallback = bundle.getBoolean("bluetooth_connect_state_second_callback", false);
                        notifyNfcTouched(configJson, timeStamp, dataAmount, isSecondCallback);
                    }
                }
            }
        }
    }

    /**
     * Drops events with a null device or empty address, since the holders key BLE de-duplication
     * on the address.
     */
    private void notifyBle(BluetoothDevice device, ScanResult result, String configJson, long timeStamp,
                           String selfAvatarUrl, String remoteAvatarUrl) {

        if (device == null) {
            TwsLog.error("ScanResultStub", "notifyBle: device is null");
            return;
        }

        if (TextUtils.isEmpty(device.getAddress())) {
            TwsLog.error("ScanResultStub", "notifyBle: mac is empty");
            return;
        }
        // The copy is taken without the listeners lock; holders are called in registration order.
        List<ListenerHolder> copy = new ArrayList<>(listeners);
        for (ListenerHolder holder : copy) {
            ListenerHolder.dispatchBle(holder, device, result, configJson, timeStamp, selfAvatarUrl, remoteAvatarUrl);
        }
    }

    /**
     * Requires a non-empty SSID because each holder uses it as its Wi-Fi de-duplication key.
     */
    private void notifyWifi(android.net.wifi.ScanResult result, String configJson, long timeStamp) {
        if (result == null) {
            TwsLog.debug("ScanResultStub", "result is null");
            return;
        }
        if (TextUtils.isEmpty(result.SSID)) {
            TwsLog.error("ScanResultStub", "notifyWifi: mac is empty");
            return;
        }
        List<ListenerHolder> copy = new ArrayList<>(listeners);
        TwsLog.debug("ScanResultStub", "listener size = " + copy.size());


        for (ListenerHolder holder : copy) {
            ListenerHolder.dispatchWifi(holder, result, configJson, timeStamp);
        }
    }

    /**
     * An empty payload or a null Gson result skips dispatch entirely. Otherwise the device id is
     * taken from the parsed object and passed alongside it.
     */
    private void notifyConnectionInitiated(String configJson, long timeStamp) {
        if (TextUtils.isEmpty(configJson)) {
            TwsLog.debug("ScanResultStub", "result is null");
            return;
        }
        ConnectionInfo connectionInfo = new Gson().fromJson(configJson, ConnectionInfo.class);
        TwsLog.debug("ScanResultStub", "connectionInfo  is null :" + (connectionInfo == null));
        if (connectionInfo != null) {
            List<ListenerHolder> copy = new ArrayList<>(listeners);
            TwsLog.debug("ScanResultStub", "listener size = " + copy.size());

            for (ListenerHolder holder : copy) {
                ListenerHolder.dispatchConnectionInitiated(holder, connectionInfo.getDeviceId(), connectionInfo, timeStamp);
            }
        }
    }

    /**
     * Same flow as notifyConnectionInitiated, but the payload parses to DeviceIdInfo and the
     * device id comes from that object.
     */
    private void notifyConnectionResult(String configJson, long timeStamp) {
        if (TextUtils.isEmpty(configJson)) {
            TwsLog.debug("ScanResultStub", "result is null");
            return;
        }
        DeviceIdInfo connectionResult = new Gson().fromJson(configJson, DeviceIdInfo.class);
        TwsLog.debug("ScanResultStub", "connectionResult  is null :" + (connectionResult == null));
        if (connectionResult != null) {
            List<ListenerHolder> copy = new ArrayList<>(listeners);
            TwsLog.debug("ScanResultStub", "listener size = " + copy.size());

            for (ListenerHolder holder : copy) {
                ListenerHolder.dispatchConnectionResult(holder, connectionResult.getDeviceId(), connectionResult, timeStamp);
            }
        }
    }

    /**
     * No checks are made here, so a null device id or the -1 default amount reaches listeners as
     * it is.
     */
    private void notifyDisconnected(String d, int dataAmount, long timeStamp) {
        List<ListenerHolder> copy = new ArrayList<>(listeners);
        TwsLog.debug("ScanResultStub", "listener size = " + copy.size());

        for (ListenerHolder holder : copy) {
            ListenerHolder.dispatchDisconnected(holder, d, dataAmount, timeStamp);
        }
    }

    private void notifyService(String configJson, long timeStamp) {
        if (TextUtils.isEmpty(configJson)) {
            TwsLog.debug("ScanResultStub", "result is null");
            return;
        }

        ScanInfo scanInfo = new Gson().fromJson(configJson, ScanInfo.class);

        TwsLog.debug("ScanResultStub", "scanInfo  is null :" + (scanInfo == null));
        List<ListenerHolder> copy = new ArrayList<>(listeners);
        TwsLog.debug("ScanResultStub", "listener size = " + copy.size());

        // The copy is taken before the null check, but holders are only called when Gson produced
        // a ScanInfo.
        if (scanInfo != null) {

            for (ListenerHolder holder : copy) {
                ListenerHolder.dispatchService(holder, scanInfo, timeStamp);
            }
        }
    }

    private void notifyNfcTouched(String configJson, long timeStamp, int dataAmount, boolean isSecondCallback) {
        if (TextUtils.isEmpty(configJson)) {
            TwsLog.debug("ScanResultStub", "result is null");
            return;
        }

        // The TypeToken keeps the element type, which is otherwise erased, so Gson builds
        // NfcTouchedInfo objects; a plain List.class would give untyped maps.
        List<NfcTouchedInfo> scanInfo = new Gson().fromJson(configJson, new TypeToken<List<NfcTouchedInfo>>() {
        }.getType());

        TwsLog.debug("ScanResultStub", "scanInfo  is null :" + (scanInfo == null));
        List<ListenerHolder> copy = new ArrayList<>(listeners);
        TwsLog.debug("ScanResultStub", "listener size = " + copy.size());

        if (scanInfo != null) {
            for (ListenerHolder holder : copy) {
                // Each event goes to exactly one of the two NFC callbacks for every holder, chosen
                // by the flag read from the bundle.
                if (isSecondCallback) {
                    holder.notifyNfcTouchedSecond(scanInfo, timeStamp, dataAmount);
                } else {
                    holder.notifyNfcTouched(scanInfo, timeStamp, dataAmount);
                }
            }
        }
    }

    /**
     * The parsed result is passed to every holder without a null check, and the device id comes
     * from its own bundle key rather than from the JSON.
     */
    private void notifyTransferLayerSwitched(String d, String switchResultStr, long timeStamp) {
        SwitchResult switchResult = JsonUtils.fromJson(switchResultStr);
        List<ListenerHolder> copy = new ArrayList<>(listeners);
        TwsLog.debug("ScanResultStub", "listener size = " + copy.size());

        for (ListenerHolder holder : copy) {
            ListenerHolder.dispatchTransferLayerSwitched(holder, d, switchResult, timeStamp);
        }
    }

    /**
     * A fixed version code reported over the IFoundDevice interface.
     */
    @Override
    public int getSdkApiVersionCode() {
        return 16;
    }

    /**
     * Null bundles are dropped. The message is tied to handler and given code 1, so sendToTarget
     * queues it for MessageHandler on the main looper, and the binder thread returns without
     * waiting.
     */
    @Override
    public void onDevice(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Message msg = Message.obtain(handler, 1, bundle);
        msg.sendToTarget();
    }

    /**
     * Events share the request path with a null callback, so only the server_request_stub id does
     * anything.
     */
    @Override
    public void onEvent(String event, Bundle arg) {
        request(event, arg, null);
    }

    /**
     * Returns null for every event and argument.
     */
    @Override
    public Bundle query(String event, Bundle arg) {
        return null;
    }

    /**
     * Only the server_request_stub id with a non-null args bundle has an effect. A non-null binder
     * under k_client_request is wrapped with asInterface and replaces the stored clientRequest; a
     * null binder leaves the old one in place.
     */
    @Override
    public void request(String id, Bundle args, MessageCallback callback) {
        if (id == null) {
            return;
        }
        if (id.equals("server_request_stub")) {
            if (args == null) {
                return;
            }
            // Uses the same lock as replaceListener, so storing clientRequest never overlaps a
            // listener list change.
            synchronized (listeners) {
                IBinder binder = args.getBinder("k_client_request");
                if (binder != null) {
                    clientRequest = IClientRequest.Stub.asInterface(binder);
                }
            }
        }
    }

    /**
     * Does nothing when newListener is null or identical to old. Otherwise it removes every holder
     * whose listener is old by identity and appends a new holder. Example: with [A], replace(A, B)
     * gives [B], and then replace(null, C) gives [B, C].
     */
    public static void replaceListener(FoundDeviceApi.ScanResultListener old, FoundDeviceApi.ScanResultListener newListener) {
        if (old == newListener || newListener == null) {
            TwsLog.debug("ScanResultStub", "replaceListener return, new one is " + newListener);
            return;
        }
        synchronized (listeners) {
            if (old != null) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing straight from the list during the loop would throw.
                Iterator<ListenerHolder> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ListenerHolder holder = iterator.next();
                    if (ListenerHolder.listenerOf(holder) == old) {
                        iterator.remove();
                    }
                }
            }
            // The new holder starts with empty lists and zero timestamps, so its next BLE event
            // for any device counts as a first sighting. An old that was never registered still
            // leads to newListener being appended.
            listeners.add(new ListenerHolder(newListener));
            TwsLog.debug("ScanResultStub", "add listener : " + newListener);
        }
    }
}
