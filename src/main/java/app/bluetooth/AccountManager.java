/*
 * Queries and updates account sync state held by the Bluetooth adapter, and decides whether an
 * advertising earphone may be reached over GATT. Each query builds a JSON request with getParam (a
 * "func" name plus an optional "dev" address) and passes it to the adapter's getParameters or
 * setParameters string method through reflection in invokeAdapterMethod. A failed or unsupported
 * call comes back as null, which callers turn into false, "" or an empty list. canGattConnect
 * chains these queries with the bloom filter test in isHitAccount and the classic-link check in
 * AccountUtils.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.TwsLog;
import app.util3.VivoUtils;

public class AccountManager {
    private static final String TAG = "AccountManager";

    /**
     * May be null when the device has no Bluetooth adapter; invokeAdapterMethod checks for this
     * before every reflective call.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private AccountManager() {}

    /**
     * The nested holder class is initialized on the first getInstance call, and JVM class
     * initialization ensures only one instance is ever built.
     */
    private static class InstanceHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Support holds only when the adapter returns exactly the string "true"; null, other types or
     * other spellings count as unsupported.
     */
    private boolean isAccountSyncSupported() {
        Object obj = invokeAdapterMethod("getParameters", getParam("getAccountSyncSupport", null));
        boolean isSupport = obj instanceof String && "true".equals(obj);
        TwsLog.infoFormat(TAG, "isSupportAccountSync isSupport: %b", isSupport);
        return isSupport;
    }

    /**
     * Returns "" when sync is unsupported or the answer is not a String, and callers treat an
     * empty ID as "no account".
     */
    public String getAccountOpenId() {
        if (!isAccountSyncSupported()) {
            TwsLog.error(TAG, "getAccountOpenId isSupportAccountSync is false");
            return "";
        }
        Object obj = invokeAdapterMethod("getParameters", getParam("getAccountOpenId", null));
        String accountOpenId = obj instanceof String ? (String) obj : "";
        TwsLog.debug(TAG, "accountOpenId: " + accountOpenId);
        return accountOpenId;
    }

    /**
     * Compares addresses as exact, case-sensitive strings; an unsupported framework yields an
     * empty list and so false.
     */
    public boolean containsDevice(BluetoothDevice device) {
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            TwsLog.error(TAG, "contains device is null");
            return false;
        }

        List<String> accountSyncDevices = getAccountSyncDevices();
        if (accountSyncDevices.isEmpty()) {
            TwsLog.error(TAG, "contains devices size is 0");
            return false;
        }

        for (String address : accountSyncDevices) {
            if (device.getAddress().equals(address)) {
                TwsLog.info(TAG, "contains devices contain device");
                return true;
            }
        }
        return false;
    }

    public boolean addAccountSyncDevice(BluetoothDevice device) {
        TwsLog.infoFormat(TAG, "accountSyncAdd device: %s", VivoUtils.maskAddress(device == null ? "" : device.getAddress()));
        // A duplicate add is refused here without calling setParameters; getAccountOpenId and
        // containsDevice each repeat the support query.
        if (device == null || TextUtils.isEmpty(getAccountOpenId()) || containsDevice(device)) {
            return false;
        }
        try {
            Object obj = invokeAdapterMethod("setParameters", getParam("accountSyncAdd", device));
            if (obj == null) {
                TwsLog.error(TAG, "accountSyncAdd obj is null");
                return false;
            }

            // A non-Boolean result makes this cast throw ClassCastException, which is caught below
            // and reported as false.
            boolean isSuccess = (boolean) obj;
            TwsLog.infoFormat(TAG, "accountSyncAdd isSuccess: %b", isSuccess);
            return isSuccess;
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "accountSyncAdd: ", e);
            return false;
        }
    }

    /**
     * Byte 0 of the buffer is the account count n, and the next n*6/5+3 bytes are the filter; a
     * count above 127 reads as negative because bytes are signed, and is rejected.
     */
    public boolean isHitAccount(String accountOpenId, byte[] filterBitBuffer) {
        try {
            final int accountNum = filterBitBuffer[0];
            if (accountNum <= 0) {
                TwsLog.errorFormat(TAG, "isHitAccount accountNum: %d", accountNum);
                return false;
            }
            // Integer division: n = 4 gives 24/5 = 4, plus 3, so 7 filter bytes at offsets 1 to 7;
            // n = 1 gives 4 bytes.
            final int size = accountNum * 6 / 5 + 3;
            TwsLog.debugFormat(TAG, "isHitAccount accountNum: %d, size: %d", accountNum, size);
            int[] bloomData = new int[size];
            // A buffer shorter than size + 1 throws ArrayIndexOutOfBoundsException, which the
            // catch below turns into false.
            for (int i = 0, offset = 1; i < size; offset++, ++i) {
                // Bytes are sign-extended (0x80 becomes -128), but the low 8 bits are kept, and
                // only those are set in the account filter.
                bloomData[i] = filterBitBuffer[offset];
            }

            int[] accountKeyFilter = AccountUtils.buildAccountKeyFilter(accountOpenId, size);
            TwsLog.debugFormat(TAG, "isHitAccount bloomData: %s, accountKeyFilter: %s",
                    Arrays.toString(bloomData),  Arrays.toString(accountKeyFilter));

            // The filter is null when the open ID is empty.
            if (accountKeyFilter == null || accountKeyFilter.length != size) {
                return false;
            }

            // A hit needs every bit of the account's filter to be set in the broadcast data, so a
            // bloom filter can report a false hit but never miss a real one.
            for (int i = 0; i < size; ++i) {
                if ((accountKeyFilter[i] & bloomData[i]) != accountKeyFilter[i]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "isHitAccount", e);
        }
        return false;
    }

    /**
     * The adapter answers with a JSON array of objects; entries that are not objects or have an
     * empty "dev" are skipped, and a parse error keeps the addresses read so far.
     */
    public synchronized List<String> getAccountSyncDevices() {
        List<String> devices = new ArrayList<>();
        if (!isAccountSyncSupported()) {
            TwsLog.error(TAG, "getAccountSyncDevices isSupportAccountSync is false");
            return devices;
        }

        Object obj = invokeAdapterMethod("getParameters", getParam("getAccountSyncDevices", null));
        if (obj instanceof String) {
            try {
                JSONArray jsonArray = new JSONArray((String) obj);
                final int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        String dev = jsonObject.optString("dev", "");
                        if (!TextUtils.isEmpty(dev)) {
                            devices.add(dev);
                        }
                    }
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "getAccountSyncDevices: ", e);
            }
        }
        return devices;
    }

    public boolean canGattConnect(BluetoothDevice device, byte[] mask, byte[] bloomData) {
        TwsLog.infoFormat(TAG, "checkCanGattConnected device: %s, mask: %s, data: %s", device,
                AccountUtils.bytesToHexString(TAG, mask), AccountUtils.bytesToHexString(TAG, bloomData));
        // Cheap argument checks run before any adapter query.
        if (device == null || mask == null || mask.length == 0 || bloomData == null || bloomData.length == 0) {
            return false;
        }

        if (!isAccountSyncSupported()) {
            TwsLog.error(TAG, "checkCanGattConnected Bluetooth framework does not support ! ");
            return false;
        }

        String deviceAddress = device.getAddress();
        TwsLog.debugFormat(TAG, "checkCanGattConnected device: %s", VivoUtils.maskAddress(deviceAddress));

        String accountOpenId = getAccountOpenId();
        if (TextUtils.isEmpty(accountOpenId)) {
            TwsLog.errorFormat(TAG, "checkCanGattConnected accountOpenId: %s", accountOpenId);
            return false;
        }

        // earphone is already connected to me
        if (AccountUtils.isClassicBtConnected(deviceAddress)) {
            TwsLog.error(TAG, "checkCanGattConnected device connected");
            return false;
        }

        // earphone broadcast gatt can connect
        int noAccountSync = mask[0] >> 2;
        if (noAccountSync == 0) {
            TwsLog.error(TAG, "checkCanGattConnected earphone gatt not connectable ");
            return false;
        }

        // earphone bloom data contain my Account
        if (!isHitAccount(accountOpenId, bloomData)) {
            TwsLog.error(TAG, "checkCanGattConnected earphone bloom data not contain accountOpenId");
            return false;
        }

        // earphone is added to my mobile phone
        if (!containsDevice(device)) {
            TwsLog.error(TAG, "checkCanGattConnected accountSyncDevices not contain device");
            return false;
        }

        return true;
    }

    /**
     * For ("accountSyncAdd", device) this yields {"func":"accountSyncAdd","dev":<address>}; an
     * empty name or a JSON error yields "".
     */
    private String getParam(String funcName, BluetoothDevice device) {
        TwsLog.infoFormat(TAG, "getParam funcName: %s, device: %s", funcName, device);
        if (TextUtils.isEmpty(funcName)) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("func", funcName);
            if (device != null) {
                jsonObject.put("dev", device.getAddress());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            TwsLog.errorWithThrowable(TAG, "getParam: ", e);
        }
        return "";
    }

    /**
     * Looks up a public one-String-argument method by name on the adapter's runtime class and
     * returns its result, or null when there is no adapter, the method is missing, access fails or
     * the method itself throws.
     */
    private Object invokeAdapterMethod(String methodName, String param) {
        if (adapter == null) {
            TwsLog.error(TAG, "此设备不支持蓝牙功能");
            return null;
        }
        try {
            TwsLog.infoFormat(TAG, "method methodName: %s, param: %s", methodName, param);
            Method method = adapter.getClass().getMethod(methodName, String.class);
            method.setAccessible(true);
            return method.invoke(adapter, param);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            TwsLog.errorWithThrowable(TAG, "method: ", e);
        }
        return null;
    }
}
