/*
 * Helpers for URL query strings: splitting off the part before the query, parsing the query into
 * an ordered map, rebuilding a query string from a map, and dropping empty values. Parsing reports
 * any failure, including a repeated key, by returning null instead of throwing.
 */
package app.crypto2;

import app.util2.TwsLog;
import android.text.TextUtils;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class UrlParamUtils {
    /**
     * Returns null when the URL is empty or has no '?', and otherwise the text before the first
     * '?', so a/b?x=1?y=2 gives a/b.
     */
    public static String stripQuery(String url) {
        String tempUrl = "";
        if (TextUtils.isEmpty(url) || !url.contains("?")) {
            return null;
        }
        if (url.contains("?")) {
            String[] itemArray = url.split("[?]", 2);
            tempUrl = itemArray[0];
        }
        return tempUrl;
    }

    /**
     * Joins key=value pairs with '&' and leaves no trailing separator. Keys come in sorted order
     * when srt is set and in map order otherwise, so {b=2, a=1} sorted gives a=1&b=2. A null value
     * is appended as the text null.
     */
    public static String buildQueryString(Map<String, String> input, boolean srt, boolean encodeUrl, boolean encodeResult) throws UnsupportedEncodingException {
        int i;
        ArrayList<String> keyList = new ArrayList<String>(input.keySet());
        if (srt) {
            Collections.sort(keyList);
        }
        StringBuilder output = new StringBuilder();
        for (i = 0; i < keyList.size(); ++i) {
            String key = keyList.get(i);
            String value = input.get(key);
            if (encodeUrl) {
                // Empty keys and values are left as they are; the rest are URL-encoded as UTF-8.
                key = TextUtils.isEmpty(key) ? key : URLEncoder.encode(key, "utf-8");
                if (!TextUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, "utf-8");
                }
            }
            if (i == keyList.size() - 1) {
                output.append(key);
                output.append("=");
                output.append(value);
                continue;
            }
            output.append(key);
            output.append("=");
            output.append(value);
            output.append("&");
        }
        String resultStr = output.toString();
        if (encodeResult) {
            // Encoding the joined string a second time turns '=' and '&' into %3D and %26, so the
            // whole result can be carried as a single value.
            resultStr = URLEncoder.encode(resultStr, "utf-8");
        }
        return resultStr;
    }

    /**
     * Takes the part after the first '?' and splits it on '&', then splits each item at its first
     * '=', keeping query order. An item without '=' maps to an empty value, and an empty or
     * missing query gives an empty map.
     */
    public static Map<String, String> parseQueryParams(String url, boolean ignoreCase) {
        String params = "";
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            String[] itemArray = url.split("[?]", 2);
            if (itemArray != null && 2 == itemArray.length) {
                params = itemArray[1];
            }
        }
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(params)) {
            return paramsMap;
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(params);
            scanner.useDelimiter("&");
            while (scanner.hasNext()) {
                String next = scanner.next();
                String[] ary = next.split("=", 2);
                if (ary.length > 2) {
                    throw new SecurityKeyException("bad parameter", 1000);
                }
                String key = null;
                String value = "";
                // When ignoreCase is true, the key and value are URL-encoded as UTF-8 rather than
                // kept raw; letter case is not changed.
                if (ignoreCase) {
                    key = URLEncoder.encode(ary[0], "utf-8");
                    if (ary.length != 1) {
                        value = URLEncoder.encode(ary[1], "utf-8");
                    }
                } else {
                    key = ary[0];
                    if (ary.length != 1) {
                        value = ary[1];
                    }
                }
                // A repeated key throws, and the catch below turns that into a null return, as it
                // does for any other failure.
                if (paramsMap.containsKey(key)) {
                    throw new SecurityKeyException("contain same key", 1000);
                }
                paramsMap.put(key, value);
            }
        }
        catch (Exception e) {
            TwsLog.warn("SecurityKey", "parseRequestParam" + e.getMessage());
            paramsMap = null;
        }
        finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return paramsMap;
    }

    /**
     * Copies entries whose value is neither null nor empty into a new HashMap and drops the key
     * jvq_sign in any letter case. Input order is not kept, and null input gives an empty map.
     */
    public static Map<String, String> filterEmptyParams(Map<String, String> input) {
        HashMap<String, String> filtedParamsMap = new HashMap<String, String>();
        if (input != null && input.size() > 0) {
            for (String key : input.keySet()) {
                String itemValue = input.get(key);
                if (itemValue == null || itemValue.equals("") || key.equalsIgnoreCase("jvq_sign")) continue;
                filtedParamsMap.put(key, itemValue);
            }
        }
        return filtedParamsMap;
    }
}
