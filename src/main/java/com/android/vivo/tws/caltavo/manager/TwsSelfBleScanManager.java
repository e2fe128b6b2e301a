/*
 * Runs a BLE scan whose filters come from a list of scan configs, loaded from a config content
 * provider or, failing that, from a bundled JSON asset. The public
 * startBleScanning/stopBleScanning set requestScan and switch the system low-power scan interval
 * and window. ScanHandler, on the main looper, restarts or stops the scan when Bluetooth profile
 * or Wi-Fi state changes. Each result is matched against the same scanConfigs list that built the
 * filters: "tws" matches go to CaltaVoEventListener, other matches go to ScanResultSink after an
 * RSSI cut-off. scanConfigs is rewritten on a worker thread, so every access locks on the list
 * itself.
 */
package com.android.vivo.tws.caltavo.manager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import app.util3.BytesUtils;
import app.presenter.CaltaVoEventListener;
import caltavo.animation.DefaultScanData;
import caltavo.animation.HexCodec;
import caltavo.animation.TwsCaltaVoUtils;
import scansink.ScanResultSink;
import app.util2.TwsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwsSelfBleScanManager {
    // 根据solution名称确定采取不同的动作
    private static final String productSolution = SystemProperties.get("ro.vivo.product.solution", "");
    /**
     * Per-solution JSON key for the RSSI threshold. For a solution "X" it reads
     * "X_rssi_threshold"; with no solution property it becomes "_rssi_threshold". parseConfigs
     * falls back to the plain "rssi_threshold" key when this one is missing or 0.
     */
    private static final String rssiThresholdKey = productSolution + "_rssi_threshold";
    //启动蓝牙扫描
    private boolean requestScan = false;
    //是否正在扫描
    private boolean scanning = false;
    /**
     * Set to wall-clock milliseconds only by startBleScanning and passed with each non-tws result
     * to ScanResultSink. Restarts driven by ScanHandler do not refresh it, so it marks the last
     * public start request.
     */
    private long scanStartTime = -1;
    // 扫描配置信息
    private List<CaltaVoData> scanConfigs = new ArrayList<>();

    private Context context;
    private CaltaVoEventListener listener;

    /**
     * Posts to the main looper, so scan start and stop from broadcasts and profile callbacks run
     * on one thread.
     */
    private ScanHandler handler;

    private final ScanResultSink scanResultSink;

    private BleScanCallback scanCallback = new BleScanCallback();
    private PowerManager powerManager;
    /**
     * Re-queries the config provider whenever the provider broadcasts that it has finished
     * updating this config key. Any action other than the one registered in the constructor is
     * ignored.
     */
    private BroadcastReceiver updateFinishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_BleCalreNor".equals(intent.getAction())) {
                requestConfigUpdate();
            }
        }
    };

    //wifi连接
    private boolean wifiConnected = false;

    //是否允许扫描（三星机型在蓝牙和wifi均已连接时为false）
    private boolean shouldScan = true;

    private BluetoothProfile headsetProfile;
    private BluetoothProfile a2dpProfile;

    private BroadcastReceiver connectionReceiver;

    public TwsSelfBleScanManager(Context context, CaltaVoEventListener listener) {
        // The handler is created first because the profile callbacks registered by
        // initProfileProxies post to it.
        this.handler = new ScanHandler(Looper.getMainLooper());
        this.context = context;
        this.listener = listener;

        scanResultSink = new ScanResultSink(context);

        // Defaults go in before the asynchronous config load, so the list is never empty. If the
        // loaded config yields no usable entries, these defaults stay in place.
        addDefaultConfigs();

        //更新设备机型配置的Filter
        requestConfigUpdate();

        if (context != null) {
            context.registerReceiver(updateFinishReceiver, new IntentFilter("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_BleCalreNor"));
        }
        powerManager = (PowerManager) context
                .getSystemService(context.POWER_SERVICE);

        // Profile proxies connect asynchronously. Until they connect, isBtConnected reports false
        // because both profile fields are still null.
        initProfileProxies();

    }

    /**
     * 初始化Bluetooth Profile Proxy
     */
    private void initProfileProxies() {
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // Headset proxy. The stop is posted only on the first connection of the proxy, and
            // only for the gated solution when Wi-Fi and a Bluetooth device are both connected.
            // Pending starts and stops are cleared first, so the immediate stop is the only queued
            // scan message.
            btAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    boolean headsetPreviousNull = (headsetProfile == null);
                    headsetProfile = (BluetoothProfile) proxy;
                    boolean headSetNull = (headsetProfile == null);
                    if (headsetPreviousNull && !headSetNull &&
                            "SAMSUNG".equals(productSolution) &&
                            (isWifiConnected() && isBtConnected())) {
                        handler.removeMessages(MESSAGE_START_BLE_SCAN);
                        handler.removeMessages(MESSAGE_STOP_BLE_SCAN);
                        handler.sendEmptyMessage(MESSAGE_STOP_BLE_SCAN);
                    }
                }

                @Override
                public void onServiceDisconnected(int i) {
                }
            }, BluetoothProfile.HEADSET);
            // Same first-connection check as the headset proxy, applied to the A2DP proxy. Either
            // proxy connecting can trigger the stop.
            btAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    boolean a2dpPreviousNull = (a2dpProfile == null);
                    a2dpProfile = (BluetoothProfile) proxy;
                    boolean a2dpNull = (a2dpProfile == null);
                    if (a2dpPreviousNull && !a2dpNull &&
                            "SAMSUNG".equals(productSolution) &&
                            (isWifiConnected() && isBtConnected())) {
                        handler.removeMessages(MESSAGE_START_BLE_SCAN);
                        handler.removeMessages(MESSAGE_STOP_BLE_SCAN);
                        handler.sendEmptyMessage(MESSAGE_STOP_BLE_SCAN);
                    }
                }

                @Override
                public void onServiceDisconnected(int i) {
                }
            }, BluetoothProfile.A2DP);

            // The receiver keeps wifiConnected current after this point. The lookup below only
            // seeds its initial value.
            registerConnectionReceiver();

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any non-null Wi-Fi network counts as connected at start-up. Later changes come from
            // NETWORK_STATE_CHANGED_ACTION through handleWifiConnectionChanged.
            Network network = cm.getNetworkForType(ConnectivityManager.TYPE_WIFI);
            if (network != null) {
                wifiConnected = true;
            } else {
                wifiConnected = false;
            }
            TwsLog.debug(TAG, "initProfileProxy mWifiConnected: " + wifiConnected);
        } catch (Exception e) {
            TwsLog.error(TAG, "initProfileProxy, e = " + e);
        }
    }

    /**
     * 判断是否有连接上的蓝牙
     *
     * @return true，存在；false，不存在
     */
    private boolean isBtConnected() {
        // Returns true if either the headset or the A2DP proxy lists at least one connected
        // device. A missing proxy or any exception from the queries yields false.
        boolean btConnected = false;
        try {
            //判断是否有连接上的蓝牙
            List<BluetoothDevice> headsetDevices = null;
            List<BluetoothDevice> a2dpDevices = null;
            if (headsetProfile != null) {
                headsetDevices = headsetProfile.getConnectedDevices();
            }
            if (a2dpProfile != null) {
                a2dpDevices = a2dpProfile.getConnectedDevices();
            }

            if (headsetDevices != null && headsetDevices.size() > 0) {
                btConnected = true;
            } else if (a2dpDevices != null && a2dpDevices.size() > 0) {
                btConnected = true;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "isBtConnected, e = ", e);
        }
        TwsLog.debug(TAG, "isBtConnected " + btConnected);
        return btConnected;
    }

    /**
     * Reports false when no PowerManager is available, which makes ScanHandler refuse to start a
     * scan.
     */
    private boolean isScreenInteractive() {
        if (powerManager != null) {
            return powerManager.isInteractive();
        } else {
            return false;
        }
    }

    private boolean isWifiConnected() {
        TwsLog.debug(TAG, "isWifiConnected " + wifiConnected);
        return wifiConnected;
    }

    private static final String TAG = "TwsSelfBleScanManager";

    /**
     * Reads the bundled asset line by line and concatenates the lines without separators before
     * parsing. Read or parse errors are logged, and the current scanConfigs is left unchanged.
     */
    private void loadConfigFromLocal() {
        StringBuilder jsonFile = new StringBuilder();
        BufferedReader bufReader = null;
        try {
            InputStream inputStream = this.context.getAssets().open("bleCalreNor.json");
            bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            String line;
            while ((line = bufReader.readLine()) != null) {
                jsonFile.append(line);
            }

            this.parseConfigs(jsonFile.toString());
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "loadConfigFromLocal, e =", e);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException closeException) {
                    TwsLog.errorWithThrowable(TAG, "loadConfigFromLocal close, e = ", closeException);
                }
            }

        }

    }

    // 使用服务器下发的配置；若其中没有默认的uuid或厂商ID，则再加上默认配置
    private void parseConfigs(String content) {
        // Each valid "scan_config" entry is turned into one CaltaVoData, with fields reused as
        // follows: name is the UUID filter, type the RSSI threshold, address the package, modelId
        // the regex, serial the raw JSON, flags the manufacturer ID, adData and scanResponse the
        // data and mask, rssi the byte start, txPower the byte length, imageUrl the match type,
        // and description the match value.
        if (TextUtils.isEmpty(content)) {
            TwsLog.info(TAG, "parseConfigs content null!");
        } else {
            List list = new ArrayList();
            boolean overrideTws = false;

            try {
                JSONObject root = new JSONObject(content);
                JSONArray confLists = root.optJSONArray("scan_config");
                if (confLists != null && confLists.length() != 0) {
                    for (int i = 0; i < confLists.length(); ++i) {
                        JSONObject json = confLists.optJSONObject(i);
                        if (json != null) {
                            String uuidFilter = json.optString("uuid_filter");
                            // A value of 0 is treated as unset. Example: {"rssi_threshold":-70}
                            // with no solution-specific key gives -70; with neither key present
                            // the threshold is -100.
                            int rssiThreshold = json.optInt(rssiThresholdKey, 0);
                            if (rssiThreshold == 0) {
                                rssiThreshold = json.optInt("rssi_threshold", -100);
                            }

                            String packageName = json.optString("package");
                            if (TextUtils.isEmpty(packageName)) {
                                continue;
                            }
                            // 非tws的配置仅在对应应用已安装时生效
                            if (!TextUtils.equals(packageName, "tws")) {
                                boolean supported = false;
                                try {
                                    PackageInfo packageInfo = this.context.getPackageManager()
                                            .getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                                    // Entries for packages that are not installed are skipped, so
                                    // they add neither a filter nor a match rule.
                                    supported = packageInfo != null;
                                } catch (PackageManager.NameNotFoundException nameNotFound) {
                                    TwsLog.errorWithThrowable(TAG, "parseConfigs() e = ", nameNotFound);
                                }
                                if (!supported) {
                                    TwsLog.debug(TAG, "parseConfigs() not support " + packageName);
                                    continue;
                                }
                            }
                            String modelId = json.optString("regex_filter");
                            String manufacturerId = json.optString("manufacturerID");
                            String manufacturerDataArg = json.optString("manufacturerDataArg");
                            String manufacturerMaskArg = json.optString("manufacturerMaskArg");
                            // A malformed manufacturer ID or hex string leaves the remaining
                            // values at 0 or null and keeps the entry. With flags still 0, the
                            // entry then acts as a service-UUID filter built from uuid_filter.
                            int flags = 0;
                            byte[] scanResponseData = null;
                            byte[] adData = null;
                            try {
                                if (!TextUtils.isEmpty(manufacturerId)) {
                                    flags = Integer.parseInt(manufacturerId);
                                }
                                if (!TextUtils.isEmpty(manufacturerDataArg)) {
                                    adData = HexCodec.fromHex(manufacturerDataArg);
                                }
                                if (!TextUtils.isEmpty(manufacturerMaskArg)) {
                                    scanResponseData = HexCodec.fromHex(manufacturerMaskArg);
                                }
                            } catch (Exception e) {
                                TwsLog.errorWithThrowable(TAG, "parseConfigs parse manufacturer error: ", e);
                            }
                            // These values drive byte matching in onScanResult. A value of -1
                            // means absent, and such an entry cannot match on manufacturer data.
                            JSONObject manufacturerDataObject = json.optJSONObject("manufacturerDataJson");
                            int posStart = -1;
                            int byteLen = -1;
                            String byteMatchType = null;
                            String byteMatchValue = null;
                            if (manufacturerDataObject != null) {
                                TwsLog.info(TAG, "parseConfigs manufacturerDataJson: " + manufacturerDataObject);
                                posStart = manufacturerDataObject.optInt("pos_start", -1);
                                byteLen = manufacturerDataObject.optInt("byte_len", -1);
                                byteMatchType = manufacturerDataObject.optString("byte_match_type");
                                byteMatchValue = manufacturerDataObject.optString("byte_match_value");
                            }

                            CaltaVoData configData = new CaltaVoData.Builder().setName(uuidFilter)
                                    .setType(rssiThreshold).setAddress(packageName).setModelId(modelId)
                                    .setSerial(json.toString()).setFlags(flags).setAdData(adData)
                                    .setScanResponse(scanResponseData).setRssi(posStart)
                                    .setTxPower(byteLen).setImageUrl(byteMatchType)
                                    .setDescription(byteMatchValue).build();
                            list.add(configData);
                            // If the server list already contains either default UUID, or any
                            // manufacturer-data entry, the built-in defaults are not appended.
                            if (TextUtils.equals(configData.getName(), "00008486-0000-1000-8000-00805f9b34fb")
                                    || TextUtils.equals(configData.getName(), "00000837-0000-1000-8000-00805f9b34fb")) {
                                overrideTws = true;
                            }
                            if (flags > 0) {
                                overrideTws = true;
                            }

                            TwsLog.info(TAG, "parseConfigs overrideTws: " + overrideTws);
                            TwsLog.debug(TAG, "parseConfigs() " + uuidFilter + ", " + json.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                TwsLog.debug(TAG, "parseConfigs() parse error! " + e);
            } catch (Exception e) {
                TwsLog.debug(TAG, "parseConfigs() error! " + e);
            }

            // Replacement happens only when at least one entry survived. An empty or unparsable
            // config keeps the previous list, including its defaults.
            if (!list.isEmpty()) {
                synchronized (this.scanConfigs) {
                    this.scanConfigs.clear();
                    this.scanConfigs.addAll(list);
                    if (!overrideTws) {
                        this.addDefaultConfigs();
                    }

                }
            }

        }
    }

    /**
     * Registered once from initProfileProxies. Headset and A2DP state changes share one handler,
     * and Wi-Fi network state changes go to handleWifiConnectionChanged.
     */
    private void registerConnectionReceiver() {
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    //蓝牙连接状态改变
                    handleBtConnectionChanged(intent);
                } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    handleBtConnectionChanged(intent);
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    // wifi连接状态改变
                    handleWifiConnectionChanged(intent);
                }
            }
        };
        IntentFilter btFilter = new IntentFilter();

        btFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        btFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        btFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        context.registerReceiver(connectionReceiver, btFilter);
    }

    /**
     * 恢复系统BLE扫描参数——>系统默认
     */
    private void restoreScanConfig() {
        if (context == null) {
            TwsLog.debug(TAG, "resetScanConfig context is null");
            return;
        }
        // Writes the system defaults back only if the current values still equal what
        // applyLowPowerScanConfig wrote. Interval and window values set by anything else are left
        // as they are.
        ContentResolver resolver = context.getContentResolver();
        int intervalSettings = Settings.Global.getInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_INTERVAL_MS, -1);
        int windowSettings = Settings.Global.getInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_WINDOW_MS, -1);
        if (intervalSettings == 1100) {
            Settings.Global.putInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_INTERVAL_MS, 5120);
        }
        if (windowSettings == 110) {
            Settings.Global.putInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_WINDOW_MS, 512);
        }
    }

    /**
     * 设置低功耗的BLE扫描参数
     */
    private void applyLowPowerScanConfig() {
        if (context == null) {
            TwsLog.debug(TAG, "resetScanConfig context is null");
            return;
        }
        // Sets the global low-power scan interval to 1100 ms and the window to 110 ms, writing
        // each setting only when it differs. restoreScanConfig checks for these exact values.
        ContentResolver resolver = context.getContentResolver();
        int intervalSettings = Settings.Global.getInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_INTERVAL_MS, -1);
        int windowSettings = Settings.Global.getInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_WINDOW_MS, -1);
        if (intervalSettings != 1100) {
            Settings.Global.putInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_INTERVAL_MS, 1100);
        }
        if (windowSettings != 110) {
            Settings.Global.putInt(resolver, Settings.Global.BLE_SCAN_LOW_POWER_WINDOW_MS, 110);
        }
    }

    /**
     * Builds one ScanFilter per config and starts the scan with the shared scanCallback, then sets
     * scanning. It returns true even when nothing was started because the scanner is null or
     * shouldScan is false. It returns false only when startScan throws.
     */
    private boolean startScanInner(BluetoothAdapter adapter, boolean isLowPower) {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanSettings scanSettings;
        synchronized (scanConfigs) {
            for (CaltaVoData scanConfig : scanConfigs) {
                if (null == scanConfig) continue;

                ScanFilter filter;
                // A positive flags value selects a manufacturer-data filter: flags as company ID,
                // adData as data, scanResponse as mask. Otherwise the name must parse as a UUID,
                // and unparsable names are skipped.
                if (scanConfig.getFlags() > 0) {
                    // for manufacturer Data
                    filter = new ScanFilter.Builder().setManufacturerData(scanConfig.getFlags(),
                            scanConfig.getAdData(), scanConfig.getScanResponse()).build();
                } else {
                    // for Service Uuid
                    ParcelUuid serviceUuid;
                    try {
                        serviceUuid = ParcelUuid.fromString(scanConfig.getName());
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "startScanInner invalid uuid, e = ", e);
                        continue;
                    }
                    filter = new ScanFilter.Builder().setServiceUuid(serviceUuid).build();
                }
                scanFilters.add(filter);
            }
            // Scan mode is chosen by isLowPower, and every caller in this class passes true.
            scanSettings = new ScanSettings.Builder().setScanMode(isLowPower ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        }

        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();

        //三星机型在蓝牙和wifi均已连接时不扫描
        if ("SAMSUNG".equals(productSolution)) {
            // For the gated solution, no scan is started while both a Bluetooth device and Wi-Fi
            // are connected. This recomputes shouldScan even though ScanHandler has just set it to
            // true.
            shouldScan = !(isBtConnected() && isWifiConnected());
        } else {
            shouldScan = true;
        }
        try {
            //只有在shouldScan为true并且scanner不为空的情况下才会startScan
            if (scanner != null && shouldScan) {
                scanner.startScan(scanFilters, scanSettings, scanCallback);
                scanning = true;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "startScanInner, e = ", e);
            return false;
        }
        return true;
    }

    /**
     * Stops the scan tied to scanCallback and reports false only if stopScan throws. It does not
     * clear scanning; only stopBleScanning does that.
     */
    private boolean stopScanInner() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = defaultAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    private void requestConfigUpdate() {
        // Each call creates a new pool and runs the query off the calling thread. Both the
        // constructor and the update broadcast reach parseConfigs this way, which is why
        // scanConfigs is locked.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                //tws默认的Key
                updateConfigInner(clientUri, configKey, clientId, configFileVersion, null);
            }
        });
    }

    private void updateConfigInner(String clientUri, String configKey, String clientId, String configFileVersion, String currentMd5) {
        if (context == null) {
            return;
        }
        TwsLog.debug(TAG, "updateConfigInner");

        final String CONTENT = "filecontent";

        Cursor cur = null;
        ContentResolver resolver = context.getContentResolver();
        // The key, client id, version and md5 are passed as selection arguments with a null
        // selection, and currentMd5 is always null here. The provider decides how to interpret
        // them.
        String[] selectionArgs = {configKey, clientId, configFileVersion, currentMd5};
        try {
            cur = resolver.query(Uri.parse(clientUri), null, null, selectionArgs, null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    // The first row's "filecontent" blob is decoded with the platform default
                    // charset. An empty blob is only logged by parseConfigs and does not fall back
                    // to the asset.
                    byte[] filecontent = cur.getBlob(cur.getColumnIndex(CONTENT));
                    parseConfigs(new String(filecontent));
                } else {
                    TwsLog.debug(TAG, "no data!");
                    loadConfigFromLocal();
                }
            } else {
                TwsLog.debug(TAG, "cursor is null, lock failed, continue checking for update!");
                loadConfigFromLocal();
            }
        } catch (Exception e) {
            TwsLog.debug(TAG, "open database error!");
            loadConfigFromLocal();
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                }
            }
        }
    }


    private static final String clientUri = "content://com.vivo.abe.unifiedconfig.provider/configs";
    private static final String configKey = "BleCalreNor";
    private static final String clientId = "1";
    private static final String configFileVersion = "1.0";

    /**
     * Only CONNECTED and DISCONNECTED change the flag. Intermediate states such as connecting keep
     * the previous value.
     */
    private void updateWifiState(NetworkInfo.DetailedState detailedState) {
        try {
            if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                wifiConnected = true;
            } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                wifiConnected = false;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "updateWifiState, e = ", e);
        }
    }

    private void handleBtConnectionChanged(Intent intent) {
        try {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            TwsLog.debug(TAG, "onReceive A2dp profile change to " + state + ", isWifiConnected: " + isWifiConnected());
            // Acts only on the gated solution and only on final connected or disconnected states.
            // With Bluetooth and Wi-Fi both up, a stop is scheduled after 5000 ms. Otherwise a
            // stop-first restart (arg1 = 1) is posted at once, and it replaces any pending delayed
            // stop.
            if ((state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED)
                    && "SAMSUNG".equals(productSolution)) {
                if (isWifiConnected() && isBtConnected()) {
                    handler.removeMessages(MESSAGE_START_BLE_SCAN);
                    handler.removeMessages(MESSAGE_STOP_BLE_SCAN);
                    handler.sendEmptyMessageDelayed(MESSAGE_STOP_BLE_SCAN, 5000);
                } else {
                    handler.removeMessages(MESSAGE_STOP_BLE_SCAN);
                    handler.removeMessages(MESSAGE_START_BLE_SCAN);
                    handler.sendMessage(handler.obtainMessage(MESSAGE_START_BLE_SCAN, 1, 0));
                }
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "handleBtConnectionStateChanged, e = ", e);
        }
    }

    private void handleWifiConnectionChanged(Intent intent) {
        if (intent == null) {
            return;
        }
        // The previous value is captured so that repeated broadcasts with an unchanged connection
        // state cause no scan messages.
        boolean previousWifiConnected = isWifiConnected();
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            updateWifiState(networkInfo.getDetailedState());
        }
        if (previousWifiConnected == isWifiConnected()) {
            return;
        }
        TwsLog.debug(TAG, "onReceive wifi change to state:" + isWifiConnected());
        try {
            // Same policy as handleBtConnectionChanged, except that the stop is posted without
            // delay.
            if ("SAMSUNG".equals(productSolution)) {
                if (isWifiConnected() && isBtConnected()) {
                    handler.removeMessages(MESSAGE_START_BLE_SCAN);
                    handler.removeMessages(MESSAGE_STOP_BLE_SCAN);
                    handler.sendEmptyMessage(MESSAGE_STOP_BLE_SCAN);
                } else {
                    handler.removeMessages(MESSAGE_STOP_BLE_SCAN);
                    handler.removeMessages(MESSAGE_START_BLE_SCAN);
                    handler.sendMessage(handler.obtainMessage(MESSAGE_START_BLE_SCAN, 1, 0));
                }
            }
        } catch (Exception e) {
            TwsLog.error(TAG, "handleWifiConnectionStateChanged, e = " + e);
        }
    }

    /**
     * Appends two service-UUID entries and two manufacturer-data entries, all with package "tws"
     * and an RSSI threshold of -100. parseConfigs calls this inside its lock, and the nested lock
     * on the same list is re-entrant.
     */
    private void addDefaultConfigs() {
        CaltaVoData data1 = new CaltaVoData.Builder().setName("00008486-0000-1000-8000-00805f9b34fb").setType(-100).setAddress("tws").build();

        CaltaVoData data2 = new CaltaVoData.Builder().setName("00000837-0000-1000-8000-00805f9b34fb").setType(-100).setAddress("tws").build();
        CaltaVoData data3 = createDefaultScanConfig();
        CaltaVoData data4 = createFallbackScanConfig();
        synchronized (scanConfigs) {
            scanConfigs.add(data1);
            scanConfigs.add(data2);
            scanConfigs.add(data3);
            scanConfigs.add(data4);
        }
    }

    private static final int MESSAGE_START_BLE_SCAN = 1;
    private static final int MESSAGE_STOP_BLE_SCAN = 2;

    /**
     * START with arg1 = 1 stops the current scan, then reposts START with arg1 = 0 after 200 ms;
     * only the second pass actually starts scanning. Both passes require requestScan and an
     * interactive screen. STOP clears shouldScan and stops the scan, but leaves scanning as it is.
     */
    private class ScanHandler extends Handler {
        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_START_BLE_SCAN: {
                    boolean isInteractive = isScreenInteractive();
                    TwsLog.info(TAG, "Received MESSAGE_START_BLE_SCAN stopFirst=" + msg.arg1 + ", mRequestScan: " + requestScan + ", isInteractive:" + isInteractive);
                    // Set true before the checks, so shouldScan reads true even when the start is
                    // skipped. startScanInner may set it false again.
                    shouldScan = true;
                    if (!requestScan) {
                        TwsLog.info(TAG, "mRequestScan is false, do not scan");
                        return;
                    }
                    if (!isInteractive) {
                        TwsLog.info(TAG, "screen off, do not scan");
                        return;
                    }
                    if (msg.arg1 == 1) {
                        boolean stopResult = stopScanInner();
                        if (stopResult) {
                            handler.removeMessages(MESSAGE_STOP_BLE_SCAN);
                            // A pending STOP is removed so it cannot cancel the restart. If
                            // stopScanInner failed, no restart is queued.
                            handler.sendEmptyMessageDelayed(MESSAGE_START_BLE_SCAN, 200);
                        }
                    } else {
                        // Unlike startBleScanning, this path leaves the system scan interval, the
                        // window and scanStartTime untouched.
                        startScanInner(BluetoothAdapter.getDefaultAdapter(), true);
                    }
                    break;
                }
                case MESSAGE_STOP_BLE_SCAN: {
                    TwsLog.info(TAG, "Received MESSAGE_STOP_BLE_SCAN");
                    shouldScan = false;
                    stopScanInner();
                    break;
                }
            }
        }
    }

    //添加默认的厂商数据扫描配置
    private CaltaVoData createDefaultScanConfig() {
        // Default manufacturer-data entry: byte start 0, length 1, type "int", match value 8. A
        // result matches when readInt over bytes [0, 1) of the manufacturer data returns 8.
        return new CaltaVoData.Builder().setFlags(2103)
                .setAdData(DefaultScanData.getManufacturerData())
                .setScanResponse(DefaultScanData.getManufacturerMask())
                .setRssi(0)
                .setTxPower(1)
                .setImageUrl("int")
                .setDescription("8")
                .setType(-100)
                .setAddress("tws").build();
    }

    /**
     * The same layout as createDefaultScanConfig, with a one-byte data and mask of 9 and a match
     * value of 9.
     */
    private CaltaVoData createFallbackScanConfig() {
        byte[] manufacturerData = new byte[]{(byte) 9};
        byte[] manufacturerMask = new byte[]{(byte) 9};
        return new CaltaVoData.Builder().setFlags(2103)
                .setAdData(manufacturerData)
                .setScanResponse(manufacturerMask)
                .setRssi(0).setTxPower(1).setImageUrl("int").setDescription("9").setType(-100).setAddress("tws")
                .build();
    }


    /**
     * Batch results and failures are only logged. Each single result is matched to the first
     * config that accepts it and then routed by that config's package.
     */
    private class BleScanCallback extends ScanCallback {
        @Override
        public void onBatchScanResults(List<ScanResult> list) {
            TwsLog.info(TAG, "onBatchScanResults: list size:" + list.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            TwsLog.error(TAG, "onScanFailed: errorCode:" + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after the adapter has been turned off are dropped.
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                return;
            }
            try {
                BluetoothDevice device = result.getDevice();
                ScanRecord scanRecord = result.getScanRecord();
                TwsLog.info(TAG, "device: " + device + ", scanRecord " + scanRecord);
                if (device == null || scanRecord == null) {
                    TwsLog.warn(TAG, "device: " + device + ", scanRecord " + scanRecord);
                    return;
                }
                // The device name is what gets tested against the modelId regex, and a null name
                // fails any non-empty regex.
                String address = device.getName();

                boolean isMatched = false;
                CaltaVoData matchedData = null;
                synchronized (scanConfigs) {
                    for (CaltaVoData data : scanConfigs) {
                        if (null == data) continue;
                        isMatched = false;
                        if (data.getFlags() > 0) {
                            // for manufacturer Data, 根据byteMatchValue过来过滤多余的广播报文
                            byte[] realData = scanRecord.getManufacturerSpecificData(data.getFlags());
                            // Byte matching needs start and length to be non-negative, and the
                            // data must be longer than start + length. Example: start 0 and length
                            // 1 need at least 2 bytes.
                            if (realData != null && data.getRssi() > -1 && data.getTxPower() > -1 && realData.length > (data.getRssi() + data.getTxPower())) {
                                realData = ByteBuffer.wrap(realData).order(ByteOrder.LITTLE_ENDIAN).array();
                                TwsLog.debugFormat(TAG, "onScanResult realData: %s", TwsCaltaVoUtils.bytesToHex(realData));
                                int posEnd = data.getRssi() + data.getTxPower();
                                // Only the "int" match type is handled, and the end offset must
                                // lie in 1..4. Example: start 2 and length 2 gives end 4, which is
                                // accepted; start 3 and length 2 gives end 5, and the entry cannot
                                // match.
                                if ("int".equals(data.getImageUrl()) && posEnd > 0 && posEnd <= 4) {
                                    int value = BytesUtils.readInt(realData, data.getRssi(), posEnd);
                                    TwsLog.infoFormat(TAG, "onScanResult value: %d, matchValue: %s", value, data.getDescription());
                                    // A non-numeric match value throws here. The outer catch then
                                    // ends handling of this result without trying later configs.
                                    isMatched = (value == Integer.parseInt(data.getDescription()));
                                }
                            }
                        } else {
                            // for Service Uuid
                            List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
                            boolean ret = false;
                            if (serviceUuids != null) {
                                for (ParcelUuid uuid : serviceUuids) {
                                    UUID uu = uuid.getUuid();
                                    // UUID.toString is lowercase, so config UUIDs must be written
                                    // in lowercase 128-bit form to match.
                                    if (uu != null && TextUtils.equals(uu.toString(), data.getName())) {
                                        ret = true;
                                        break;
                                    }
                                }
                            }
                            // A config's name filter is its regex_filter (model id); its package ("tws") is
                            // kept as the address.
                            isMatched = ret && (TextUtils.isEmpty(data.getModelId()) || (address != null && address.matches(data.getModelId())));
                        }
                        if (isMatched) {
                            matchedData = data;
                            break;
                        }
                    }
                }

                if (matchedData == null) return;

                TwsLog.info(TAG, "onScanResult: " + matchedData.getAddress() + ", " + device + ", " + device.getName() + ", rssi: " + result.getRssi() + ", txPower: " + result.getTxPower());
                //扫描到蓝牙的信号强度，数值越大，信号越强
                boolean doFilter = result.getRssi() < matchedData.getType();
                // "tws" matches always reach the listener, whatever their signal strength.
                if (TextUtils.equals(matchedData.getAddress(), "tws")) {
                    listener.onTwsDeviceFound(device, scanRecord, result.getRssi());
                } else {
                    //预留给非tws使用，没有则不使用
                    //过滤弱信号
                    if (doFilter) {
                        return;
                    }
                    if (scanResultSink != null) {
                        // The config's regex and raw JSON travel with the result, so the sink can
                        // apply rules from the config entry.
                        scanResultSink.onScanResult(matchedData.getModelId(), result, matchedData.getSerial(), scanStartTime);
                    }
                }
            } catch (Exception e) {
                TwsLog.error(TAG, "onScanResult, e: " + e);
            }
        }
    }

    /**
     * 启动蓝牙扫描
     */
    public void startBleScanning() {
        // requestScan is set before the early return, so ScanHandler may restart scanning later
        // even if no scan starts now.
        requestScan = true;
        if (scanning) {
            TwsLog.info(TAG, "is scanning");
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            TwsLog.info(TAG, "startBleScanning mShouldScan: " + shouldScan);
            scanStartTime = System.currentTimeMillis();
            //设置低功耗扫描模式
            applyLowPowerScanConfig();
            // onScanStarted fires whenever the adapter is enabled, even if startScanInner chose
            // not to scan.
            startScanInner(adapter, true);
            listener.onScanStarted();
        }
    }

    /**
     * 停止蓝牙扫描
     */
    public void stopBleScanning() {
        // Cleared first, so any START message still queued in ScanHandler is ignored even when no
        // scan is running.
        requestScan = false;
        if (!scanning) {
            TwsLog.info(TAG, "not scanning");
            return;
        }
        TwsLog.info(TAG, "stopBleScanning");
        //恢复系统默认的扫描参数
        restoreScanConfig();
        stopScanInner();
        listener.onScanStopped();
        // This is the only place scanning is reset. A stop issued by ScanHandler leaves it true,
        // and startBleScanning then returns early.
        scanning = false;
    }
}
