/*
 * Persists download and connection bookkeeping in the updater preferences store through
 * PrefsUtils. It keeps check timestamps, a download flag, one saved config, and JSON lists of
 * connected devices and downloaded resources. Each list lives as one JSON string under its key.
 * The save methods read the whole list, remove entries for the same model, append the new entry
 * and write the list back. The list readers return an empty list rather than throwing when nothing
 * is stored or parsing fails.
 */
package earphone.download;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.service.resdownload.data.ConnectDevice;
import com.vivo.service.resdownload.data.ResSavedInfo;

import java.util.ArrayList;
import java.util.List;

import app.util2.TwsLog;

import app.util3.PrefsUtils;

public class ResPrefsUtils {
    private static final String TAG = "Res/PrefsUtils";

    /**
     * Keys in the updater store; the connect-device list and the device-connect-time list are
     * separate keys holding the same ConnectDevice JSON shape.
     */
    private static final String CHECK_CONFIG_TIME = "check_config_time";
    private static final String CHECK_LIST_TIME = "check_list_time";
    private static final String CONNECT_DEVICE = "connect_device";
    private static final String CHECK_DEVICE_CONNECT_TIME = "check_device_res_time";
    private static final String DOWNLOAD_STATUS = "download_status";
    private static final String DOWNLOAD_CONFIG = "download_config";
    private static final String DOWNLOAD_RES_LIST = "download_res";

    /**
     * Stores the current wall-clock time in milliseconds; getConfigCheckTime returns 0L until this
     * has run once.
     */
    public static void saveConfigCheckTime(Context context) {
        PrefsUtils.putUpdaterLong(context, CHECK_CONFIG_TIME, System.currentTimeMillis());
    }

    public static long getConfigCheckTime(Context context) {
        return PrefsUtils.getUpdaterLong(context, CHECK_CONFIG_TIME, 0L);
    }

    /**
     * Sets the download status to true before stamping the list check time, so one call changes
     * both.
     */
    public static void saveListCheckTime(Context context) {
        setDownloadStatus(context, true);
        PrefsUtils.putUpdaterLong(context, CHECK_LIST_TIME, System.currentTimeMillis());
    }

    public static long getListCheckTime(Context context) {
        return  PrefsUtils.getUpdaterLong(context, CHECK_LIST_TIME, 0L);
    }

