/*
 * Holds what the home screen knows about one earbud device: the BluetoothDevice, its status,
 * settings, OTA state, config and bitmap, plus a connection state. Each field is a plain reference
 * set and read through its accessors with no checks, so any field can be null. Two getter/setter
 * pairs read and write the same connection-state field. destroy() releases the bitmap and clears
 * the connection state but leaves the other fields in place.
 */
package com.vivo.tws.settings.home.bean;

import android.bluetooth.BluetoothDevice;

import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.settings.home.utils.ProfileSettingsUtils;
import com.vivo.ui.base.bean.TwsSettingsBitmapBean;

public class HomeDeviceBean {
    private BluetoothDevice mDevice;
    private EarbudStatus mEarbudStatus;
    private EarbudSettings mEarbudSettings;
    /**
     * 设备与手机是否连接,连接状态和活动状态
     */
    private ProfileSettingsUtils.ConnectionState mIsBluetoothConnectedActiveState;
    private OtaState mOtaState;
    private TwsConfig.TwsConfigBean mConfigBean;
    private TwsSettingsBitmapBean mBitmapBean;


    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public EarbudStatus getEarbudStatus() {
        return mEarbudStatus;
    }

    public void setEarbudStatus(EarbudStatus earbudStatus) {
        this.mEarbudStatus = earbudStatus;
    }

    public EarbudSettings getEarbudSettings() {
        return mEarbudSettings;
    }

    public void setEarbudSettings(EarbudSettings earbudSettings) {
        this.mEarbudSettings = earbudSettings;
    }

    /**
     * Reads the same field as getIsBluetoothConnectedActiveState(), so each accessor pair sees the
     * other's writes.
     */
    public ProfileSettingsUtils.ConnectionState getBluetoothConnectedAndActive() {
        return mIsBluetoothConnectedActiveState;
    }

    public void setBluetoothConnectedAndActive(ProfileSettingsUtils.ConnectionState connectionState) {
        mIsBluetoothConnectedActiveState = connectionState;
    }

    public OtaState getOtaState() {
        return mOtaState;
    }

    public void setOtaState(OtaState mOtaState) {
        this.mOtaState = mOtaState;
    }

    public TwsConfig.TwsConfigBean getConfigBean() {
        return mConfigBean;
    }

    public void setConfigBean(TwsConfig.TwsConfigBean mConfigBean) {
        this.mConfigBean = mConfigBean;
    }

    public TwsSettingsBitmapBean getBitmapBean() {
        return mBitmapBean;
    }

    public void setBitmapBean(TwsSettingsBitmapBean mBitmapBean) {
        this.mBitmapBean = mBitmapBean;
    }

    /**
     * Recycles the bitmap before dropping the reference, and nulling it makes a second call skip
     * the recycle. After this call, isConnected() sees a null state.
     */
    public void destroy() {
        if (mBitmapBean != null) {
            mBitmapBean.recycle();
            mBitmapBean = null;
        }
        this.mIsBluetoothConnectedActiveState = null;
    }

    public ProfileSettingsUtils.ConnectionState getIsBluetoothConnectedActiveState() {
        return mIsBluetoothConnectedActiveState;
    }

    public void setIsBluetoothConnectedActiveState(ProfileSettingsUtils.ConnectionState connectionState) {
        mIsBluetoothConnectedActiveState = connectionState;
    }

    /**
     * Compares only against DISCONNECTED, so every other value counts as connected, including null
     * before a state is set or after destroy().
     */
    public boolean isConnected() {
        return mIsBluetoothConnectedActiveState != ProfileSettingsUtils.ConnectionState.DISCONNECTED;
    }

    @Override
    public String toString() {
        // Prints the connection-state field under the label mIsBluetoothConnected.
        return "HomeDeviceBean{" +
                "mDevice = '" + mDevice + '\'' +
                ",mEarbudStatus = '" + mEarbudStatus + '\'' +
                ",mEarbudSettings = '" + mEarbudSettings + '\'' +
                ",mIsBluetoothConnected = '" + mIsBluetoothConnectedActiveState + '\'' +
                ",mConfigBean = '" + mConfigBean + '\'' +
                ",mBitmapBean = '" + mBitmapBean + '\'' +
                '}';
    }
}
