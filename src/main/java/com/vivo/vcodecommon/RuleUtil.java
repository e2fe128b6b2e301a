/*
 * Static checks with no state beyond precompiled patterns and fixed limits; null or empty input
 * returns false (or null from toMap) instead of throwing.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Naming and validity rules shared by the SDK: log tags, module ids, event ids, start times and
 * payload sizes.
 */
public final class RuleUtil {
    private static final String TAG_PREFIX = "VCode/";
    /**
     * 1 to 32 letters, digits or underscores: my_mod_01 passes, my-mod fails on the hyphen.
     */
    private static final Pattern MODULE_ID = Pattern.compile("^[A-Za-z0-9_]{1,32}$");
    /**
     * 1 to 64 characters that may also include |, . and -, so an id composed as M1|00001 passes.
     */
    private static final Pattern EVENT_ID = Pattern.compile("^[A-Za-z0-9_|.\\-]{1,64}$");
    /** 2015-01-01, the earliest start time an event may carry. */
    private static final long MIN_START_TIME = 1420041600000L;
    /** Largest data event payload, 1 MB. */
    private static final int MAX_DATA_SIZE = 1024 * 1024;

    private RuleUtil() {
    }

    public static String genTag(Class<?> clazz) {
        return genTag(clazz.getSimpleName());
    }

    public static String genTag(String name) {
        return TAG_PREFIX + name;
    }

    public static boolean isLegalModuleId(String moduleId) {
        return !TextUtils.isEmpty(moduleId) && MODULE_ID.matcher(moduleId).matches();
    }

    public static boolean isLegalEventId(String eventId) {
        return !TextUtils.isEmpty(eventId) && EVENT_ID.matcher(eventId).matches();
    }

    public static boolean isLegalStartTime(long startTime) {
        // Inclusive bound: exactly MIN_START_TIME passes, one millisecond earlier fails.
        return startTime >= MIN_START_TIME;
    }

    public static boolean isLegalDataSize(byte[] data, int size) {
        // Size is the used length of the buffer: with a 100-byte array, size 100 passes while 101
        // or 0 fails, and no size above MAX_DATA_SIZE passes.
        return data != null && size > 0 && size <= data.length && size <= MAX_DATA_SIZE;
    }

    /** An http(s) address with a host, as the server gives for an uploaded file. */
    public static boolean isLegalFileUri(String fileUri) {
        if (TextUtils.isEmpty(fileUri)) {
            return false;
        }
        try {
            java.net.URI uri = new java.net.URI(fileUri);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (java.net.URISyntaxException e) {
            return false;
        }
    }

    /**
     * Reads "k1=v1&k2=v2" into a map; pairs without '=' are skipped. Returns null for empty text.
     */
    public static HashMap<String, String> toMap(String tag, String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        // split drops trailing empty pieces, so a=1& reads as just a=1, while an empty piece in
        // the middle is skipped below with a warning.
        for (String pair : params.split("&")) {
            // The first '=' splits, so k=a=b maps k to a=b; an empty key (=c) or no '=' (d) is
            // skipped with a warning, and a repeated key overwrites the earlier value.
            int index = pair.indexOf('=');
            if (index <= 0) {
                LogUtil.w(tag, "skip param " + pair);
                continue;
            }
            map.put(pair.substring(0, index), pair.substring(index + 1));
        }
        return map;
    }
}
