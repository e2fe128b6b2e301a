/*
 * Static helpers that decide whether a quick-pairing popup appears for a nearby earbud case
 * described by a TwsCaltaVoDeviceBean, and which dialog state it shows. shouldShowTempInfo runs an
 * ordered chain of vetoes: lid closed, dismiss list, unknown model, device type, weak RSSI, other
 * devices connected, another phone connected, empty base, game mode and split screen.
 * getStateFromPairDeviceBean turns the bean's flags into a numeric state that getStateName labels.
 * Peer earbuds are found by calling hidden BluetoothDevice methods through reflection. Connection
 * checks read the connected lists of the A2DP, headset and HID proxies that a CaltaVoEventListener
 * supplies. The RSSI map from getTwsDeviceRssiMap must be built before filtering, and the only
 * mutable static state is the cached country.
 */
package caltavo.animation;

import android.app.ActivityManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;
import com.android.vivo.tws.caltavo.service.TwsCaltaVoService;
import com.android.vivo.tws.caltavo.view.TwsCaltaVoActivity;
import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.TwsConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.util2.BluetoothDeviceNames;
import app.util2.TwsLog;
import app.util2.ViewUtils;
import contract.PairModel;
import app.presenter.CaltaVoEventListener;
import core.AppContext;
import app.util3.TwsDeviceUtil;

/**
 * TwsCaltaVo 相关的工具方法，包括弹窗状态的计算
 */

public class TwsCaltaVoUtils {

    private static final String TAG = "TwsCaltaVoUtils";

    /**
     * 常数定义
     */
    private static final String PLATFORM = SystemProperties.get("ro.vivo.product.solution", "");
    /**
     * Fallback threshold in isRssiLow when there is no map or the lookup fails, so for example a
     * reading of -55 counts as weak against it.
     */
    private static final int DEFAULT_RSSI = -50;
    /**
     * Package whose application meta-data isAiEngineSupported reads, together with the boolean key
     * on the next line.
     */
    private static final String CONNECT_PACKAGE_NAME = "com.vivo.iotserver";
    private static final String CONNECT_IS_AIE_SUPPORTED = "iotserver.support.aiengine";

    /**
     * Evaluated once at class load; only the exact text "true" enables it, and later changes to
     * the property are not seen until the process restarts.
     */
    private static final boolean ENABLE_FEIYU = SystemProperties.get("persist.vivo.feiyu.enable", "false").equals("true");

    /**
     * 缓存的国家地区
     */
    private static String country;

    /**
     * Returns "" for a null device or when the hidden method cannot be found or invoked, so
     * callers test the result with TextUtils.isEmpty rather than against null.
     */
    public static String getTwsPlusPeerAddress(BluetoothDevice bluetoothDevice) {
        String twsPlusPeerAddress = "";
        if (bluetoothDevice == null) {
            return twsPlusPeerAddress;
        }
        try {
            // getDeclaredMethod searches only methods declared on the runtime class itself, not
            // inherited ones, and setAccessible lets a non-public method be invoked.
            Method m = bluetoothDevice.getClass().getDeclaredMethod("getTwsPlusPeerAddress");
            m.setAccessible(true);
            //catch一下意思是，也许有的手机就没有这个方法，那不行怎么办，其他的代码也得工作啊
            twsPlusPeerAddress = (String) m.invoke(bluetoothDevice);
        } catch (Exception e) {
            TwsLog.error(TAG, "get getTwsPlusPeerAddress error or no such method");
        }
        return twsPlusPeerAddress;
    }

    /**
     * 判断基座是不是关闭了
     * @param twsCaltaVoDeviceBean
     * @return
     */
    public static boolean isBaseClosed(TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        // No null check here; shouldShowTempInfo and getStateFromPairDeviceBean test for null
        // before calling it.
        return twsCaltaVoDeviceBean.isBaseClosed();
    }

    /**
     * @return isBluetoothEnabled
     */
    public static boolean isBluetoothEnabled() {
        // Reads the default adapter's current state on every call; resetDismissList depends on it
        // to decide whether to keep a dismiss list at all.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * model 为 4 时，不支持类型未知和 LE 的设备
     * **/
    public static boolean isSupportedDevice(int model, BluetoothDevice bluetoothDevice) {
            // Only models that round to 4 are filtered by transport type. Model 13 rounds to 12
            // and is accepted for any type, while model 6 rounds to 4 and is accepted only for
            // classic or dual-mode devices.
            return (roundModel(model) != 4
                    || (roundModel(model) == 4 && bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_UNKNOWN && bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE));
    }

    /**
     * @param addressList
     * @param address
     * @return whether addressList contains address
     */
    public static boolean containsAddress(List<String> addressList, String address) {
        // Uses List.contains, so matching is by String.equals and is case-sensitive.
        return addressList.contains(address);
    }

    /**
     * @param tempInfo
     * @return tempInfo 或其 device 为 null
     */
    public static boolean isDeviceMissing(TwsCaltaVoDeviceBean tempInfo) {
        // True when either the bean or the BluetoothDevice it wraps is absent.
        return tempInfo == null || tempInfo.getDevice() == null;
    }

    /**
     * @param tempInfo
     * @return 设备类型为3且不支持飞羽时无效
     */
    private static boolean isDeviceForTerminalInvalid(TwsCaltaVoDeviceBean tempInfo) {
        // Device type 3 is valid only when the feiyu property is enabled; every other type passes
        // this check.
        if (tempInfo.getDeviceType() == 3) {
            TwsLog.info(TAG, "isDeviceForTerminalInvalid , isSupportFeiyu == " + isFeiyuSupported());
            return !isFeiyuSupported();

        }
        return false;
    }

    /**
     * twsDeviceRssiMap 中没有转换后的 model 时无效
     * @param tempInfo
     * @param twsDeviceRssiMap
     * @return
     */
    private static boolean isDeviceModelInvalid(TwsCaltaVoDeviceBean tempInfo,
            Map<Integer, Integer> twsDeviceRssiMap) {
        // A missing bean or map counts as invalid, so shouldShowTempInfo never shows a popup
        // before the RSSI map exists.
        if (tempInfo == null || twsDeviceRssiMap == null) {
            TwsLog.info(TAG, "tempInfoBean == " + tempInfo + " , twsDeviceRssiMap == " + twsDeviceRssiMap);
            return true;
        }
        int model = tempInfo.getModel();
        int conversionModel = getConvertedModel(tempInfo);
        TwsLog.info(TAG, "isDeviceModelInvalid model == " + model + " , conversionModel == " + conversionModel);
        // The lookup uses the rounded model, but getTwsDeviceRssiMap stores config models
        // unrounded. A config entry matches only when its model is already a multiple of four; for
        // example, bean model 14 looks up key 12.
        return !twsDeviceRssiMap.containsKey(conversionModel);
    }



    public static boolean isGameModeActive() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        // The global setting "is_game_mode" counts as active only when it equals 1; a missing
        // setting reads as 0.
        return 1 == Settings.System.getInt(context.getContentResolver(), "is_game_mode", 0);
    }






