/*
 * Turns earphone and charging-box state into string key/value maps and hands each map to
 * Analytics.report under a fixed event id. Most methods start from buildEarInfoMap, which fills
 * per-side version, MAC, serial, model and battery keys from a SimpleEarInfo, then add or
 * overwrite keys for their own event. The box and ear-information reports are limited to once per
 * day through a timestamp kept with PrefsUtils, and that timestamp is saved before the report goes
 * out. reportJsonEvent instead takes the event id and its fields from a JSON string supplied by
 * the caller.
 */
package earphone;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.tws.bean.SimpleEarInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.TwsLog;
import app.util3.BytesUtils;
import app.util3.PrefsUtils;
import app.util3.TimeUtils;
import app.util3.VersionUtils;
import install.InstallResult;
import analytics.Analytics;

public class EarphoneReporter {

    /**
     * A null earInfo yields an empty mutable map, so callers can still add their own keys and
     * report it. Versions go through VersionUtils.getVersionString and battery levels through
     * String.valueOf, so every value is text. sn_code is added only for a non-empty serial, while
     * the MAC and project values are stored as returned, possibly null.
     */
    public static HashMap<String, String> buildEarInfoMap(SimpleEarInfo earInfo) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (earInfo == null) {
            return paramsMap;
        }
        // 左耳版本
        paramsMap.put("ear_edition_left", VersionUtils.getVersionString(earInfo.getLeftVersion()));
        // 右耳版本
        paramsMap.put("ear_edition_right", VersionUtils.getVersionString(earInfo.getRightVersion()));
        // 左耳mac
        paramsMap.put("ear_mac_left", earInfo.getMac1());
        // 右耳mac
        paramsMap.put("ear_mac_right", earInfo.getMac2());
        if (!TextUtils.isEmpty(earInfo.getSn())) {
            // 序列号
            paramsMap.put("sn_code", earInfo.getSn());
        }
        // 耳机型号
        paramsMap.put("ear_phone", earInfo.getProject());
        // 左侧耳机电量
        paramsMap.put("ear_elec_left", String.valueOf(earInfo.getLeftBattery()));
        // 右侧耳机电量
        paramsMap.put("ear_elec_right", String.valueOf(earInfo.getRightBattery()));

