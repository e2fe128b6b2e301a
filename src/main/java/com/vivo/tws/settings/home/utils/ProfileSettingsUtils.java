/*
 * Tracks the Bluetooth profile state of one earbud and of its TWS partner, and turns it into a
 * single ConnectionState for the home screen. init() stores the Context and HomePresenter, then
 * looks up or creates the cached profile for the device and finds its peer through
 * TwsCaltaVoUtils. It registers this object as a callback on that profile and, when one is found,
 * on the peer. Each callback ends in refreshState(), which tells the presenter to read the state
 * again. getConnectionState() first switches monitoring when a different device is passed, then
 * merges the monitored and peer profiles into one value. init() must run first, because the lookup
 * helpers use the stored Context.
 */
package com.vivo.tws.settings.home.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth3.A2dpProfile;
import app.bluetooth3.ProfileManager;
import app.util2.TwsLog;

import home.presenter.HomePresenter;

import caltavo.animation.TwsCaltaVoUtils;

public class ProfileSettingsUtils implements A2dpProfile.A2dpProfileListener {
    /**
     * Cached profile of the device passed to init() or updateMonitoredDevice(). It stays null
     * until init() gets a non-null device.
     */
    private A2dpProfile monitorDevice;

    /**
     * Profile of the monitored earbud's TWS peer, or null when no peer is found. It is recomputed
     * each time monitoring switches.
     */
    private A2dpProfile cachedPeerDevice;

    /**
     * Set by init(). monitorDevice() and getPeerTwsDevice() dereference it.
     */
    private Context context;

    private HomePresenter listener;

    /**
     * Values come from resolveConnectionState. CONNECTED means A2DP or headset is connected while
     * neither A2DP nor headset audio is active.
     */
    public enum ConnectionState {
        /**
         * 断开连接
         */
        DISCONNECTED,
        /**
         * 已连接
         */
        CONNECTED,
        /**
         *  已连接 A2DP
         */
        A2DPCONNECTED,
        /**
         *  已连接 HFP
         */
        HFPCONNECTED,
        /**
         *  已连接 A2DP HFP
         */
        A2DPANDHFPCONNECTED,
        /**
         *  已连接 HID
         */
        HIDCONNECTED
    }

    /**
     * Callback for changes in a given A2DP profile
     */
    @Override
    public void onDeviceChanged() {
        refreshState();
    }

    /**
     * 准备断开连接
     *
     * @param device 正在断开的设备
     */
    public void onDeviceDisconnecting(BluetoothDevice device) {
        // Only the monitored device triggers this. The peer is then disconnected too, but only if
        // it still has a profile connected.
        if (device != null && monitorDevice != null && device.equals(monitorDevice.getDevice())) {
            TwsLog.info("ProfileSettingsUtils", "the device；monitorDevice is not null");
            monitorDevice.disconnectAll();
            if (cachedPeerDevice != null && cachedPeerDevice.isAnyProfileConnected()) {
                cachedPeerDevice.disconnectAll();
            }
        }
    }