    /**
     * 判断是不是有部分Bean发生改变
     */
    public static boolean isBeanInfoChanged(TwsCaltaVoDeviceBean mTwsCaltaVoDeviceBean, TwsCaltaVoDeviceBean tempBean) {
        // A null current bean always counts as changed, so the first bean received triggers an
        // update; otherwise the bean itself does the comparison.
        if (mTwsCaltaVoDeviceBean == null) {
            return true;
        }
        return mTwsCaltaVoDeviceBean.isInfoChanged(tempBean);
    }

    /**
     * 设备或另一只耳机是否已连接到本机的 A2DP、HEADSET 或 HID
     * @param model
     * @param device
     * @return
     */
    public static boolean hasTwsDeviceConnected(PairModel model, BluetoothDevice device) {
        TwsLog.info(TAG, "checkTwsDeviceHasConnected");
        // The device is checked first and then its peer earbud. A null peer from getAnotherDevice
        // makes the second check return false, and a model that is not a CaltaVoEventListener
        // always yields false.
        boolean ret = false;
        if (model instanceof CaltaVoEventListener) {
            CaltaVoEventListener listener = (CaltaVoEventListener) model;

            BluetoothA2dp a2dp = listener.getA2dp();
            BluetoothHeadset headset = listener.getHeadset();
            BluetoothHidHost hidHost =  listener.getHidHost();
            ret = isDeviceConnectedToProfiles(a2dp, headset, hidHost, device);
            ret = ret || isDeviceConnectedToProfiles(a2dp, headset, hidHost, getAnotherDevice(device));
        } else {
            TwsLog.debug(TAG, "checkDeviceConnected model not instanceof TwsCaltaVoModel");
        }
        return ret;
    }

    /**
     * @param model model
     * @param tempBean tempInfo
     * @return
     */
    public static boolean isLocalPhoneConnected(PairModel model, TwsCaltaVoDeviceBean tempBean) {
        TwsLog.info(TAG, "checkTwsDeviceHasConnected");
        if (tempBean == null) {
            TwsLog.debug(TAG, "checkDeviceConnected tempBean == null");
            return false;
        }
        // A bean without a device still yields false, because isDeviceConnectedToProfiles rejects
        // a null device.
        return hasTwsDeviceConnected(model, tempBean.getDevice());
    }

