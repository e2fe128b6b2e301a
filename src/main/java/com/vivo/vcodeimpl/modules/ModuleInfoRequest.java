/*
 * Posts a module's common request parameters as plain JSON and turns the reply into id lists keyed
 * by type. The overrides supply the pieces: createConfig gives an uncompressed, unencrypted JSON
 * config with the all-ids URL, getRequestBody serializes a RequestConfigDto filled by
 * CommonParams, and createParser passes the reply to ModuleResponseParser for the same module.
 */
package com.vivo.vcodeimpl.modules;

import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.params.CommonParams;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class ModuleInfoRequest extends HttpRequest<Map<String, List<String>>> {

    private static final String TAG = RuleUtil.genTag(ModuleInfoRequest.class);

    /**
     * moduleId goes to the base class and is read later as the inherited field in doRequest and
     * createParser.
     */
    public ModuleInfoRequest(String moduleId, ResponseCallback<Map<String, List<String>>> callback) {
        super(moduleId, null, callback);
    }

    /**
     * Returns null when the module isn't registered. The module info is only checked; the body
     * itself comes from the DTO.
     */
    private String doRequest() {
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(moduleId);
        LogUtil.i(TAG, "request module " + moduleInfo);
        if (moduleInfo == null) {
            LogUtil.e(TAG, "get post string error");
            return null;
        }
        RequestConfigDto dto = new RequestConfigDto();
        CommonParams.fillRequestConfig(dto, moduleId);
        String requestParams = FastJsonUtils.toJsonString(dto);
        // The parameters are logged only in the sensitive-log test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "moduleId = " + moduleInfo.getModuleId() + " requestParams = "
                    + requestParams);
        }
        return requestParams;
    }

    @Override
    protected RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .setContentType("application/json;charset=utf-8")
                .setUrl(ConfigManager.getAllFnkUrl())
                .setEncrypted(false)
                .setCompressed(false).build();
    }

    @Override
    protected byte[] getRequestBody() throws UnsupportedEncodingException {
        String postJsonString = doRequest();
        // A null or empty string gives a null body.
        if (!TextUtils.isEmpty(postJsonString)) {
            return postJsonString.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    protected ResponseParser<Map<String, List<String>>> createParser() {
        return new ModuleResponseParser(moduleId);
    }

    @Override
    protected int getTrafficType() {
        return 4;
    }


    /**
     * Uses the configured URL unchanged, with nothing appended.
     */
    @Override
    protected String buildUrl(String trackerUrl) {
        return trackerUrl;
    }
}
