/*
 * Static helpers for the home screen. Some read a device's battery level and LE Audio flag, and
 * the phone's LE Audio support, by calling hidden platform methods through reflection. Others name
 * the device held in a HomeDeviceBean, or make small checks on packages, intents, night mode and
 * known model names. Each reflective helper catches every exception and returns -1 or false, so
 * callers get a fallback value instead of a crash when the hidden method is missing. The class
 * keeps no state beyond its log tag.
 */
package com.vivo.tws.settings.home.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.vivo.tws.settings.home.bean.HomeDeviceBean;

import java.lang.reflect.Method;
import java.util.List;

import app.bluetooth3.ProfileManager;
import app.util2.BluetoothDeviceNames;
import app.util2.TwsLog;

public class HomeUtils {
    private static final String TAG = "HomeUtils";

    /**
     * @return 获取蓝牙的电量
     */
    public static int getBluetoothDeviceBattery(BluetoothDevice device) {
        if (device == null) {
            return -1;
        }
        int battery = -1;
        try {
            Method method = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
            method.setAccessible(true);
            battery = (int) method.invoke(device);
            TwsLog.debug(TAG, device.getName() + " battery: " + battery);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "getBluetoothDeviceBattery error:", e);
        }
        return battery;
    }

    public static boolean isConnectedState(int state) {
        // Connecting and disconnecting count as not connected.
        return state == BluetoothProfile.STATE_CONNECTED;
    }


    /**
     * Returns null when the bean or its device is missing. Otherwise it returns the device's name
     * of type 0 from BluetoothDeviceNames.
     */
    public static String getDeviceInfoSecondary(HomeDeviceBean homeDeviceBean) {
        String result = null;
        if (isBeanValid(homeDeviceBean)) {
            BluetoothDevice mBluetoothDevice = homeDeviceBean.getDevice();
            if (mBluetoothDevice != null) {
                String modelName = BluetoothDeviceNames.getNameOfType(mBluetoothDevice, 0);
                result = modelName;
            } else {
                result = "";
            }
        }
        return result;
    }

    /**
     * Works the same way as getDeviceInfoSecondary but asks for name type 1.
     */
    public static String getDeviceInfoPrimary(HomeDeviceBean homeDeviceBean) {
        String result = null;
        if (isBeanValid(homeDeviceBean)) {
            BluetoothDevice mBluetoothDevice = homeDeviceBean.getDevice();
            if (mBluetoothDevice != null) {
                String modelName = BluetoothDeviceNames.getNameOfType(mBluetoothDevice, 1);
                result = modelName;
            } else {
                result = "";
            }
        }
        return result;
    }

    public static ProfileManager getProfileManager(Context context) {
        return ProfileManager.getInstance(context);
    }


    /**
     * myUserId is a static hidden method, so it is invoked with a null target. A result of -1
     * means the lookup failed.
     */
    public static int getMyUserId() {
        int userId = -1;
        try {
            Method method = UserHandle.class.getMethod("myUserId");
            userId = (int) method.invoke(null);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "unPairDevice: ", e);
        }
        return userId;
    }

    /**
     * A bean counts as valid only when it also holds a device. isDeviceExist applies exactly this
     * test.
     */
    public static boolean isBeanValid(HomeDeviceBean homeDeviceBean) {
        if (homeDeviceBean != null && homeDeviceBean.getDevice() != null) {
            return true;
        }
        return false;
    }

    public static boolean isDeviceExist(HomeDeviceBean homeDeviceBean) {
        return isBeanValid(homeDeviceBean);
    }

    /**
     * Returns true when at least one activity matches the intent. Flags of 0 add no extra match
     * options.
     */
    public static boolean hasActivityToHandle(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> results = packageManager.queryIntentActivities(intent, 0);
        if (results != null && results.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 检测指定蓝牙设备是否为 LE Audio 设备。
     * <p>
     * 该方法通过反射调用私有 API {@code BluetoothDevice#getParameters("isAdvAudioDevice")}，
     * 查询设备参数，以判断是否支持 LE Audio 功能。
     * </p>
     *
     * @param device 待检测的蓝牙设备
     * @return 若设备支持 LE Audio，返回 {@code true}；否则返回 {@code false}
     */
    public static boolean isLeAudioDevice(BluetoothDevice device) {
        if (device == null) {
            TwsLog.debug(TAG, "isLeAudioDevice: device is null");
            return false;
        }
        try {
            // getDeclaredMethod on the runtime class finds only a method declared on that exact
            // class, not one it inherits.
            Method getParametersMethod = device.getClass().getDeclaredMethod("getParameters", String.class);
            getParametersMethod.setAccessible(true);
            String parameters = (String) getParametersMethod.invoke(device, "isAdvAudioDevice");
            TwsLog.debug(TAG, "isLeAudioDevice: enabled = " + parameters);
            // Only the exact string "true" counts; null or any other answer gives false.
            return "true".equals(parameters);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "isLeAudioDevice", e);
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean isInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package that was removed but kept its data,
            // so such a package reports as installed.
            packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Returns the constant false, so any caller that checks it always takes the enabled path.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * 检测当前手机是否支持 LE Audio（低功耗音频）功能。
     * <p>
     * 该方法通过获取本地 {@link BluetoothAdapter}，并反射调用私有 API
     * {@code BluetoothAdapter.getParameters("getLeAudioEnabled")} 来查询系统是否启用 LE Audio。
     * </p>
     *
     * @return 若系统支持 LE Audio，返回 {@code true}；否则返回 {@code false}
     */
    public static boolean isPhoneSupportLeAudio() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                TwsLog.debug(TAG, "isPhoneSupportLeAudio: adapter is null");
                return false;
            }

            // Looked up on BluetoothAdapter.class itself, unlike isLeAudioDevice, which searches
            // the runtime class of the device.
            Method getParametersMethod = BluetoothAdapter.class.getDeclaredMethod("getParameters", String.class);
            getParametersMethod.setAccessible(true);
            String parameters = (String) getParametersMethod.invoke(bluetoothAdapter, "getLeAudioEnabled");
            TwsLog.debug(TAG, "isPhoneSupportLeAudio: enabled = " + parameters);
            return "true".equals(parameters);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "isPhoneSupportLeAudio", e);
            return false;
        }
    }


    /**
     * @return 白名单判断-涵盖机型
     * vivo Wireless Audio
     * iQOO Wireless Sport
     * vivo Wireless Sport Lite
     * vivo Wireless Sport
     * DPD2136
     * iQOO Wireless Active
     */
    public static boolean isKnownWirelessModel(String deviceName){
        // Matching is exact and case-sensitive against six fixed names; a null or empty name gives
        // false.
        if(TextUtils.isEmpty(deviceName)){
            return false;
        }
        return deviceName.equals("vivo Wireless Audio")
                || deviceName.equals("iQOO Wireless Sport")
                || deviceName.equals("vivo Wireless Sport Lite")
                || deviceName.equals("vivo Wireless Sport")
                || deviceName.equals("DPD2136")
                || deviceName.equals("iQOO Wireless Active");
    }

    public static boolean isNightModeEnabled(Context context){
        if(context == null){
            return false;
        }
        // Reads the same setting as BrowserUtil.isNightMode. The default of -2 for a missing key
        // also gives false.
        return Settings.System.getInt(
                context.getContentResolver(), "vivo_nightmode_used", -2) == 1;
    }

    /**
     * et must be non-null. Setting the selection at the text length puts the cursor after the last
     * character.
     */
    public static void moveCursorToEnd(EditText et){
        Editable text = et.getText();
        et.setSelection(text.length());
    }
}
