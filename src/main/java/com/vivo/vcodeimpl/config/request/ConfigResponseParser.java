/*
 * Turns the server's config reply into a list of ModuleConfig objects for the module id given at
 * construction. parse, the ResponseParser entry point, delegates to parseConfigs. parseConfigs
 * walks the "data" array and keeps entries whose module or event part is marked as changed. For a
 * half-changed entry, it fills the unchanged half from the config ConfigManager already holds.
 */
package com.vivo.vcodeimpl.config.request;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.http.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponseParser implements ResponseParser {
    private static final String TAG = RuleUtil.genTag(ConfigResponseParser.class);

    private String moduleId;

    public ConfigResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    public List<ModuleConfig> parseConfigs(JSONObject jsonObject) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "config response = " + jsonObject.toString());
        }
        JSONArray array = jsonObject.optJSONArray("data");
        // A missing or empty "data" array is reported to QualityEventReporter with code 3 and
        // yields null. An array whose entries are all skipped yields an empty list instead.
        if (null == array || array.length() == 0) {
            QualityEventReporter.getInstance().reportError(moduleId, 3);
            return null;
        }
        List<ModuleConfig> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (null != obj) {
                String pstatus = obj.optString("pstatus");
                String cstatus = obj.optString("cstatus");
                // Only the exact string "1" counts as changed; a missing field reads as an empty
                // string and so as unchanged. Entries with neither flag set, non-object entries
                // and entries ConfigSwitch cannot parse are all dropped.
                boolean moduleConfigStatus = "1".equals(pstatus);
                boolean eventConfigStatus = "1".equals(cstatus);
                //修改模块、事件配置状态
                if (moduleConfigStatus || eventConfigStatus) {
                    ModuleConfig config = ConfigSwitch.parseConfig(obj, false);
                    if (config != null) {
                        // When both parts changed, or when there is no local copy to borrow from,
                        // the server's config is taken as parsed.
                        if (moduleConfigStatus && eventConfigStatus) {
                            result.add(config);
                        } else {
                            ModuleConfig local = ConfigManager.getInstance().loadConfig(config.getModuleId());
                            if (null == local) {
                                result.add(config);
                            } else {
                                if (moduleConfigStatus) {
                                    LogUtil.d(TAG, "update module config " + local.getModuleId());
                                    // The module half, with its forbid flag, is the server's;
                                    // the event configs are kept from the local copy.
                                    config.setEventConfigs(local.getEventConfigs());
                                } else {
                                    LogUtil.d(TAG, "update events config " + local.getModuleId());
                                    // Only the event part changed, so the server's event configs
                                    // are kept and the module settings come from the local copy.
                                    config.setModule(local.getModule());
                                }
                                result.add(config);
                            }
                        }

                    }
                }

            }
        }
        return result;
    }


    @Override
    public Object parse(JSONObject jsonObject) {
        // Returns the same result as parseConfigs, typed as Object for the raw ResponseParser
        // interface.
        return parseConfigs(jsonObject);
    }
}
