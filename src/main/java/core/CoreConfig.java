/*
 * Wraps one private SharedPreferences file. CoreSdk and ServerConfigUpdater read and write it
 * directly through the package-visible prefs field.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 内核配置管理器，负责配置的读写。
 */
public final class CoreConfig {

    /**
     * SharedPreferences 文件名.
     */
    private static final String PREFS_FILE_NAME = "v5_config";

    /**
     * 配置的 SharedPreferences.
     */
    SharedPreferences prefs;

    protected CoreConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 从 SharedPreferences 中获取整型配置值。
     *
     * @param key 配置键名
     * @return 配置值，如果不存在则返回-1
     */
    public final int getConfigInt(String key) {
        if (prefs != null) {
            // A missing key returns -1, so a stored -1 cannot be told apart from no value.
            return prefs.getInt(key, -1);
        }
        return -1;
    }
}