    public static void saveDeviceConnectTime(Context context, int model) {
        // The list is read from and written under CHECK_DEVICE_CONNECT_TIME, kept separately
        // from the CONNECT_DEVICE list.
        List<ConnectDevice> list = getConnectDevices(context, CHECK_DEVICE_CONNECT_TIME);
        if (null != list && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getModel() == model) {
                    list.remove(list.get(i));
                }
            }
        }
        // The reader never returns null, so this new entry is appended even when nothing was
        // stored before.
        ConnectDevice connectDevice = new ConnectDevice();
        connectDevice.setModel(model);
        connectDevice.setConnectTime(System.currentTimeMillis());
        list.add(connectDevice);
        // Serialized with the raw List type, so each element is written from its runtime fields;
        // the readers' map fallback parses it back.
        String json = new Gson().toJson(list, List.class);
        PrefsUtils.putUpdaterString(context, CHECK_DEVICE_CONNECT_TIME, json);
    }

    public static void saveConnectDevice(Context context, ConnectDevice connectDevice) {
        List<ConnectDevice> list = getConnectDevices(context);
        if (null != list && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // An entry is dropped when it has the same model, or when its connect time lies
                // more than 31,536,000 ms before now; for example, an entry stamped 40,000,000 ms
                // ago is dropped even for another model.
                if (list.get(i).getModel() == connectDevice.getModel() || (System.currentTimeMillis() - list.get(i).getConnectTime()) > 31_536_000L) {
                    list.remove(list.get(i));
                }
            }
        }
        // The new device goes to the end, so the list keeps insertion order with the newest last.
        list.add(connectDevice);
        String json = new Gson().toJson(list, List.class);
        PrefsUtils.putUpdaterString(context, CONNECT_DEVICE, json);
    }

    /**
     * Returns the timestamp of the first entry for model in the CHECK_DEVICE_CONNECT_TIME list, or
     * 0L when nothing is stored, no entry matches or parsing throws.
     */
    public static Long getDeviceConnectTime(Context context, int model) {
        Gson gson = new Gson();
        try {
            String json = PrefsUtils.getUpdaterString(context, CHECK_DEVICE_CONNECT_TIME, "");
            if (!TextUtils.isEmpty(json)) {
                TwsLog.debug(TAG, "getConnectDevices :" + json);
                List<Object> objects = gson.fromJson(json, List.class);
                for (Object object : objects) {
                    ConnectDevice connectDevice;
                    try {
                        // Parsing with the raw List.class makes Gson build map objects, so this
                        // cast fails and the catch re-serializes the map and parses it as a
                        // ConnectDevice.
                        connectDevice = (ConnectDevice) object;
                    } catch (Exception e) {
                        String objString = gson.toJson(object);
                        connectDevice = gson.fromJson(objString, ConnectDevice.class);
                    }
                    if (connectDevice.getModel() == model) {
                        return connectDevice.getConnectTime();
                    }
                }
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "getConnectDevices", e);
        }
        return 0L;
    }

    public static List<ConnectDevice> getConnectDevices(Context context) {
        return getConnectDevices(context, CONNECT_DEVICE);
    }

    /**
     * Shared reader for both device lists; it returns a new mutable ArrayList, empty when the key
     * is unset, and keeps any entries parsed before an exception.
     */
    private static List<ConnectDevice> getConnectDevices(Context context, String key) {
        Gson gson = new Gson();
        List<ConnectDevice> connectDevices = new ArrayList<>();
        try {
            String json = PrefsUtils.getUpdaterString(context, key, "");
            if (!TextUtils.isEmpty(json)) {
                TwsLog.debug(TAG, "getConnectDevices :" + json);
                // Same map-to-bean fallback as in getDeviceConnectTime.
                List<Object> objects = gson.fromJson(json, List.class);
                for (Object object : objects) {
                    ConnectDevice connectDevice;
                    try {
                        connectDevice = (ConnectDevice) object;
                    } catch (Exception e) {
                        String objString = gson.toJson(object);
                        connectDevice = gson.fromJson(objString, ConnectDevice.class);
                    }
                    connectDevices.add(connectDevice);
                }
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "getConnectDevices", e);
        }
        return connectDevices;
    }

    /**
     * saveListCheckTime sets this to true.
     */
    public static void setDownloadStatus(Context context, boolean downloadStatus) {
        PrefsUtils.putUpdaterBoolean(context, DOWNLOAD_STATUS, downloadStatus);
    }

    /**
     * Keeps one saved resource per ear model: entries with current's earModel are removed, then
     * current is appended and the list is rewritten.
     */
    public static void saveDownloadRes(Context context, ResSavedInfo current) {
        List<ResSavedInfo> list = getDownloadResList(context);
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEarModel() == current.getEarModel()) {
                    list.remove(list.get(i));
                }
            }
        }
        list.add(current);
        Gson gson = new Gson();
        String json = gson.toJson(list, List.class);
        PrefsUtils.putUpdaterString(context, DOWNLOAD_RES_LIST, json);
    }

    /**
     * Same parsing and fallback as getConnectDevices, for ResSavedInfo under DOWNLOAD_RES_LIST;
     * the result is never null.
     */
    public static List<ResSavedInfo> getDownloadResList(Context context) {
        Gson gson = new Gson();
        List<ResSavedInfo> downloadAllRes = new ArrayList<>();
        try {
            String json = PrefsUtils.getUpdaterString(context, DOWNLOAD_RES_LIST, "");
            if (!TextUtils.isEmpty(json)) {
                TwsLog.debug(TAG, "getDownloadAllRes :" + json);
                List<Object> objects = gson.fromJson(json, List.class);
                for (Object object : objects) {
                    ResSavedInfo resSavedInfo;
                    try {
                        resSavedInfo = (ResSavedInfo) object;
                    } catch (Exception e) {
                        String objString = gson.toJson(object);
                        resSavedInfo = gson.fromJson(objString, ResSavedInfo.class);
                    }
                    downloadAllRes.add(resSavedInfo);
                }
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "getDownloadAllRes", e);
        }
        return downloadAllRes;
    }

    /**
     * Compares only current's earModel, and rewrites the list even when nothing matched.
     */
    public static void removeDownloadRes(Context context, ResSavedInfo current) {
        List<ResSavedInfo> list = getDownloadResList(context);
        if (null != list && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEarModel() == current.getEarModel()) {
                    list.remove(list.get(i));
                }
            }
        }
        String json = new Gson().toJson(list, List.class);
        PrefsUtils.putUpdaterString(context, DOWNLOAD_RES_LIST, json);
    }

    /**
     * Returns the first stored resource whose earModel equals earModel. It returns null when the
     * list is empty or holds no match; since getDownloadResList never returns null, only the size
     * check applies.
     */
    public static ResSavedInfo findDownloadResByEar(Context context, int earModel) {
        List<ResSavedInfo> allDownloadRes = getDownloadResList(context);
        if (allDownloadRes == null || allDownloadRes.size() == 0) {
            return null;
        }
        for (ResSavedInfo resSavedInfo : allDownloadRes) {
            if (resSavedInfo.getEarModel() == earModel) {
                return resSavedInfo;
            }
        }
        return null;
    }

    /**
     * A single ResSavedInfo kept apart from the per-ear list; each call overwrites the previous
     * one.
     */
    public static void saveDownloadConfig(Context context, ResSavedInfo resSavedInfo) {
        String json = new Gson().toJson(resSavedInfo, ResSavedInfo.class);
        PrefsUtils.putUpdaterString(context, DOWNLOAD_CONFIG, json);
    }

    /**
     * With nothing saved, Gson returns null for the empty default; malformed JSON is not caught
     * here and propagates.
     */
    public static ResSavedInfo getDownloadConfig(Context context) {
        String json = PrefsUtils.getUpdaterString(context, DOWNLOAD_CONFIG, "");
        Gson gson = new Gson();
        return gson.fromJson(json, ResSavedInfo.class);
    }
}
