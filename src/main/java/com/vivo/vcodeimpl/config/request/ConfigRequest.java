/*
 * Builds the HTTP request that asks the server for module configuration. It is built from a module
 * id and a callback. createConfig picks the endpoint from the registered module type.
 * getRequestBody turns the JSON from buildRequestJson into UTF-8 bytes, and createParser hands the
 * reply to a ConfigResponseParser for the same module id. The body lists, for each locally cached
 * config, its config version, timestamp and module version. Each step looks the module up in
 * ModuleRegistry again, so a module registered or changed between calls changes both the URL and
 * the body.
 */
package com.vivo.vcodeimpl.config.request;

import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.params.CommonParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ConfigRequest extends HttpRequest<List<ModuleConfig>> {
    private static final String TAG = RuleUtil.genTag(ConfigRequest.class);


    public ConfigRequest(String moduleId, ResponseCallback<List<ModuleConfig>> callback) {
        super(moduleId, null, callback);
    }

    // true for module types 3, 4 and 5, which use the FNK config url
    private boolean doRequest() {
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(moduleId);
        // An unregistered module returns false here, so createConfig falls back to the regular
        // config URL.
        if (moduleInfo == null) {
            return false;
        }
        int type = moduleInfo.getType();
        if (3 != type && 4 != type && 5 != type) {
            return false;
        }
        return true;
    }


    private String buildRequestJson() {
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(moduleId);
        LogUtil.i(TAG, "request config " + moduleInfo);
        // Returning null here leaves getRequestBody with no body bytes.
        if (moduleInfo == null) {
            LogUtil.e(TAG, "get post string error");
            return null;
        }
        String mId = moduleInfo.getModuleId();
        int type = moduleInfo.getType();
        List<ModuleConfig> moduleConfigs = null;
        // Types 1 and 2 and any unknown type keep group "A". Types 3, 4 and 5 switch to "F", "N"
        // and "K" and load the module's whole list of configs instead of a single one.
        String groupType = "A";
        switch (type) {
            case 1:
            case 2:
                ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(mId);
                if (moduleConfig != null) {
                    moduleConfigs = new ArrayList<>(1);
                    moduleConfigs.add(moduleConfig);
                }
                break;
            case 3:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(mId);
                groupType = "F";
                break;
            case 4:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(mId);
                groupType = "N";
                break;
            case 5:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(mId);
                groupType = "K";
                break;
            default:
                break;
        }

        RequestConfigDto requestConfigDto = new RequestConfigDto();
        CommonParams.fillRequestConfig(requestConfigDto, mId);
        requestConfigDto.setType(groupType);
        requestConfigDto.setVs(moduleInfo.getVersionCode());
        LogUtil.d(TAG, " local moduleConfigs = " + moduleConfigs);
        if (moduleConfigs != null && moduleConfigs.size() != 0) {
            List<RequestConfigDto.RequestModuleDto> mdls = new ArrayList<>();
            for (int i = 0; i < moduleConfigs.size(); i++) {
                ModuleConfig cfg = moduleConfigs.get(i);
                RequestConfigDto.RequestModuleDto dto = new RequestConfigDto.RequestModuleDto();
                // A cached config saved under a different module version is not reported as
                // current. Its version and timestamp go out as 0, and mvs carries the installed
                // version. Example: installed "20" and cached "19" gives ctime 0, ptime 0, mvs
                // "20". If both are "20", the cached version, the cached timestamp and "20" are
                // sent.
                if (!TextUtils.equals(moduleInfo.getVersionCode(), cfg.getModuleVersion())) {
                    dto.setCtime(0);
                    dto.setPtime(0);
                    dto.setMvs(moduleInfo.getVersionCode());
                } else {
                    dto.setCtime(cfg.getVersion());
                    dto.setPtime(cfg.getTimestamp());
                    dto.setMvs(cfg.getModuleVersion());
                }
                dto.setMid(cfg.getModuleId());
                mdls.add(dto);
            }
            requestConfigDto.setMdls(mdls);
        } else if (type == 1 || type == 2) {
            ArrayList<RequestConfigDto.RequestModuleDto> mdls = new ArrayList<>(1);
            RequestConfigDto.RequestModuleDto dto = new RequestConfigDto.RequestModuleDto();
            dto.setCtime(0);
            dto.setPtime(0);
            dto.setMid(moduleInfo.getModuleId());
            dto.setMvs(moduleInfo.getVersionCode());
            mdls.add(dto);
            requestConfigDto.setMdls(mdls);
        }
        String requestParams = FastJsonUtils.toJsonString(requestConfigDto);
        // The full JSON, including the fields filled by CommonParams, is logged only in the
        // sensitive-log test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "moduleId = " + mId + " requestParams = " + requestParams);
        }
        return requestParams;
    }


    @Override
    protected RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .setContentType("application/json;charset=utf-8")
                .setUrl(doRequest() ? ConfigManager.getFnkConfigUrl() : ConfigManager.getConfigUrl())
                .setEncrypted(false)
                .setCompressed(false)
                .build();
    }


    @Override
    protected byte[] getRequestBody() throws UnsupportedEncodingException {
        byte[] data = null;
        String params = buildRequestJson();
        // A null or empty JSON string leaves data null rather than producing an empty array.
        if (!TextUtils.isEmpty(params)) {
            data = params.getBytes("UTF-8");
        }
        return data;
    }

    @Override
    protected ResponseParser<List<ModuleConfig>> createParser() {
        // Each request gets a new parser bound to its own module id, which the parser uses when
        // reporting an empty reply.
        return new ConfigResponseParser(moduleId);
    }

    @Override
    protected int getTrafficType() {
        return 1;
    }
}