    /***
     * 通过反射调用 isConnected 判断设备或另一只耳机的 ACL 是否已连接
     * @param mTwsCaltaVoDeviceBean
     * @return
     */
    public static boolean isLocalPhoneConnectedAcl(TwsCaltaVoDeviceBean mTwsCaltaVoDeviceBean) {
        if (mTwsCaltaVoDeviceBean == null || mTwsCaltaVoDeviceBean.getDevice() == null) {
            TwsLog.error(TAG, "isLocalPhoneConnectedACL twsCaltaVoDeviceBean == null || twsCaltaVoDeviceBean.getDevice() == null");
            return false;
        }
        try {
            BluetoothDevice bluetoothDevice = mTwsCaltaVoDeviceBean.getDevice();
            // getMethod finds public methods, including inherited ones, unlike the
            // getDeclaredMethod lookups used for peer addresses. The same Method object is reused
            // for the peer below.
            Method isConnectedMethod = bluetoothDevice.getClass().getMethod("isConnected");
            boolean isDeviceConnected = (boolean) isConnectedMethod.invoke(bluetoothDevice);
            // The peer is queried only when the device itself reports no ACL link, so either
            // earbud being linked is enough.
            if (!isDeviceConnected) {
                BluetoothDevice anotherDevice = getAnotherDevice(bluetoothDevice);
                if (anotherDevice != null) {
                    // A peer whose address is the literal all-zero address is not queried, and the
                    // result stays false.
                    if ("00:00:00:00:00:00".equals(anotherDevice.getAddress())) {
                    } else {
                        isDeviceConnected = (boolean) isConnectedMethod.invoke(anotherDevice);
                    }
                }
            }
            return isDeviceConnected;
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "isLocalPhoneConnectedACL", e);
        }
        // Any reflection failure makes this return true, which in turn makes
        // isConnectedWithOtherPhone return false.
        return true;
    }

    /**
     * True when some device connected on both A2DP and headset differs from connectedA2dp. For
     * example, with A2DP [X, Y], headset [Y] and connectedA2dp X, Y matches and the result is
     * true; with connectedA2dp Y the result is false. A null connectedA2dp counts as true.
     */
    private static boolean isOtherMoreConnectedDevice(BluetoothDevice connectedA2dp, List<BluetoothDevice> a2dpDevices,
            List<BluetoothDevice> headsetDevices) {
        TwsLog.debug(TAG, "isOtherMoreConnectedDevice device = " + connectedA2dp);
        if (connectedA2dp == null) {
            return true;
        }
        if (a2dpDevices == null || a2dpDevices.size() <= 0) {
            return false;
        }

        Iterator<BluetoothDevice> iteratorA2dp = a2dpDevices.iterator();//A2dp列表的迭代器
        while (iteratorA2dp.hasNext()) {
            BluetoothDevice device1 = iteratorA2dp.next();
            if (device1 == null) {
                continue;
            }
            // A device must appear in both lists to count, so an A2DP-only connection never makes
            // this true.
            if (headsetDevices != null && headsetDevices.size() > 0) {
                Iterator<BluetoothDevice> iteratorHeadset = headsetDevices.iterator();
                while (iteratorHeadset.hasNext()) {
                    BluetoothDevice device2 = iteratorHeadset.next();
                    if (device1.equals(device2)) {
                        if (!device1.equals(connectedA2dp)) {
                            TwsLog.info(TAG, "isOtherMoreConnectedDevice a2dp and headset == " + device2 + " : " + device2.getName());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断指定 pid 的进程是否在运行
     */
    public static boolean isProcessExist(Context context, int pid) {
        if (context == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Linear scan of running processes by pid; a missing ActivityManager falls through to
            // false.
            Iterator it = activityManager.getRunningAppProcesses().iterator();
            while (it.hasNext()) {
                if (((ActivityManager.RunningAppProcessInfo) it.next()).pid == pid) {
                    return true;
                }
            }
        }
        TwsLog.info(TAG, "isProcessExist false");
        return false;
    }

    /***
     * 基座里是否还有耳机
     * @return hasResidueEarBudsInBase
     */
    public static boolean hasResidueEarBudsInBase(TwsCaltaVoDeviceBean tempInfo) {
        if (tempInfo == null) {
            return false;
        }
        return tempInfo.isResiduesEarBudsInBase();

    }



    public static boolean isScreenInteractive(Context context) {
        // isInteractive reports whether the device is ready for user interaction, which in
        // practice follows the screen being on.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    public static boolean isZaRegion() {
        // Lazy cache: the property is read only while the cached value is empty.
        if (TextUtils.isEmpty(country)) {
            country = SystemProperties.get("ro.product.country.region");
        }
        // Comparison is exact and case-sensitive.
        return "ZA".equals(country);
    }

    public static boolean isFeiyuSupported() {
        return ENABLE_FEIYU;
    }

    public static boolean isInDismissList(List<String> totalDismissList, TwsCaltaVoDeviceBean tempInfo) {
        // Missing inputs count as dismissed, which is why shouldShowTempInfo can use the bean and
        // its device without further null checks after this step.
        if (totalDismissList == null || tempInfo == null || tempInfo.getDevice() == null) {
            return true;
        }
        final String address = tempInfo.getDevice().getAddress();
        // Both the device address and the peer address from getTwsPeerAddress are checked, so
        // dismissing either earbud hides the popup for the whole pair.
        final String twsAddress = getTwsPeerAddress(tempInfo.getDevice());
        if (containsAddress(totalDismissList, address) || containsAddress(totalDismissList, twsAddress)) {
            TwsLog.debug(TAG, "this device is in dismiss list");
            return true;
        }
        return false;
    }

    /**
     * @param tempInfo
     * @return
     */
    public static boolean isTwsDevice(TwsCaltaVoDeviceBean tempInfo) {
        if (tempInfo == null) {
            TwsLog.debug(TAG, "isTwsDevice with NULL tempInfo");
            return false;
        }
        // Only beans carrying one of these two UUID values count as TWS devices; any other value
        // is rejected.
        if (33926 != tempInfo.getUUID() && 2103 != tempInfo.getUUID()) {
            TwsLog.debug(TAG, "isTwsDevice with uuid == " + tempInfo.getUUID() + " not target uuid, ignore");
            return false;
        }
        return true;
    }

    /***
     * 设备及其另一只耳机都不在列表中时，把设备地址加入 dismiss 列表
     * @param dismissDeviceList
     * @param tempInfo
     */
    public static void addDismissDevice(List<String> dismissDeviceList, TwsCaltaVoDeviceBean tempInfo) {
        if (dismissDeviceList == null || tempInfo == null || tempInfo.getDevice() == null) {
            return;
        }

        final String address = tempInfo.getDevice().getAddress();
        // getPeerAddress returns null when no peer can be resolved, which the isEmpty guard below
        // handles.
        final String twsAddress = getPeerAddress(tempInfo.getDevice());


        // If either earbud is already listed, nothing is added, so a pair keeps a single entry.
        // For example, list [B] with device A whose peer is B stays [B].
        if (containsAddress(dismissDeviceList, address) || (!TextUtils.isEmpty(twsAddress) && containsAddress(dismissDeviceList, twsAddress))) {
            return;
        }
        // Only the device's own address is stored; isInDismissList still matches the peer through
        // its peer lookup.
        addAddress(dismissDeviceList, address);

    }

    /***
     * 从 dismiss 列表中移除设备及其另一只耳机的地址
     * @param bluetoothDevice
     */
    public static void removeDismissDevice(List<String> dismissDeviceList, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return;
        }
        // A null dismiss list is tolerated here because removeAddress returns early for it.
        final String address = bluetoothDevice.getAddress();
        final String twsAddress = getPeerAddress(bluetoothDevice);
        if (!TextUtils.isEmpty(address)) {
            // Both addresses are removed whichever one was added, so the pair is fully
            // undismissed.
            removeAddress(dismissDeviceList, address);
        }
        if (!TextUtils.isEmpty(twsAddress)) {
            removeAddress(dismissDeviceList, twsAddress);
        }
    }



    public static boolean removeAddress(List<String> addressList, String address) {
        if (addressList == null) {
            return false;
        }
        // List.remove(Object) drops only the first equal element and reports whether anything was
        // removed.
        return addressList.remove(address);
    }



    /**
     * When Bluetooth is off this returns null, so callers must store the returned value, not just
     * pass their list in. An existing list is returned as is, not cleared.
     */
    public static List<String> resetDismissList(List<String> dismissDeviceList) {
        if (!isBluetoothEnabled()) {
            return null;
        }
        if (dismissDeviceList == null) {
            TwsLog.info(TAG, "resetOnceScreenOnDismissDeviceBeans dismissDeviceList == null so construct");
            dismissDeviceList = new ArrayList<>();
        }
        return dismissDeviceList;
    }

    public static void startCaltaVoService(Context mContext) {
        if (mContext == null) {
            return;
        }
        try {
            // Exceptions from startService, such as restrictions on starting services from the
            // background, are logged and not rethrown.
            mContext.startService(new Intent(mContext, TwsCaltaVoService.class));
            TwsLog.debug(TAG, "go to TwsCaltaVoService");
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "startCaltaVoService ==>", e);
        }
    }

    /**
     * @param addressList
     * @param address
     * @return addressList size
     */
    public static int addAddress(List<String> addressList, String address) {
        // Appends only when the address is absent, then returns the new size, for example 2 after
        // adding a new address to a one-element list.
        if (!containsAddress(addressList, address)) {
            addressList.add(address);
        }
        return addressList.size();
    }

    public static void goToFeaturesView(Context context, TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        if (twsCaltaVoDeviceBean == null || context == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The device travels under the "bt_device" extra. The target activity is resolved by
        // action but limited to this app's package.
        bundle.putParcelable("bt_device", twsCaltaVoDeviceBean.getDevice());
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("vivo.tws.intent.activity.VivoTwsFeaturesActivity");
        intent.setPackage(context.getPackageName());
        try {
            context.startActivity(intent);
            TwsLog.debug(TAG, "go to Feature");
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "onGoToFeaturesView ==>", e);
        }
    }

    /**
     * device 是否在 A2DP、HEADSET 或 HID 的已连接列表中
     */
    public static boolean isDeviceConnectedToProfiles(BluetoothA2dp a2dp, BluetoothHeadset headset,BluetoothHidHost hidHost,
                                                      BluetoothDevice device) {
        TwsLog.debug(TAG, "checkDeviceConnected device = " + device);
        if (device == null) {
            return false;
        }

        // All three proxies must be bound; if any is null the answer is false, even when another
        // profile would show the device as connected.
        if (a2dp == null || headset == null || hidHost==null) {
            return false;
        }

        List<BluetoothDevice> a2dpDevices = a2dp.getConnectedDevices();/**media audio */
        List<BluetoothDevice> headsetDevices = headset.getConnectedDevices();/**VOICE CALLS */
        List<BluetoothDevice> hidHostDevices = hidHost.getConnectedDevices();/**input device */

        // Profiles are checked in the order A2DP, headset, HID, and the first list containing the
        // device decides.
        if (a2dpDevices != null && a2dpDevices.contains(device)) {
            return true;
        }

        if (headsetDevices != null && headsetDevices.contains(device)) {
            return true;
        }

        if (hidHostDevices != null && hidHostDevices.contains(device)) {
            return true;
        }
        return false;
    }

    /****蓝牙开启时弹出快速配对窗口*/
    public static void showCaltaVoDialog(Context context) {
        try {
            Intent intent = new Intent(context, TwsCaltaVoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(context.getPackageName());

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The activity starts only while the adapter exists and is enabled; any failure is
            // printed and swallowed.
            if (adapter != null && adapter.isEnabled()) {
                TwsLog.debug(TAG, "Bluetooth enabled, show dialog");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return checkDeviceConnectedWithOtherPhone
     */
    public static boolean isConnectedWithOtherPhone(PairModel model, TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        if (twsCaltaVoDeviceBean == null) {
            TwsLog.debug(TAG, "checkDeviceConnectedWithOtherPhone mTwsCaltaVoDeviceBean == null");
            return false;
        }
        // The log expression runs both local-connection checks, so each is evaluated twice per
        // call.
        TwsLog.debug(TAG, "checkDeviceConnectedWithOtherPhone mTwsCaltaVoDeviceBean.isConnectedState() == "
                + twsCaltaVoDeviceBean.isConnectedState()
                + " mTwsCaltaVoDeviceBean.isLocalPhoneConnected() == " + isLocalPhoneConnected(model, twsCaltaVoDeviceBean)
                + " mTwsCaltaVoDeviceBean.isLocalPhoneConnectedACL() == "
                + isLocalPhoneConnectedAcl(twsCaltaVoDeviceBean)
                + " mTwsCaltaVoDeviceBean.isBaseClosed() == " + isBaseClosed(twsCaltaVoDeviceBean));
        // Connected to another phone means the bean reports a connected state while this phone has
        // neither a profile connection nor an ACL link to the device or its peer.
        return twsCaltaVoDeviceBean.isConnectedState() && !isLocalPhoneConnected(model, twsCaltaVoDeviceBean)
                && !isLocalPhoneConnectedAcl(twsCaltaVoDeviceBean);
    }

    public static void stopCaltaVoService(Context mContext) {
        if (mContext == null) {
            return;
        }
        try {
            mContext.stopService(new Intent(mContext, TwsCaltaVoService.class));
            TwsLog.debug(TAG, "stop TwsCaltaVoService");
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "startCaltaVoService ==>", e);
        }
    }

    /**
     * 设备或另一只耳机的地址与正在 OTA 的地址相同
     *
     * @param otaingAddress
     * @param tempInfo
     * @return isOtaing
     */
    public static boolean isCaltaVoViewOtaing(AtomicReference<String> otaingAddress, TwsCaltaVoDeviceBean tempInfo) {
        // With no OTA address recorded the answer is false. Past this point tempInfo must be
        // non-null, because getDevice is called on it directly.
        if (otaingAddress == null || otaingAddress.get() == null) {
            return false;
        }
        final BluetoothDevice device = tempInfo.getDevice();
        final String twsAddress = getPeerAddress(device);
        final String address = otaingAddress.get();

        // TextUtils.equals treats two nulls as equal and null versus text as different, so a null
        // peer address simply fails to match.
        if (device != null && (TextUtils.equals(device.getAddress(), address)
                || TextUtils.equals(twsAddress, address))) {
            TwsLog.debug(TAG, "checkCaltaVoViewDrawingOrOtaing isOtaing is true");
            return true;
        }
        return false;
    }

    /***
     * 是否有其他（非手表）设备已连接
     * @param a2dp
     * @param headset
     * @return
     */
    public static boolean hasOtherTwsDeviceConnected(BluetoothA2dp a2dp, BluetoothHeadset headset,BluetoothHidHost hidHost,
                                                     TwsCaltaVoDeviceBean bluetoothDeviceBean) {
        List<BluetoothDevice> connectedA2dp;
        List<BluetoothDevice> connectedHeadset;
        List<BluetoothDevice> connectedHidHost;
        if (a2dp == null || headset == null || hidHost == null) {
            return false;
        } else {
            connectedA2dp = a2dp.getConnectedDevices();
            connectedHeadset = headset.getConnectedDevices();
            connectedHidHost=hidHost.getConnectedDevices();
        }
        // 已连接列表为空或只有手表时，不算其他设备已连接
        boolean isAllWatchInConnectedList = true;
        if (connectedA2dp != null) {
            for (final BluetoothDevice newDevice : connectedA2dp) {
                if (newDevice == null) {
                    continue;
                }
                // Each loop stops at the first non-watch device, since one such device is enough
                // to clear the flag.
                if(!WatchInfoUtils.isWatchDevice(newDevice)){
                    isAllWatchInConnectedList = false;
                    break;
                }
            }
        }
        if (connectedHeadset != null) {
            for (final BluetoothDevice newDevice : connectedHeadset) {
                if (newDevice == null) continue;
                if (!WatchInfoUtils.isWatchDevice(newDevice)) {
                    isAllWatchInConnectedList = false;
                    break;
                }
            }
        }
        if (connectedHidHost != null) {
            for (final BluetoothDevice newDevice : connectedHidHost) {
                if (newDevice == null) continue;
                if (!WatchInfoUtils.isWatchDevice(newDevice)) {
                    isAllWatchInConnectedList = false;
                    break;
                }
            }
        }
        // Empty or missing lists leave the flag true, so the method returns false in those cases
        // as well as for watch-only lists.
        if (isAllWatchInConnectedList) {
            TwsLog.info(TAG, "checkIsOtherMoreTwsDeviceConnected isAllWatchInConnectedList is true ! ");
            return false;
        }

        // This uses the bean's own peer accessor, not the static getAnotherDevice. Both the device
        // and the peer must see some other device connected on both A2DP and headset; the HID list
        // counts only in the watch check above.
        BluetoothDevice device = bluetoothDeviceBean.getDevice();
        BluetoothDevice anotherDevice = bluetoothDeviceBean.getAnotherDevice();
        if (isOtherMoreConnectedDevice(device, connectedA2dp, connectedHeadset)
                && isOtherMoreConnectedDevice(anotherDevice, connectedA2dp, connectedHeadset)) {
            // The log recomputes both checks, so the lists are scanned again.
            TwsLog.debug(TAG, "checkIsOtherMoreTwsDeviceConnected have connected device, device: "
                    + isOtherMoreConnectedDevice(device, connectedA2dp, connectedHeadset) + ", peerDevice: "
                    + isOtherMoreConnectedDevice(anotherDevice, connectedA2dp, connectedHeadset));
            return true;
        }
        return false;
    }

    /**
     *
     * @param tempInfo
     * @param currentRssi
     * @param twsDeviceRssiMap
     * @return 信号弱
     */
    public static boolean isRssiWeak(TwsCaltaVoDeviceBean tempInfo, int currentRssi,
            Map<Integer, Integer> twsDeviceRssiMap) {
        // A missing bean or device counts as weak, which blocks the popup.
        if (tempInfo == null || tempInfo.getDevice() == null) {
            TwsLog.info(TAG, "checkRssiIsWeak true");
            return true;
        }

        // A device already bonded to this phone is never treated as weak, whatever its RSSI.
        if (tempInfo.isLocalBonded()) {
            TwsLog.info(TAG, "checkRssiIsWeak , tempInfo is Bonded");
            return false;
        }

        boolean isWeak = isRssiLow(tempInfo.getModel(), currentRssi, twsDeviceRssiMap);
        TwsLog.info(TAG, "device == " + tempInfo.getDevice() + " , rssi == " + currentRssi + " , isLow == " + isWeak);
        return isWeak;
    }

    /**
     * 当前 rssi 是否低于该 model 的最小 rssi
     * @param model
     * @param currentRssi
     * @param twsDeviceRssiMap
     * @return
     */
    private static boolean isRssiLow(int model, int currentRssi, Map<Integer, Integer> twsDeviceRssiMap) {
        TwsLog.info(TAG, "checkRssiStrength PLATFORM == " + PLATFORM
                + " , rssi == " + currentRssi);

        // Rounds before the lookup, so for example models 12 to 15 all share key 12.
        model = roundModel(model);
        int minRssi = DEFAULT_RSSI;
        try {
            if (twsDeviceRssiMap != null) {
                // When the rounded model is not a key, get returns null and unboxing it throws
                // NullPointerException. The catch then compares against the untouched default of
                // -50.
                minRssi = twsDeviceRssiMap.get(model);
                TwsLog.info(TAG, "checkRssiStrength minRssi == " + minRssi);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "checkRssiStrength", e);
            return minRssi > currentRssi;
        }

        // Strict comparison: with a minimum of -60, a reading of -60 is not weak but -61 is.
        return minRssi > currentRssi;
    }

    /***
     * 判断 tempInfo 是否应该弹窗显示
     * @param model
     * @param currentInfo
     * @param rssi
     * @param dismissDeviceList
     * @param twsDeviceRssiMap
     * @return
     */
    public static boolean shouldShowTempInfo(PairModel model, TwsCaltaVoDeviceBean currentInfo, int rssi,
            List<String> dismissDeviceList, Map<Integer, Integer> twsDeviceRssiMap) {
        // A closed base also removes the device and its peer from the dismiss list, so reopening
        // the lid can show the popup again. This runs before the dismiss check on purpose.
        if(currentInfo != null && isBaseClosed(currentInfo)) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is isBaseClosed");
            removeDismissDevice(dismissDeviceList, currentInfo.getDevice());
            return false;
        }

        // Because isInDismissList returns true for a null bean or device, every later check runs
        // with both present.
        if (isInDismissList(dismissDeviceList, currentInfo)) {
            TwsLog.debug(TAG, "checkTempInfoShouldShow isTempInDismissList");
            return false;
        }
        // Fails when the map is missing or has no entry for the rounded model.
        if (isDeviceModelInvalid(currentInfo, twsDeviceRssiMap)) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is isDeviceModelInvalid");
            return false;
        }

        // Only device type 3 can fail here, and only when the feiyu property is disabled.
        if (isDeviceForTerminalInvalid(currentInfo)) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is isDeviceForTerminalInvalid");
            return false;
        }

        // Bonded devices pass this step regardless of signal strength.
        if (isRssiWeak(currentInfo, rssi, twsDeviceRssiMap)) {
            TwsLog.debug(TAG, "checkTempInfoShouldShow checkRssiIsWeak");
            return false;
        }

        // Blocks the popup when both earbuds see some other device connected on A2DP and headset.
        if (hasTwsDeviceConnectedByModel(model, currentInfo)) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is checkTwsDeviceHasConnected");
            return false;
        }

        if (isConnectedWithOtherPhone(model, currentInfo)) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is Connected with other phone");
            return false;
        }

        // The popup is shown only while earbuds remain in the base.
        if (!hasResidueEarBudsInBase(currentInfo)) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is not residuesEarBudsInBase");
            return false;
        }

        if (isGameModeActive()) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is game in foreground");
            return false;
        }

        // Split-screen state is queried with the application-wide context, not a caller-supplied
        // one.
        if (ViewUtils.isInSplitScreenMode(AppContext.getContext())) {
            TwsLog.info(TAG, "checkTempInfoShouldShow is in split screen mode");
            return false;
        }

        return true;
    }

    /**
     * Non-listener models and null beans both yield false, which lets shouldShowTempInfo continue.
     */
    public static boolean hasTwsDeviceConnectedByModel(PairModel model, TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        TwsLog.info(TAG, "checkTwsDeviceHasConnected");
        if (twsCaltaVoDeviceBean != null && model instanceof CaltaVoEventListener) {
            CaltaVoEventListener listener = (CaltaVoEventListener) model;
            BluetoothA2dp a2dp = listener.getA2dp();
            BluetoothHeadset headset = listener.getHeadset();
            BluetoothHidHost hidHost=listener.getHidHost();
            return hasOtherTwsDeviceConnected(a2dp, headset, hidHost, twsCaltaVoDeviceBean);
        } else {
            TwsLog.debug(TAG, "checkTwsDeviceHasConnected model not instanceof TwsCaltaVoModel");
            return false;
        }
    }

    public static String getDeviceAlias(BluetoothDevice device) {
        if (device != null) {
            // Passes type 0 to BluetoothDeviceNames.getNameOfType and returns "" for a null
            // device.
            return BluetoothDeviceNames.getNameOfType(device, 0);
        }
        return "";
    }

    /***
     * 依次取别名、设备名、配置中的名字
     * @param twsConfig
     * @param twsCaltaVoDeviceBean
     * @return getAliasName
     */
    public static String getAliasName(TwsConfig twsConfig, TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        if (twsCaltaVoDeviceBean == null || twsConfig == null || twsCaltaVoDeviceBean.getDevice() == null) {
            TwsLog.debug(TAG, "getAliasName twsCaltaVoDeviceBean == " + twsCaltaVoDeviceBean + " , twsConfig == " + twsConfig);
            return null;
        }
        String aliasName = getDeviceAlias(twsCaltaVoDeviceBean.getDevice());
        // Falls back to the remote device's reported name when there is no alias.
        if (TextUtils.isEmpty(aliasName)) {
            aliasName = twsCaltaVoDeviceBean.getDevice().getName();

        }
        // 耳机名字和model
        if (TextUtils.isEmpty(aliasName)) {
            int conversionModel = getConvertedModel(twsCaltaVoDeviceBean);
            if (conversionModel == -1) {
                TwsLog.debug(TAG, "getAliasName model == " + conversionModel);
                return null;
            }
            List<TwsConfig.TwsConfigBean> twsConfigBeanList = twsConfig.getTwsConfig();

            // The loop does not stop at a match, so the last matching entry wins. A null entry
            // aborts with null, and with no match the earlier empty name is returned.
            for (int i = 0; i < twsConfigBeanList.size(); i++) {
                TwsConfig.TwsConfigBean twsConfigBean = twsConfigBeanList.get(i);
                if (twsConfigBean == null) {
                    TwsLog.debug(TAG, "getAliasName i == " + i);
                    return null;
                }
                if (conversionModel == twsConfigBean.getModel()) {
                    TwsLog.debug(TAG, "getAliasName model == " + twsConfigBean.getModel());
                    TwsLog.debug(TAG, "getAliasName twsConfigBean.getName == " + twsConfigBean.getName());
                    TwsLog.debug(TAG, "getAliasName twsConfigBean.getProjectName == " + twsConfigBean.getProjectName());
                    // A blank configured name falls back to the entry's project name.
                    if(TextUtils.isEmpty(twsConfigBean.getName())) {
                        aliasName = twsConfigBean.getProjectName();
                    } else {
                        aliasName = twsConfigBean.getName();
                    }
                }
            }
        }

        return aliasName;
    }

    /**
     * The lookup kind follows TwsDeviceUtil's classification. A device that is neither TWS+ nor
     * TWS leaves the address empty and yields null. An invalid address makes getRemoteDevice throw
     * IllegalArgumentException, which the catch turns into null.
     */
    public static BluetoothDevice getAnotherDevice(BluetoothDevice mDevice) {
        try {
            String peerAddress = "";
            if (mDevice == null) {
                TwsLog.error(TAG, "getAnotherDevice device == null !");
                return null;
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                TwsLog.error(TAG, "getAnotherDevice adapter == null !");
                return null;
            }
            TwsLog.info(TAG, "getAnotherDevice isTwsPlusDevice: " + TwsDeviceUtil.isTwsPlusDevice(mDevice)
                    + " , isTwsDevice: " + TwsDeviceUtil.isTwsDevice(mDevice));

            if (TwsDeviceUtil.isTwsPlusDevice(mDevice)) {
                peerAddress = getTwsPlusPeerAddress(mDevice);
            } else if (TwsDeviceUtil.isTwsDevice(mDevice)) {
                peerAddress = getTwsPeerAddress(mDevice);
            }
            if (TextUtils.isEmpty(peerAddress)) {
                TwsLog.error(TAG, "getAnotherDevice peerAddress is invalid !");
                return null;
            }
            BluetoothDevice mAnotherDevice = adapter.getRemoteDevice(peerAddress);
            TwsLog.info(TAG, "getAnotherDevice mAnotherDevice: " + mAnotherDevice);
            return mAnotherDevice;
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "getAnotherDevice: ", e);
            return null;
        }
    }

    /**
     * Returns the device type of the first config entry whose model equals the rounded bean model.
     * It returns 0 for a missing config, a null bean, a null entry met before a match, or no match
     * at all.
     */
    public static int getDeviceType(TwsConfig twsConfig, TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        if (twsConfig == null || twsConfig.getTwsConfig() == null) {
            TwsLog.debug(TAG, "getDeviceType twsCaltaVoConfigBean == " + twsConfig);
            return 0;
        }
        int conversionModel = getConvertedModel(twsCaltaVoDeviceBean);
        if (conversionModel == -1) {
            TwsLog.debug(TAG, "getDeviceType model == " + conversionModel);
            return 0;
        }
        List<TwsConfig.TwsConfigBean> twsConfigBeanList = twsConfig.getTwsConfig();
        for (int i = 0; i < twsConfigBeanList.size(); i++) {
            TwsConfig.TwsConfigBean twsConfigBean = twsConfigBeanList.get(i);
            if (twsConfigBean == null) {
                TwsLog.debug(TAG, "getDeviceType i == " + i);
                return 0;
            }
            if (conversionModel == twsConfigBean.getModel()) {
                return twsConfigBean.getDeviceType();
            }
        }
        return 0;
    }

    /**
     *
     * @param dirPath
     * @param model
     * @return dirPath 下存在该 model 的文件时返回 model，否则返回取整后的 model
     */
    public static int getFileModel(String dirPath, int model) {
        // In the ZA region, Neo models are forced to 17 before the file check, so the rounding
        // below then applies to 17.
        if (isZaRegion() && EarbudModels.isTwsNeo(model)) {
            model = 17;
        }

        try {
            // The path is plain string concatenation, so dirPath must end with a separator. For
            // example "figures/" with model 13 checks "figures/13", and when that file is absent
            // the result is 12.
            File figureModelDirFile = new File(dirPath + model);
            if (!figureModelDirFile.exists()) {
                model = roundModel(model);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "getFileModel Exception", e);
        }

        return model;
    }
    /**
     * Tws配置文件
     * @param twsConfig
     * @param twsCaltaVoDeviceBean
     * @return 要停滞的时间
     */
    public static int getHoldSecond(TwsConfig twsConfig, TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        // Returns -1 for a missing config, a null bean, a null entry met before a match, or no
        // match; otherwise it returns the first match's hold time.
        if (twsConfig == null || twsConfig.getTwsConfig() == null) {
            TwsLog.debug(TAG, "getHoldSecond twsCaltaVoConfigBean == " + twsConfig);
            return -1;
        }
        int conversionModel = getConvertedModel(twsCaltaVoDeviceBean);
        if (conversionModel == -1) {
            TwsLog.debug(TAG, "getHoldSecond model == " + conversionModel);
            return -1;
        }

        List<TwsConfig.TwsConfigBean> twsConfigBeanList = twsConfig.getTwsConfig();
        for (int i = 0; i < twsConfigBeanList.size(); i++) {
            TwsConfig.TwsConfigBean twsConfigBean = twsConfigBeanList.get(i);
            if (twsConfigBean == null) {
                TwsLog.debug(TAG, "getHoldSecond i == " + i);
                return -1;
            }
            if (conversionModel == twsConfigBean.getModel()) {
                return twsConfigBean.getHoldSecond();
            }
        }
        return -1;
    }

    /**
     * Returns false for a null context or a missing package.
     */
    public static boolean isAiEngineSupported(Context context) {
        if (context == null) {
            return false;
        }

        boolean isAiEngineSupported = false;

        try {
            // Only a missing package is caught. Otherwise the meta-data flag is returned,
            // defaulting to false when the meta-data or the key is absent.
            Bundle metaData = context.getPackageManager().getApplicationInfo(CONNECT_PACKAGE_NAME,
                    PackageManager.GET_META_DATA).metaData;
            isAiEngineSupported = metaData != null && metaData.getBoolean(CONNECT_IS_AIE_SUPPORTED);
        } catch (PackageManager.NameNotFoundException e) {
            TwsLog.errorWithThrowable(TAG, "getMetaDataFromAppIOTIsAIE", e);
        }

        TwsLog.info(TAG, "getMetaDataFromAppIOTIsAIE : value = " + isAiEngineSupported);
        return isAiEngineSupported;
    }

    /**
     * @param model
     * @return model 向下取整到 4 的倍数
     */
    public static int roundModel(int model) {
        // Integer division truncates toward zero: 13 becomes 12, 16 stays 16, 3 and -3 both become
        // 0, and -5 becomes -4.
        return model / 4 * 4;
    }

    /**
     * -1 marks a null bean. Rounded models are always multiples of four, so a real model can never
     * produce -1.
     */
    public static int getConvertedModel(TwsCaltaVoDeviceBean twsCaltaVoDeviceBean) {
        int conversionModel;
        if (twsCaltaVoDeviceBean == null) {
            return -1;
        }
        conversionModel = roundModel(twsCaltaVoDeviceBean.getModel());
        return conversionModel;
    }

    private static int getRssi(TwsConfig.TwsConfigBean twsConfigBean) {
        if (twsConfigBean == null) {
            TwsLog.debug(TAG, "getRssi configBean == null");
            return -1;
        }
        final String platform = PLATFORM;
        TwsLog.debug(TAG, "getRssi PLATFORM == " + platform);
        // Only the exact texts "QCOM" and "SAMSUNG" select their own thresholds; any other
        // platform, including an empty one, uses the MTK value.
        if (TextUtils.equals("QCOM", platform)) {
            return twsConfigBean.getQcomMinRssi();
        } else if (TextUtils.equals("SAMSUNG", platform)) {
            return twsConfigBean.getSamsungMinRssi();
        } else {
            return twsConfigBean.getMtkMinRssi();
        }
    }

    /**
     *
     * @param model model
     * @param pairDeviceBean pairDeviceBean
     * @return getStateFromPairDeviceBean，获得弹窗的各种状态
     */
    public static int getStateFromPairDeviceBean(PairModel model, TwsCaltaVoDeviceBean pairDeviceBean) {
        TwsLog.info(TAG, "getStateFromPairDeviceBean , pairDeviceBean == " + pairDeviceBean);

        // 90 is the DISMISS state, shown when there is no bean or the lid is closed.
        if (pairDeviceBean == null || isBaseClosed(pairDeviceBean)) {
            return 90;
        }

        TwsLog.info(TAG, "getStateFromPairDeviceBean , pairDeviceBean.isDismissAdd() == " + pairDeviceBean.isDismissAdd()
                + " , pairDeviceBean.isDismissNotAdd() == " + pairDeviceBean.isDismissNotAdd());
        // Either dismiss flag on the bean also yields DISMISS.
        if (pairDeviceBean.isDismissAdd() || pairDeviceBean.isDismissNotAdd()) {
            return 90;
        }

        final boolean isTempInfoLocalBonded = pairDeviceBean.isLocalBonded();
        final boolean isTempInfoPairingState = pairDeviceBean.isPairingState();
        final boolean isPairDeviceBeanConnectedState = pairDeviceBean.isConnectedState();
        final boolean pairDeviceBeanButtonIsClicked = pairDeviceBean.isButtonIsClicked();
        final boolean isTempInfoFirstConnected = pairDeviceBean.isFirstConnected();
        final boolean isPairDeviceBeanAccountConnected = pairDeviceBean.isAccountConnected();
        // This is a profile-level check of the device or its peer; it needs model to be a
        // CaltaVoEventListener, otherwise it is false.
        final boolean isLocalPhoneConnected = isLocalPhoneConnected(model, pairDeviceBean);
        TwsLog.info(TAG, "getStateFromPairDeviceBean , localBonded == " + isTempInfoLocalBonded
                + " , pairingState == " + isTempInfoPairingState + " , localPhoneConnected == " + isLocalPhoneConnected
                + " , pairDeviceBeanButtonIsClicked == " + pairDeviceBeanButtonIsClicked
                + " , firstConnected == " + isTempInfoFirstConnected
                + " , isAccountConnected == " + isPairDeviceBeanAccountConnected);

        boolean bonded = isTempInfoLocalBonded;
        boolean pairing = isTempInfoPairingState;
        boolean localPhoneConnected = isLocalPhoneConnected;
        boolean buttonIsClicked = pairDeviceBeanButtonIsClicked;
        boolean connectedPairDevice = isPairDeviceBeanConnectedState;
        boolean firstConnected = isTempInfoFirstConnected;
        boolean accountConnected = isPairDeviceBeanAccountConnected;

        // Unbonded devices resolve here. With the button clicked, pairing, connected or
        // account-connected gives 60 CONNECTING and otherwise 50 WAITOPENSCAN. Without a click,
        // account-connected gives 20 UNBINDWITHACCOUNT and anything else 1 UNBIND.
        if (!bonded) {
            if (buttonIsClicked) {
                if (pairing || connectedPairDevice || accountConnected) {
                    return 60;
                }
                return 50;
            } else if (accountConnected) {
                return 20;
            } else {
                return 1;
            }
        }

        // For a bonded device on its first connection, 70 FIRSTCONNECTED means this phone holds a
        // profile connection; otherwise it is still 60 CONNECTING.
        if (firstConnected) {
            if (localPhoneConnected) {
                return 70;
            } else {
                return 60;
            }
        }

        // A bonded device that is pairing, with no click and no local connection, gives 40
        // BIND_UNCONNECTED_WITH_ACCOUNT when account-connected and 30 BINDUNCONNECT otherwise.
        if (!localPhoneConnected && !buttonIsClicked && pairing) {
            if (accountConnected) {
                return 40;
            }
            return 30;
        }

        // A click with no local connection means a connection is in progress.
        if (!localPhoneConnected && buttonIsClicked) {
            return 60;
        }

        // Every remaining bonded case, including one already connected to this phone, is 80
        // RECONNECTED.
        return 80;
    }

    /**
     * Maps the numeric states from getStateFromPairDeviceBean to log names; any other value gives
     * "ERROR".
     */
    public static String getStateName(int step) {
        switch (step) {
            case 70:
                return "FIRSTCONNECTED";
            case 80:
                return "RECONNECTED";
            case 60:
                return "CONNECTING";
            case 30:
                return "BINDUNCONNECT";
            case 1:
                return "UNBIND";
            case 50:
                return "WAITOPENSCAN";
            case 90:
                return "DISMISS";
            case 20:
                return "UNBINDWITHACCOUNT";
            case 40:
                return "BIND_UNCONNECTED_WITH_ACCOUNT";
            default:
                return "ERROR";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder hexString = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes "0x" plus two lowercase hex digits and a space, with negative
            // bytes shown unsigned. For example {10, -1} gives "0x0a 0xff ", including the
            // trailing space.
            hexString.append(String.format("0x%02x ", bytes[i]));
        }
        return hexString.toString();
    }

    /**
     * Fills the caller's map, or a new one when it is null, without clearing old entries. Each
     * config model first gets its platform threshold, then any rssiData group listing PLATFORM as
     * a project overrides it. For example, model 12 with a QCOM minimum of -65 and a group {rssi
     * -70, projects [QCOM]} on QCOM ends as 12 -> -70.
     */
    public static Map<Integer, Integer> getTwsDeviceRssiMap(Map<Integer, Integer> rssiDeviceMap, TwsConfig twsConfig) {
        TwsLog.info(TAG, "getTwsDeviceRssiMap");
        if (rssiDeviceMap == null) {
            rssiDeviceMap = new HashMap<>();
        }
        if (twsConfig == null || twsConfig.getTwsConfig() == null) {
            return rssiDeviceMap;
        }
        List<TwsConfig.TwsConfigBean> twsConfigBeanList = twsConfig.getTwsConfig();

        for (TwsConfig.TwsConfigBean tempConfig : twsConfigBeanList) {

            if (tempConfig == null) continue;
            int model = tempConfig.getModel();

            int rssi = getRssi(tempConfig);
            // Keys are the config models exactly as given, not rounded.
            rssiDeviceMap.put(model, rssi);
            // 当前项目在 rssiData 中有配置时，覆盖平台默认值
            final List<TwsConfig.TwsConfigBean.RssiDataBean> rssiDataBeanList = tempConfig.getRssiData();
            if (rssiDataBeanList == null) continue;
            for (TwsConfig.TwsConfigBean.RssiDataBean rssiDataBean : rssiDataBeanList) {
                if (rssiDataBean == null || rssiDataBean.getProjects() == null) {
                    continue;
                }
                for (TwsConfig.TwsConfigBean.RssiDataBean.ProjectsBean projectsBean : rssiDataBean.getProjects()) {
                    if (projectsBean == null) continue;
                    // When several groups list the current platform, the last one in iteration
                    // order overwrites the others.
                    if (TextUtils.equals(PLATFORM, projectsBean.getProject())) {
                        rssi = rssiDataBean.getRssi();
                        rssiDeviceMap.put(model, rssi);
                    }
                }
            }
        }

        return rssiDeviceMap;
    }

    /**
     * @param device
     * @return twsPeerAddress
     */
    public static String getTwsPeerAddress(BluetoothDevice device) {
        // Same reflective pattern as getTwsPlusPeerAddress but for the hidden getTwsPeerAddress
        // method: "" for a null device or any failure.
        String twsPlusPeerAddress = "";
        if (device == null) {
            return twsPlusPeerAddress;
        }

        try {
            Class bluetoothDeviceClass = device.getClass();
            Method getTwsPlusPeerAddressMethod = bluetoothDeviceClass.getDeclaredMethod("getTwsPeerAddress");
            getTwsPlusPeerAddressMethod.setAccessible(true);
            twsPlusPeerAddress = (String) getTwsPlusPeerAddressMethod.invoke(device);
        } catch (Exception invokeException) {
            TwsLog.error(TAG, "get getTwsPlusPeerAddress error or no such method");
        }

        return twsPlusPeerAddress;
    }

    /**
     * Unlike getAnotherDevice, this ignores TwsDeviceUtil's classification and simply tries the
     * TWS+ peer address before the TWS one.
     */
    public static BluetoothDevice getTwsPeerDevice(BluetoothDevice mDevice) {
        BluetoothDevice mANotherDevice = null;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            TwsLog.debug(TAG,"BluetoothAdapter == null, when getTwsPeerDevice");
            return null;
        }

        if (mDevice == null) {
            TwsLog.debug(TAG,"getTwsPeerDevice, mDevice is null");
            return null;
        }
        // 先取 TwsPlus 的对端地址，取不到再取 Tws 的对端地址
        String peerAddress = TwsCaltaVoUtils.getTwsPlusPeerAddress(mDevice);
        if (!TextUtils.isEmpty(peerAddress)){
            mANotherDevice =  adapter.getRemoteDevice(peerAddress);
        }
        // getRemoteDevice returns a device object for any valid address, so the TWS fallback runs
        // only when the TWS+ address was empty.
        if (mANotherDevice == null) {
            peerAddress = getTwsPeerAddress(mDevice);
            if (!TextUtils.isEmpty(peerAddress)){
                mANotherDevice =  adapter.getRemoteDevice(peerAddress);
            }
        }
        TwsLog.info(TAG, "getTwsPeerDevice the peerDevice is:" + mANotherDevice);
        return mANotherDevice;
    }

    /**
     * get device address of another one of the TWS
     * @param device
     * @return address
     */
    public static String getPeerAddress(BluetoothDevice device) {
        // Stays null when no peer resolves, which is why callers compare it with TextUtils.equals
        // or guard it with isEmpty.
        String twsPeerAddress = null;
        BluetoothDevice mANotherDevice = getTwsPeerDevice(device);
        if (mANotherDevice != null) {
            twsPeerAddress = mANotherDevice.getAddress();
        }
        return twsPeerAddress;
    }
}