    /**
     * 断开连接
     */
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Only the monitored profile's state is cleared; the peer is left unchanged.
        if (device != null && monitorDevice != null && device.equals(monitorDevice.getDevice())) {
            TwsLog.info("ProfileSettingsUtils", "the device；monitorDevice is not null");
            monitorDevice.clearConnectionState();
        }
    }

    /**
     * @return 连接的状态 - 用于判断音频状态
     */
    public ConnectionState getConnectionState(BluetoothDevice device) {
        // 更新监控设备：使用传入的设备
        updateMonitoredDevice(device);
        // Before init() both profiles are null, which gives DISCONNECTED.
        if (monitorDevice == null && cachedPeerDevice == null) {
            return ConnectionState.DISCONNECTED;
        }
        ConnectionState state = ConnectionState.DISCONNECTED;
        if (monitorDevice != null) {
            state = resolveConnectionState(state, monitorDevice);
        }
        // 再合并对端耳机的状态
        if (cachedPeerDevice != null) {
            // The peer is resolved second and replaces the state whenever one of its branches
            // matches. For example, a monitored earbud with nothing connected leaves DISCONNECTED,
            // then a peer whose A2DP is connected and active turns it into A2DPCONNECTED.
            state = resolveConnectionState(state, cachedPeerDevice);
        }
        return state;
    }

    private A2dpProfile getPeerTwsDevice() {
        TwsLog.info("ProfileSettingsUtils", "the monitorDevice is :" + monitorDevice);
        A2dpProfile peerProfile = null;
        BluetoothDevice peerTwsDevice = null;
        if (monitorDevice != null && monitorDevice.getDevice() != null) {
            peerTwsDevice = TwsCaltaVoUtils.getTwsPeerDevice(monitorDevice.getDevice());
        }
        if (peerTwsDevice != null) {
            ProfileManager manager = ProfileManager.getInstance(context.getApplicationContext());
            peerProfile = manager.getCachedDeviceManager().findDevice(peerTwsDevice);
            if (peerProfile == null) {
                peerProfile = manager.getCachedDeviceManager().addDevice(peerTwsDevice);
            }
            // Registering here makes the peer's changes reach onDeviceChanged as well. The old
            // peer must be unregistered before it is replaced, as monitorDevice() does.
            peerProfile.registerCallback(this);
        }
        TwsLog.info("ProfileSettingsUtils", "mCachedPeerTwsDevice is: " + peerProfile);
        return peerProfile;
    }

    /**
     * 按 A2DP、HFP、HID 的连接与活跃状态推导连接状态，都不满足时保留 current
     */
    private ConnectionState resolveConnectionState(ConnectionState current, A2dpProfile profile) {
        // Branch order sets the priority. Active A2DP comes first and is raised to
        // A2DPANDHFPCONNECTED when headset audio is also active. Then come active headset audio,
        // then HID, then an A2DP or headset link that is connected but idle. When nothing matches,
        // current is returned unchanged.
        if (profile.isA2dpConnected() && profile.isActiveA2dpDevice()) {
            current = ConnectionState.A2DPCONNECTED;
            if (profile.isHeadsetConnected() && profile.isHeadsetAudioActive()) {
                current = ConnectionState.A2DPANDHFPCONNECTED;
            }
        } else if (profile.isHeadsetConnected() && profile.isHeadsetAudioActive()) {
            current = ConnectionState.HFPCONNECTED;
        } else if (profile.isHidConnected()) {
            current = ConnectionState.HIDCONNECTED;
        } else if ((profile.isA2dpConnected() || profile.isHeadsetConnected()) && !profile.isActiveA2dpDevice() && !profile.isHeadsetAudioActive()) {
            current = ConnectionState.CONNECTED;
        }
        return current;
    }


    /**
     * 注销对两只耳机的监听
     */
    public void unregisterListeners() {
        if (monitorDevice != null) {
            monitorDevice.unregisterCallback(this);
        }
        if (cachedPeerDevice != null) {
            cachedPeerDevice.unregisterCallback(this);
        }
    }

    // 初始化
    public void init(Context context, HomePresenter mainPresenter, BluetoothDevice device) {
        // A null device returns before the context and listener are stored, so the object stays
        // uninitialized.
        if (device == null) {
            TwsLog.error("ProfileSettingsUtils", "init failed, device==null");
            return;
        }
        this.context = context;
        this.listener = mainPresenter;
        monitorDevice(device);
    }

    /**
     * Connects or disconnects the monitored device; another device is ignored.
     */
    public void connect(BluetoothDevice device) {
        if (device != null && monitorDevice != null && device.equals(monitorDevice.getDevice())) {
            monitorDevice.connect();
        }
    }

    public void disconnect(BluetoothDevice device) {
        // Disconnects every profile of the monitored device only; the peer is left as it is.
        if (device != null && monitorDevice != null && device.equals(monitorDevice.getDevice())) {
            monitorDevice.disconnectAll();
        }
    }

    public void unpairDevice(BluetoothDevice device) {
        // 确保device不为空
        if (device != null && monitorDevice != null && device.equals(monitorDevice.getDevice())) {
            TwsLog.info("ProfileSettingsUtils", "the device；monitorDevice is not null");
            monitorDevice.unpair();
        }
        // The peer is unpaired whenever one is cached, whether or not device matched the monitored
        // one.
        if (cachedPeerDevice != null) {
            TwsLog.debug("ProfileSettingsUtils", "the mCachedPeerTwsDevice is： " + cachedPeerDevice + "; start unPair another earphone!");
            cachedPeerDevice.unpair();
        }
    }

    // 在需要更新监控设备的地方调用此方法
    public void updateMonitoredDevice(BluetoothDevice device) {
        // Does nothing until init() has set a monitored device.
        if (device != null && monitorDevice != null && !device.equals(monitorDevice.getDevice())) {
            // Switching runs the whole lookup again, so the peer is also recomputed for the new
            // device.
            monitorDevice(device);
        }
    }

    private void monitorDevice(BluetoothDevice device) {
        ProfileManager manager = ProfileManager.getInstance(context);
        // Reuses the existing cached profile when there is one and creates it only when it is
        // absent.
        monitorDevice = manager.getCachedDeviceManager().findDevice(device);
        if (monitorDevice == null) {
            monitorDevice = manager.getCachedDeviceManager().addDevice(device);
        }
        // 监控配对上的另一边
        if (cachedPeerDevice != null) {
            cachedPeerDevice.unregisterCallback(this);
        }
        // Must come after monitorDevice is assigned, because getPeerTwsDevice() reads
        // monitorDevice to find the partner.
        cachedPeerDevice = getPeerTwsDevice();
        monitorDevice.registerCallback(this);
        // Notifies the presenter right away, so it picks up the new device's state without waiting
        // for a callback.
        refreshState();
    }

    private void refreshState() {
        // Assumes monitorDevice is set. Callbacks come only from profiles registered after it was
        // assigned.
        TwsLog.debug("ProfileSettingsUtils", "monitorDevice: " + monitorDevice.isA2dpConnected() + ", " + monitorDevice.isHeadsetConnected() + ", " + monitorDevice.isHidConnected());
        if (cachedPeerDevice != null) {
            TwsLog.debug("ProfileSettingsUtils", "mCachedPeerTwsDevice: " + cachedPeerDevice.isA2dpConnected() + ", " + cachedPeerDevice.isHeadsetConnected() + ", " + cachedPeerDevice.isHidConnected());
        }
        if (listener != null) {
            listener.updateDeviceBluetoothConnectedStateChanged();
        }
    }

}
