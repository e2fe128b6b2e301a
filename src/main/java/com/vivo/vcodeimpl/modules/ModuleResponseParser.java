/*
 * Turns the module-info response into a map from id type (fids, nids, kids) to id lists and
 * records id bindings in ModuleRegistry. parseModules reads the data object, and collectIds walks
 * each array in turn with one shared binding map that is sent to ModuleRegistry in batches.
 * commitIds runs after all three types are collected. A missing or empty data object reports a
 * parse error and returns null.
 */
package com.vivo.vcodeimpl.modules;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleResponseParser implements ResponseParser<Map<String, List<String>>> {

    private static final String TAG = RuleUtil.genTag(ModuleResponseParser.class);
    private final String moduleId;

    public ModuleResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public Map<String, List<String>> parse(JSONObject json) {
        return parseModules(json);
    }

    public Map<String, List<String>> parseModules(JSONObject json) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "module response = " + json.toString());
        }
        JSONObject datJson = json.optJSONObject("data");
        if (datJson == null || datJson.length() == 0) {
            QualityEventReporter.getInstance().reportParseError(moduleId, 3);
            return null;
        }
        JSONArray fids = datJson.optJSONArray("fids");
        JSONArray nids = datJson.optJSONArray("nids");
        JSONArray kids = datJson.optJSONArray("kids");

        // A type with no non-empty ids gets no key in the result.
        Map<String, List<String>> idMaps = new HashMap<>();
        List<String> fidList = new ArrayList<>();
        List<String> nidList = new ArrayList<>();
        List<String> kidList = new ArrayList<>();

        // One binding map is reused across the three calls; each call leaves it empty.
        Map<String, String> idBindings = new HashMap<>();
        collectIds(fids, idMaps, fidList, idBindings, "fids");
        collectIds(nids, idMaps, nidList, idBindings, "nids");
        collectIds(kids, idMaps, kidList, idBindings, "kids");
        ModuleRegistry.commitIds();
        return idMaps;
    }

    private void collectIds(JSONArray idArray, Map<String, List<String>> idMaps, List<String> idList,
            Map<String, String> idBindings, String type) {
        if (idArray == null || idArray.length() <= 0) {
            return;
        }
        String rid = null;
        // The index i counts empty entries too, so grouping follows array positions, not the
        // number of ids kept.
        for (int i = 0; i < idArray.length(); i++) {
            String id = idArray.optString(i);
            if (!TextUtils.isEmpty(id)) {
                idList.add(id);
                // 每20个下标取一个作为该组的关联id
                if (i % 20 == 0) {
                    rid = id;
                }
                idBindings.put(id, rid);
                // Sends each batch of 20 bindings. A duplicate id overwrites its key instead of
                // growing the map, so one batch can cover more than 20 entries.
                if (idBindings.size() == 20) {
                    ModuleRegistry.cacheIdMappings(idBindings);
                    idBindings.clear();
                }
            }
        }
        // Bindings left over, fewer than 20, are sent at the end of each type.
        if (idList.size() > 0) {
            idMaps.put(type, idList);

            if (idBindings.size() > 0) {
                ModuleRegistry.cacheIdMappings(idBindings);
                idBindings.clear();
            }
        }
    }
}
