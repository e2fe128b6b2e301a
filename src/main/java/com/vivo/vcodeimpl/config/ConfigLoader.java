/*
 * Requests module group info from the server once a module id is known, but only when
 * SystemUtil.isAIEMainProcess holds for this process; the callback only writes the outcome to the
 * log.
 */
package com.vivo.vcodeimpl.config;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.modules.ModuleInfoRequest;

import java.util.List;
import java.util.Map;

/**
 * After start: the analytics engine's main process asks the server which module ids belong to
 * the F, N and K groups (the answer is kept by ModuleRegistry).
 */
public final class ConfigLoader {
    private static final String TAG = RuleUtil.genTag(ConfigLoader.class);
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        String moduleId = ModuleRegistry.getCurrentModuleId();
        // No current module id, or any other process, means no request is made at all.
        if (moduleId == null || !SystemUtil.isAIEMainProcess(context)) {
            return;
        }
        new ModuleInfoRequest(moduleId, new ResponseCallback<Map<String, List<String>>>() {
            @Override
            public void onSuccess(Map<String, List<String>> groups) {
                // Logs the number of groups, 0 for a null answer; the map itself is not kept here.
                LogUtil.i(TAG, "module groups " + (groups == null ? 0 : groups.size()));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Only the error code is logged; the message is dropped and nothing here retries.
                LogUtil.w(TAG, "module groups request failed " + errCode);
            }
        }).execute();
    }
}