        return paramsMap;
    }

    /**
     * json转map
     */
    private static Map<String, String> jsonToMap(String jsonString) {
        Map<String, String> map = new HashMap<>();
        // Null or empty input returns an empty map without any parsing.
        if (TextUtils.isEmpty(jsonString)) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values into text, so a numeric 3 is stored as "3".
                String value = json.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            // A parse failure is only logged. The method then returns whatever entries were copied
            // before the exception, which is none when the text is not valid JSON at all.
            TwsLog.warnWithThrowable("VCodeHelper", "convertJsonToMap: jsonString:" + jsonString, e);
        }
        return map;
    }

    /**
     * 耳机版本号拼接
     */
    private static String joinEditions(int version1, int version2) {
        // Returns null when neither side has a usable version; reportEarInformation uses that to
        // skip its report.
        if (isInvalidVersion(version1) && isInvalidVersion(version2)) {
            return null;
        }
        StringBuilder editionBuilder = new StringBuilder();
        // When one side is invalid, only the other version is written, with no separator. When
        // both are valid, the result is the left string, a pipe, then the right string.
        if (isInvalidVersion(version1)) {
            editionBuilder.append(VersionUtils.getVersionString(version2));
        } else if (isInvalidVersion(version2)) {
            editionBuilder.append(VersionUtils.getVersionString(version1));
        } else {
            editionBuilder.append(VersionUtils.getVersionString(version1));
            editionBuilder.append("|");
            editionBuilder.append(VersionUtils.getVersionString(version2));
        }
        return editionBuilder.toString();
    }

    /**
     * 耳机型号
     */
    public static String earModelName(int model) {
        String earModel;
        // Integer division groups model codes in fours. Codes -3 to 3 reach case 0 because Java
        // division truncates toward zero, 16–19 reach case 4, 28–31 reach case 7 and 32–35 reach
        // case 8. For example, model 17 gives 17 / 4 = 4 and so "DPD1903". Every other quotient,
        // including those from 4–15, falls back to "Earphone".
        switch (model / 4) {
            case 0:
                earModel = "vivo Earphone";
                break;
            case 4:
                earModel = "DPD1903";
                break;
            case 7:
                earModel = "DPD2039";
                break;
            case 8:
                earModel = "DPD2039B";
                break;
            default:
                earModel = "Earphone";
                break;
        }
        return earModel;
    }

    private static boolean isInvalidVersion(int version) {
        // Zero, negative values and anything from 0xffff (65535) upward count as no version, so
        // only 1 to 65534 are usable.
        return version <= 0 || version >= 0xffff;
    }

    /**
     * 充电盒信息上报
     *
     * @param context      context
     * @param device       device
     * @param boxVersion   boxVersion
     * @param sn           sn
     * @param trackPad     trackPad
     * @param chargePort   chargePort
     * @param bleFlash     bleFlash
     * @param earphoneType earphoneType
     */
    public static void reportBoxData(Context context, BluetoothDevice device, int boxVersion, String sn, int trackPad, int chargePort, int bleFlash, int earphoneType) {
        // Without a context there is nowhere to read or save the daily timestamp, so nothing is
        // reported.
        if (context == null) {
            return;
        }
        long time = System.currentTimeMillis();
        // The last send time is kept under box_data_collect_time in box_information, the same key
        // reportBoxInfo uses, so the two box reports share one daily window. A value that was
        // never stored reads as 0.
        long lastUploadTime = PrefsUtils.getLongFromFile(context, "box_data_collect_time", 0L, "box_information");
        // Boxes below version 156 are never reported. The new time is saved before the map is
        // built, so it is recorded even if a later step throws.
        if (boxVersion >= 156 && TimeUtils.isOverOneDay(time, lastUploadTime)) {
            PrefsUtils.putLongToFile(context, "box_data_collect_time", time, "box_information");
            HashMap<String, String> paramsMap = new HashMap<>();
            // 充电盒版本号
            paramsMap.put("version_number", VersionUtils.formatBoxVersion(boxVersion));
            // 充电盒序列号
            if (TextUtils.isEmpty(sn)) {
                // A null or empty serial falls back to the device's Bluetooth address, or to an
                // empty string when there is no device.
                paramsMap.put("serial_number", device != null ? device.getAddress() : "");
            } else {
                paramsMap.put("serial_number", sn);
            }
            // 触摸板
            paramsMap.put("button", String.valueOf(trackPad));
            // 充电口
            paramsMap.put("type-c", String.valueOf(chargePort));
            paramsMap.put("ear_phone", EarphoneReporter.earModelName(earphoneType));
            paramsMap.put("light_on", String.valueOf(bleFlash));
            Analytics.report("A102|10003", paramsMap);
        }
    }

    /**
     * 充电盒信息上报
     *
     * @param context      context
     * @param info         info
     * @param boxVersion   boxVersion
     * @param trackPad     trackPad
     * @param chargePort   chargePort
     * @param earphoneType earphoneType
     */
    public static void reportBoxInfo(Context context, SimpleEarInfo info, int boxVersion, int trackPad, int chargePort, int earphoneType) {
        if (context == null) {
            return;
        }
        long time = System.currentTimeMillis();
        long lastUploadTime = PrefsUtils.getLongFromFile(context, "box_data_collect_time", 0L, "box_information");
        // This uses the same version gate and shared timestamp as reportBoxData. Here the base map
        // comes from buildEarInfoMap, so a null info still sends a report holding only the box
        // keys.
        if (boxVersion >= 156 && TimeUtils.isOverOneDay(time, lastUploadTime)) {
            PrefsUtils.putLongToFile(context, "box_data_collect_time", time, "box_information");
            HashMap<String, String> paramsMap = buildEarInfoMap(info);
            // 充电盒版本号
            paramsMap.put("version_number", VersionUtils.formatBoxVersion(boxVersion));
            // 触摸板
            paramsMap.put("button", String.valueOf(trackPad));
            // 充电口
            paramsMap.put("type-c", String.valueOf(chargePort));
            paramsMap.put("light_on", String.valueOf(earphoneType));
            Analytics.report("A102|10003", paramsMap);
        }
    }

    /**
     * 耳机版本变更上报
     *
     * @param info       info
     * @param updateMark updateMark
     */
    public static void reportEarEdition(SimpleEarInfo info, String updateMark) {
        HashMap<String, String> params = new HashMap<>();
        // info is dereferenced here, so it must not be null. The lower of the two side versions is
        // sent as the single edition; for example, left 260 and right 258 send the string for 258.
        params.put("ear_edition", VersionUtils.getVersionString(Math.min(info.getLeftVersion(), info.getRightVersion())));
        // ear_mac is added only when Mac1 is non-empty and Mac2 is empty, and in that case it
        // carries Mac1.
        if (!TextUtils.isEmpty(info.getMac1()) && TextUtils.isEmpty(info.getMac2())) {
            String mac = "";
            if (!TextUtils.isEmpty(info.getMac1())) {
                mac = info.getMac1();
            } else {
                if (!TextUtils.isEmpty(info.getMac2())) {
                    mac = info.getMac2();
                }
            }
            params.put("ear_mac", mac);
        }
        params.put("ear_phone", EarphoneReporter.earModelName(info.getEarModel()));
        // aotu_manual is fixed at "0", as it is in reportUpdateEvent.
        params.put("aotu_manual", "0");
        params.put("update_edition", updateMark);
        Analytics.report("A102|10005", params);
    }

    /**
     * 升级包返回数据上报
     *
     * @param earInfo    info
     * @param updateMark updateMark
     */
    public static void reportUpdateEvent(SimpleEarInfo earInfo, String updateMark) {
        // This shares event A102|10005 with reportEarEdition, but it sends the full per-side map
        // instead of a single edition and MAC.
        HashMap<String, String> paramsMap = EarphoneReporter.buildEarInfoMap(earInfo);

        paramsMap.put("aotu_manual", "0");
        // 升级包版本号
        paramsMap.put("update_edition", updateMark);
        Analytics.report("A102|10005", paramsMap);
    }

    /**
     * 上报升级包获取情况
     *
     * @param info       info
     * @param updateMark updateMark
     */
    public static void reportUpdateRequest(SimpleEarInfo info, String updateMark) {
        // Same per-side map plus the update mark, sent under A102|10044 without the aotu_manual
        // key.
        HashMap<String, String> paramsMap = EarphoneReporter.buildEarInfoMap(info);
        // 升级包版本号
        paramsMap.put("update_edition", updateMark);
        Analytics.report("A102|10044", paramsMap);
    }

    /**
     * 耳机信息上报
     */
    public static void reportEarInformation(BluetoothDevice device, String leftMac, Context context, String sn, int leftVersion, int rightVersion, int earModel) {
        long time = System.currentTimeMillis();
        // The time is kept under upload_ear_information_time in device_info, the same key
        // reportEarInfo uses, so both ear-information reports share one daily window.
        long lastUploadTime = PrefsUtils.getLongFromFile(context, "upload_ear_information_time", 0L, "device_info");
        // A null device skips the report and leaves the stored time unchanged.
        if (device != null && TimeUtils.isOverOneDay(time, lastUploadTime)) {
            PrefsUtils.putLongToFile(context, "upload_ear_information_time", time, "device_info");
            HashMap<String, String> paramsMap = new HashMap<>();
            // When isLastCharOdd accepts the device address, that address goes first and leftMac
            // follows; otherwise leftMac leads. A missing leftMac leaves only the device address,
            // with no separator.
            boolean lastOdd = VersionUtils.isLastCharOdd(device.getAddress());
            StringBuilder earMacBuilder = new StringBuilder();
            if (lastOdd) {
                earMacBuilder.append(device.getAddress());
                if (!TextUtils.isEmpty(leftMac)) {
                    earMacBuilder.append("|");
                    earMacBuilder.append(leftMac);
                }
            } else {
                if (!TextUtils.isEmpty(leftMac)) {
                    earMacBuilder.append(leftMac);
                    earMacBuilder.append("|");
                }
                earMacBuilder.append(device.getAddress());
            }

            // If joinEditions finds neither version usable, the method returns below after the
            // timestamp was already saved. Nothing is then sent until the next daily window.
            String editions = joinEditions(leftVersion, rightVersion);
            if (TextUtils.isEmpty(editions)) {
                return;
            }
            // 耳机版本号
            paramsMap.put("ear_edition", editions);
            // 耳机mac
            paramsMap.put("ear_mac", earMacBuilder.toString());
            // 耳机型号
            paramsMap.put("ear_phone", EarphoneReporter.earModelName(earModel));
            // SN
            paramsMap.put("SN_code", sn);
            Analytics.report("A102|10037", paramsMap);
        }
    }

    /**
     * 耳机信息上报
     *
     * @param context context
     * @param info    info
     */
    public static void reportEarInfo(Context context, SimpleEarInfo info) {
        long time = System.currentTimeMillis();
        long lastUploadTime = PrefsUtils.getLongFromFile(context, "upload_ear_information_time", 0L, "device_info");
        // Unlike reportEarInformation, there is no device check: only the daily window decides. A
        // null info still sends an empty map.
        if (!TimeUtils.isOverOneDay(time, lastUploadTime)) {
            return;
        }
        PrefsUtils.putLongToFile(context, "upload_ear_information_time", time, "device_info");
        HashMap<String, String> paramsMap = buildEarInfoMap(info);
        Analytics.report("A102|10037", paramsMap);
    }

    /**
     * 耳机使用情况上报
     *
     * @param info     info
     * @param jsonInfo jsonInfo
     */
    public static boolean reportJsonEvent(SimpleEarInfo info, String jsonInfo) {
        // Returns true only after the event has been handed to Analytics.report. Every failed
        // check yields false, and so does any exception, including the one getString throws for a
        // missing key.
        HashMap<String, String> paramsMap = EarphoneReporter.buildEarInfoMap(info);
        try {
            final JSONObject jsonObj = new JSONObject(jsonInfo);
            String eventId = jsonObj.getString("eventId");
            // Only ids beginning with A102| are forwarded, so the JSON cannot pick an event
            // outside that family.
            if (TextUtils.isEmpty(eventId) || !eventId.startsWith("A102|")) {
                TwsLog.debug("VCodeHelper", "reportEarphoneUsageDataJson: failed, eventid=" + eventId);
                return false;
            }
            String params = jsonObj.getString("params");
            if (TextUtils.isEmpty(params)) {
                TwsLog.debug("VCodeHelper", "reportEarphoneUsageDataJson: failed, eparams is empty");
                return false;
            }
            // V and C each hold two values joined by an underscore, left side first. For example,
            // V "1.2_1.3" gives a left edition of 1.2 and a right edition of 1.3.
            String versions = jsonObj.getString("V");
            if (TextUtils.isEmpty(versions)) {
                TwsLog.debug("VCodeHelper", "reportEarphoneUsageDataJson: failed, version is empty");
                return false;
            }
            // split drops trailing empty strings, so "_" gives a zero-length array and is rejected
            // here. A value with no underscore gives one element; reading index 1 below then
            // throws ArrayIndexOutOfBoundsException, which the catch turns into false.
            String[] versionArr = versions.split("_");
            if (versionArr == null || versionArr.length == 0) {
                TwsLog.debug("VCodeHelper", "reportEarphoneUsageDataJson: failed, version is empty");
                return false;
            }
            String version1 = versionArr[0];
            String version2 = versionArr[1];

            String battery = jsonObj.getString("C");
            if (TextUtils.isEmpty(battery)) {
                TwsLog.debug("VCodeHelper", "reportEarphoneUsageDataJson: failed, battery is empty");
                return false;
            }
            String[]  batteryArr = battery.split("_");
            if (batteryArr == null || batteryArr.length == 0) {
                TwsLog.debug("VCodeHelper", "reportEarphoneUsageDataJson: failed, battery is empty");
                return false;
            }
            String earBatteryL = batteryArr[0];
            String earBatteryR = batteryArr[1];
            // D is required: if it is missing, getString throws and the call returns false.
            String dateTime = jsonObj.getString("D");

            paramsMap.put("ear_edition_left", version1);
            paramsMap.put("ear_edition_right", version2);
            paramsMap.put("ear_elec_left", earBatteryL);
            paramsMap.put("ear_elec_right", earBatteryR);
            paramsMap.put("time", dateTime);
            // These entries are added last, so keys inside params overwrite both the ear info and
            // the version, battery and time keys set above.
            paramsMap.putAll(jsonToMap(params));
            Analytics.report(eventId, paramsMap);
            return true;
        } catch (Exception e) {
            TwsLog.debugWithThrowable("VCodeHelper", "reportEarphoneUsageDataJson: ", e);
        }
        return false;
    }

    /**
     * 升级成功、失败上报
     */
    public static void reportUpdateResult(SimpleEarInfo info, InstallResult result, long duration, int version, int autoManual, int updateVersion) {
        HashMap<String, String> paramsMap = EarphoneReporter.buildEarInfoMap(info);
        // A null result is sent with succ_fail "1" and error_code "-1", the same values the
        // failure reports use. Any non-null result sends succ_fail "0", whatever its code.
        if (result == null) {
            paramsMap.put("succ_fail", "1");
        } else {
            paramsMap.put("succ_fail", "0");
        }
        paramsMap.put("duration", String.valueOf(duration));
        paramsMap.put("ear_edition", VersionUtils.getVersionString(version));
        if (result == null) {
            paramsMap.put("ear_error", "0");
            paramsMap.put("error_code", "-1");
        } else {
            // Only error code 3 carries a detail value, written as hex by BytesUtils.toHex16;
            // every other code sends ear_error "0".
            if (result.getErrorCode() == 3) {
                paramsMap.put("ear_error", BytesUtils.toHex16(result.getErrorValue()));
                paramsMap.put("error_code", String.valueOf(result.getErrorCode()));
            } else {
                paramsMap.put("ear_error", "0");
                paramsMap.put("error_code", String.valueOf(result.getErrorCode()));
            }
        }
        paramsMap.put("aotu_manual", String.valueOf(autoManual));
        paramsMap.put("box_phone", String.valueOf(1));
        paramsMap.put("update_edition", VersionUtils.getVersionString(updateVersion));
        Analytics.report("A102|10011", paramsMap);
    }

    /**
     * 耳机类型上报
     */
    public static void reportType(int earModel) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", String.valueOf(earModel));
        Analytics.report("A102|10064", paramsMap);
    }

    /**
     * 耳机类型结果上报
     */
    public static void reportTypeResult(int earModel, String success, String errorCodes) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", String.valueOf(earModel));
        paramsMap.put("result", success);

        // reason is left out when errorCodes is null or empty, so the report then carries only
        // type and result.
        if (!TextUtils.isEmpty(errorCodes)) {
            paramsMap.put("reason", errorCodes);
        }

        Analytics.report("A102|10065", paramsMap);
    }

    /**
     * 升级结果上报
     */
    public static void reportUpdateFailure(String leftMac, long duration, int leftModel, String edition, int autoManual, int updateVersion) {
        // The map is built from scratch, not from buildEarInfoMap, so only the left MAC and model
        // describe the earphone. ear_edition is the caller's string as passed, not a formatted
        // version.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("succ_fail", "1");
        paramsMap.put("duration", String.valueOf(duration));
        paramsMap.put("ear_mac", leftMac);
        paramsMap.put("ear_phone", EarphoneReporter.earModelName(leftModel));
        paramsMap.put("ear_edition", edition);
        paramsMap.put("error_code", "-1");
        paramsMap.put("aotu_manual", String.valueOf(autoManual));
        paramsMap.put("box_phone", String.valueOf(1));
        paramsMap.put("update_edition", VersionUtils.getVersionString(updateVersion));
        Analytics.report("A102|10012", paramsMap);
    }

    /**
     * 升级结果上报
     */
    public static void reportUpdateFailureWithInfo(String edition, SimpleEarInfo info,
                                                   long duration, int leftModel, String earEdition, int autoManual, int updateVersion) {
        // This sends the same failure event as reportUpdateFailure, but it starts from the full
        // per-side map, so ear_phone comes from the project value of info.
        HashMap<String, String> paramsMap = buildEarInfoMap(info);
        paramsMap.put("succ_fail", "1");
        paramsMap.put("duration", String.valueOf(duration));
        paramsMap.put("ear_edition", earEdition);
        paramsMap.put("error_code", "-1");
        paramsMap.put("aotu_manual", String.valueOf(autoManual));
        paramsMap.put("box_phone", String.valueOf(1));
        paramsMap.put("update_edition", VersionUtils.getVersionString(updateVersion));
        Analytics.report("A102|10012", paramsMap);
    }
}
