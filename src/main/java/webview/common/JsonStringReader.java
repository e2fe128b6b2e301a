/*
 * Returns attr's value as a string, or null when the key is missing, holds JSON null, or reading
 * throws.
 */
package webview.common;

import org.json.JSONObject;

public class JsonStringReader {
    public static String getJsonString(String attr, JSONObject jo) {
        try {
            return jo.isNull(attr) ? null : jo.getString(attr);
        } catch (Exception e) {
        }

        return null;
    }
}
