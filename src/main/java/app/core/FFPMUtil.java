/*
 * Sends error reports through FfpmReport, each built with a fixed type code, the app version name
 * and the given level and trouble id, then filled with optional fields and sent. Two methods, the
 * deprecated indexed one and reportFfpmExtended, build the report independently, and the other
 * public methods delegate to them with default values. The version name comes from BaseApp, with a
 * fixed fallback when it is empty. Exceptions thrown while building or sending are caught and
 * logged rather than passed to the caller.
 */
package app.core;

import android.text.TextUtils;

import app.util2.TwsLog;
import report.FfpmReport;

import java.util.Map;

public class FFPMUtil {

    /**
     * 数据上报接口
     *
     * @param subType     数据类型
     * @param level       等级
     * @param trouble     错误原因
     * @param expSrc      触发源
     */
    @Deprecated
    public static void reportFfpmData(String subType, int level, int trouble, String expSrc) {
        // Passes index -1 so no extra field is attached; the empty value then only appears in the
        // log.
        reportFfpmDataIndexed(subType, level, trouble, expSrc, -1, "");
    }

    /**
     * @param index 扩展字段序号，-1 表示不上报
     * @param value 扩展字段值
     */
    @Deprecated
    public static void reportFfpmDataIndexed(String subType, int level, int trouble, String expSrc, int index, String value) {
        if (!TextUtils.equals("demestic", "demestic")) {
            TwsLog.debug("FFPMUtil", "ffpmData, BuildConfig.FLAVOR_area = demestic");
            return;
        }
        final String fuxiLogTag = "FFPMUtil";
        try {
            FfpmReport tocs = new FfpmReport(10097, resolveVersionName(), level, trouble);
            tocs.setSubType(subType).setExpSrc(expSrc);
            // -1 means no extra field; any other index, including ones outside 1 to 20, goes
            // straight to putExtra without the range check that reportFfpmExtended applies.
            if (index != -1) {
                tocs.putExtra(index, value);
            }
            tocs.send();
            // Runs only after send returns; if send throws, this log is skipped and the catch logs
            // the error instead.
            TwsLog.debug(fuxiLogTag, "ffpmData, subType = " + subType + ", level = " + level + ", trouble = " + trouble + ", versionName = " + resolveVersionName()
                    + ", expSrc = " + expSrc
                    + ", index = " + index + ", value = " + value);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(fuxiLogTag, "ffpmData FFPMUtil", e);
        }
    }

    private static String resolveVersionName() {
        // Falls back to a fixed version string when BaseApp has no version, for example before
        // init, after clear, or when the package lookup failed.
        if (TextUtils.isEmpty(BaseApp.getVersionName())) {
            return "9.1.9.0";
        } else {
            return BaseApp.getVersionName();
        }
    }

    public static void reportFfpm(int level, int trouble, String subType, String reason) {
        // The empty expose and expSrc and the null map are all skipped by the checks in
        // reportFfpmExtended, so only reason may be added to the report.
        reportFfpmExtended(level, trouble, subType, reason, "", "", null);
    }


    /**
     * 功能描述: 数据上报工具
     *
     * @param level             等级
     * @param trouble           错误原因ID
     * @param subType           数据类型
     * @param reason            具体说明
     * @param expose            执行场景
     * @param expSrc            触发源
     * @param additionalMessage 额外信息，序号在 1~20 内的会作为扩展字段上报
     */
    public static void reportFfpmExtended(int level, int trouble, String subType, String reason, String expose, String expSrc, Map<Integer, String> additionalMessage) {
        if (!TextUtils.equals("demestic", "demestic")) {
            TwsLog.debug("FFPMUtil", "reportFFPM, BuildConfig.FLAVOR_area = demestic");
            return;
        }
        // Rejects a null or empty subType before anything is built or sent; the indexed method
        // above has no such check.
        if (TextUtils.isEmpty(subType)) {
            TwsLog.error("FFPMUtil", "subType is inValid !");
            return;
        }

        TwsLog.info("FFPMUtil", "reportFFPM level: " + level + ", trouble: " + trouble
                + ", subType: " + subType + ", reason: " + reason + ", expose: " + expose + ", expSrc: " + expSrc);
        try {
            FfpmReport tocs = new FfpmReport(10097, resolveVersionName(), level, trouble);
            tocs.setSubType(subType);
            if (!TextUtils.isEmpty(reason))
                tocs.setReason(reason);
            if (!TextUtils.isEmpty(expose))
                tocs.setExpose(expose);
            if (!TextUtils.isEmpty(expSrc))
                tocs.setExpSrc(expSrc);
            if (additionalMessage != null && !additionalMessage.isEmpty()) {
                StringBuilder str = new StringBuilder();
                for (Map.Entry<Integer, String> entry : additionalMessage.entrySet()) {
                    // Only keys 1 to 20 become extra fields, but every entry is logged; for
                    // example {0:a, 3:b} sends only 3 -> b while the log shows both. A null key
                    // fails this unboxing comparison with NullPointerException, which the catch
                    // below logs, and nothing is sent.
                    if (entry.getKey() >= 1 && entry.getKey() <= 20)
                        tocs.putExtra(entry.getKey(), entry.getValue());
                    str.append(entry.getKey()).append(" : ").append(entry.getValue()).append(" ");
                }
                TwsLog.info("FFPMUtil", "reportFFPM exData: " + str.toString());
            }
            tocs.send();
        } catch (Exception e) {
            TwsLog.errorWithThrowable("FFPMUtil", "reportFFPM: ", e);
        }
    }
}
