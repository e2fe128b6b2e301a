/*
 * Masks sensitive event parameters. It applies when the event's module and event config carries a
 * desensitize string, and only to parameters whose key starts with "_s_". The string is parsed as
 * a JSON object. Each key and value pair goes to the rule factory, and the rules it returns are
 * sorted by priority. They are then applied in turn to one shared content holder, whose result
 * replaces the parameter value. A parse failure or a rule failure leaves the value as it was.
 */
package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.desen.rule.DesenRule;
import com.vivo.vcodeimpl.log.TrackLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Desc 数据脱敏管理类
 */
@Keep
public class DesenManager {
    public static final String TAG = RuleUtil.genTag("DesenManager");

    /**
     * The holder class builds the single instance only when getInstance first touches it, and
     * class initialisation makes that creation thread safe without locks.
     */
    private static class SingletonHolder {
        private static DesenManager INSTANCE = new DesenManager();
    }

    public static DesenManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DesenManager() {
    }

    /**
     * Returns null for empty or unparsable config, otherwise the rules created. A key for which
     * the factory returns null is dropped, so a config whose keys all yield null gives an empty
     * list, which the caller treats like null.
     */
    private List<DesenRule> parseEntitiesByConfig(String content) {
        LogUtil.d(TAG, "parseEntitiesByConfig");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            List<DesenRule> rules = new ArrayList<>();

            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String name = keyIterator.next();
                if (!TextUtils.isEmpty(name)) {
                    String desenConfig = jsonObject.optString(name);
                    DesenRule rule = DesenRuleFactory.getInstance().createRule(name, desenConfig);
                    if (rule != null) {
                        rules.add(rule);
                    }
                }
            }
            // 按优先级从高到低排序，空规则排在最后
            Collections.sort(rules, new Comparator<DesenRule>() {
                @Override
                public int compare(DesenRule rule1, DesenRule rule2) {
                    if (rule1 == null || rule2 == null) {
                        return rule1 != null ? -1 : 1;
                    }
                    // Worked example: rules with priorities 1, 5 and 3 are applied in the order 5,
                    // 3, 1.
                    return rule1.getPriority() > rule2.getPriority() ? -1 : 1;
                }
            });
            return rules;
        } catch (Exception e) {
            LogUtil.e(TAG, "parseEntitiesByConfig error", e);
            return null;
        }
    }

    private String deSensitization(String desenValue, String desenConfig) {
        LogUtil.d(TAG, "deSensitization");
        long start = System.currentTimeMillis();
        // The config string is reparsed on every call, so each sensitive key of an event builds
        // its own rule list.
        String res = deSensitization(desenValue, parseEntitiesByConfig(desenConfig));
        LogUtil.i(TAG, "desen cost time = " + (System.currentTimeMillis() - start) + " ms");
        return res;
    }

    public void deSensitization(SingleEvent event) {
        Map<String, String> params = event.getParams();
        if (params == null) {
            return;
        }
        ModuleConfig.EventConfig config = ConfigManager.getInstance()
                .getEventConfig(event.getModuleId(), event.getEventId());
        if (config == null || TextUtils.isEmpty(config.getDesensitize())) {
            return;
        }
        LogUtil.d(TAG, "do desen");
        // Works on a copy, so the event keeps its original map until setParams runs after all keys
        // are done. The put below only overwrites keys already present, so it does not disturb the
        // loop over keySet.
        Map<String, String> newParams = new HashMap<>(params);
        Set<String> keys = newParams.keySet();
        for (String key : keys) {
            // Null keys, keys without the "_s_" prefix and empty values are passed through
            // unchanged.
            if (key == null || !key.startsWith("_s_")) {
                continue;
            }
            String value = newParams.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            TrackLog.log(TAG, key + " , before desen = " + value);
            value = DesenManager.getInstance().deSensitization(value, config.getDesensitize());
            TrackLog.log(TAG, key + " , after desen = " + value);
            newParams.put(key, value);
        }
        event.setParams(newParams);
    }

    private String deSensitization(String desenValue, List<DesenRule> rules) {
        if (TextUtils.isEmpty(desenValue)) {
            return desenValue;
        }
        if (rules == null || rules.size() == 0) {
            return desenValue;
        }
        try {
            // Every rule edits the same content object in priority order, so a later rule sees
            // what earlier ones produced. An exception from any rule discards the partial work and
            // the input is returned.
            DesenContent content = new DesenContent(desenValue);
            for (DesenRule rule : rules) {
                rule.apply(content);
            }
            return content.getResult();
        } catch (Exception e) {
            LogUtil.e(TAG, "desen error", e);
        }
        return desenValue;
    }
}
