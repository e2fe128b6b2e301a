/*
 * Sends analytics events about an earphone pair. buildEarInfoParams turns a SimpleEarInfo into a
 * string map of firmware versions, MAC addresses, serial, project and battery levels. Each report
 * method takes its own fresh map from it, adds its own keys and passes the map to
 * Analytics.trackEvent under a fixed "A102|…" event id. No state is kept between calls, so the
 * methods can be called in any order.
 */
package app.util3;

import android.text.TextUtils;

import analytics.Analytics;

import com.vivo.tws.bean.SimpleEarInfo;

import java.util.HashMap;

public class EarReportUtils {

    /**
     * A null earInfo gives an empty map rather than null, so every report method still sends its
     * event, carrying only the keys that method adds itself.
     */
    public static HashMap<String, String> buildEarInfoParams(SimpleEarInfo earInfo) {
        HashMap<String, String> map = new HashMap<>();
        if (earInfo == null) {
            return map;
        }
        // Versions go through VersionUtils.getVersionString, so an encoded 10203 is sent as
        // "v1.2.3", and a value outside 0..65535 is sent as an empty string rather than dropped.
        map.put("ear_edition_left", VersionUtils.getVersionString(earInfo.getLeftVersion()));
        map.put("ear_edition_right", VersionUtils.getVersionString(earInfo.getRightVersion()));
        map.put("ear_mac_left", earInfo.getMac1());
        map.put("ear_mac_right", earInfo.getMac2());
        // The serial key is left out altogether when the serial is null or empty, while the other
        // keys are always written.
        if (!TextUtils.isEmpty(earInfo.getSn())) {
            map.put("sn_code", earInfo.getSn());
        }
        map.put("ear_phone", earInfo.getProject());
        map.put("ear_elec_left", String.valueOf(earInfo.getLeftBattery()));
        map.put("ear_elec_right", String.valueOf(earInfo.getRightBattery()));
        return map;
    }

    public static void reportClick10032(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        // Click events add a constant click value of "1" on top of the shared device keys.
        map.put("click", "1");
        Analytics.trackEvent("A102|10032", map);
    }

    public static void reportClick10030(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        map.put("click", "1");
        Analytics.trackEvent("A102|10030", map);
    }

    public static void reportClick10029(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        map.put("click", "1");
        Analytics.trackEvent("A102|10029", map);
    }

    public static void reportClick10031(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        map.put("click", "1");
        Analytics.trackEvent("A102|10031", map);
    }

    public static void reportDuration10013(SimpleEarInfo earInfo, long duration) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        // Duration is sent as its decimal string with no unit conversion, so it reaches the event
        // in whatever unit the caller measured.
        map.put("duration", String.valueOf(duration));
        Analytics.trackEvent("A102|10013", map);
    }

    public static void reportEvent10055(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        Analytics.trackEvent("A102|10055", map);
    }

    public static void reportEvent10051(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        Analytics.trackEvent("A102|10051", map);
    }

    public static void reportClick10026(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        map.put("click", "1");
        Analytics.trackEvent("A102|10026", map);
    }

    public static void reportEvent10046(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        Analytics.trackEvent("A102|10046", map);
    }

    public static void reportLeftRightFunction10047(String type, String function, SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        // Both values are put as given, and HashMap accepts nulls, so a null argument becomes a
        // null value in the event map.
        map.put("left_right", type);
        map.put("function", function);
        Analytics.trackEvent("A102|10047", map);
    }

    public static void reportType10049(SimpleEarInfo earInfo, String type) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        map.put("type", type);
        Analytics.trackEvent("A102|10049", map);
    }

    public static void reportType10050(SimpleEarInfo earInfo, String type) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        map.put("type", type);
        Analytics.trackEvent("A102|10050", map);
    }

    public static void reportEvent10052(SimpleEarInfo earInfo) {
        HashMap<String, String> map = buildEarInfoParams(earInfo);
        Analytics.trackEvent("A102|10052", map);
    }
}
