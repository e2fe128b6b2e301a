/*
 * Holds the process-wide load type and joins a base URL with encoded query parameters.
 */
package core;

import java.net.URLEncoder;
import java.util.Map;

/**
 * URL 构建器，用于构建内核相关请求的URL。
 *
 */
public final class UrlBuilder {

    /**
     * 加载类型，为 {@code 0} 时加载摇光内核。
     */
    public static int loadType = -1;

    /**
     * 获取当前加载类型。
     *
     * @return 当前加载类型
     */
    public static int getLoadType() {
        return loadType;
    }

    /**
     * 构建请求URL。
     *
     * @param url    基础URL
     * @param params 请求参数
     * @return 完整的请求URL
     */
    protected static String buildUrl(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        StringBuilder param = new StringBuilder();

        try {
            // Parameter order follows the map's iteration order; values are encoded, while keys
            // are only trimmed.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey().trim();
                // URLEncoder turns a space into '+', and a null value becomes the text "null".
                String value = URLEncoder.encode(String.valueOf(entry.getValue()));

                param.append("&");
                param.append(key);
                param.append("=");
                param.append(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each pair starts with '&', and the first one becomes '?', so "&a=1&b=2" yields base +
        // "?a=1&b=2"; empty params append nothing.
        sb.append(param.toString().replaceFirst("&", "?"));
        return sb.toString();
    }

    /**
     * 设置加载类型。
     *
     * @param type 加载类型
     */
    public static void setLoadType(int type) {
        loadType = type;
    }
}
