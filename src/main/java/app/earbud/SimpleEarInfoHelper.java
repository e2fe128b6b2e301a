/*
 * Caches a short summary of an earbud's status as Gson JSON in a private SharedPreferences file
 * keyed by MAC address. saveSimpleEarInfo builds a SimpleEarInfo from an EarbudStatus and writes
 * the same JSON under both the earbud's own MAC and its peer's MAC. getSimpleEarInfo therefore
 * returns the same summary whichever of the two addresses is used.
 */
package app.earbud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util2.TwsLog;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.SimpleEarInfo;

/**
 * 按耳机MAC存储耳机简要信息。
 */
public class SimpleEarInfoHelper {

    /**
     * 文件名
     */
    private static final String FILENAME = "earbud_simple_info_sp";

    public static SimpleEarInfo getSimpleEarInfo(Context context, String mac) {

        if (context == null) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // A missing key reads as the empty string, which Gson turns into null, so callers get null
        // both for no entry and for JSON that fails to parse.
        String macEarInfo = sp.getString(mac, "");
        try {
            return new Gson().fromJson(macEarInfo, SimpleEarInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 存储耳机简要信息，本机MAC和对耳MAC各存一份
     *
     * @param context 上下文
     * @param earInfoChangedDetail 耳机状态
     */
    public static void saveSimpleEarInfo(Context context, EarbudStatus earInfoChangedDetail) {
        TwsLog.info("SimpleEarInfoHelper", "context: " + context + "\n status: " + earInfoChangedDetail);

        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

        // 保存
        if (earInfoChangedDetail == null || earInfoChangedDetail.getAttr() == null) {
            return;
        }

        // Both storage keys come from getAttr(), which is why a status without it is skipped
        // above; the one summary object is serialized separately for each key.
        SimpleEarInfo simpleEarInfo = SimpleEarInfo.newInstance(earInfoChangedDetail);
        if (!TextUtils.isEmpty(earInfoChangedDetail.getAttr().getMac())) {
            sp.edit().putString(earInfoChangedDetail.getAttr().getMac(), new Gson().toJson(simpleEarInfo))
                    .apply();
        }

        // Each copy uses its own editor and apply(), and an empty peer MAC just skips the second
        // copy.
        if (!TextUtils.isEmpty(earInfoChangedDetail.getAttr().getPeer())) {
            sp.edit().putString(earInfoChangedDetail.getAttr().getPeer(), new Gson().toJson(simpleEarInfo))
                    .apply();
        }
    }
}
