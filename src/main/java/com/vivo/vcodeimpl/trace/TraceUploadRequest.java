/*
 * Builds the HTTP upload for a batch of trace records. getRequestBody calls doRequest, which turns
 * each TraceDbEntity into a PostEvent, wraps the events in a PostEventDataDto with common
 * parameters, serialises it to JSON and encodes it as UTF-8. createConfig sends the body
 * compressed as an octet stream to the given URL, encrypted only on oversea devices, and
 * IdentityParser produces the JSONObject response.
 */
package com.vivo.vcodeimpl.trace;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.IdentityParser;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.EventParamsHelper;
import com.vivo.vcodeimpl.params.MapUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TraceUploadRequest extends HttpRequest<JSONObject> {

    private final static String TAG = RuleUtil.genTag(TraceUploadRequest.class);

    /**
     * doRequest iterates this list, so it must not be null; an empty list produces a payload with
     * an empty events list.
     */
    private List<TraceDbEntity> traceEntities;
    private String uploadUrl;
    private VersionInfo versionInfo;

    TraceUploadRequest(String moduleId, ResponseCallback<JSONObject> callback, List<TraceDbEntity> traceEntities, String uploadUrl, VersionInfo versionInfo) {
        super(moduleId, null, callback);
        this.traceEntities = traceEntities;
        this.uploadUrl = uploadUrl;
        this.versionInfo = versionInfo;
    }

    private String doRequest() {
        LogUtil.i(TAG, "upload trace " + moduleId);

        PostEventDataDto postEventDataDto = new PostEventDataDto();
        CommonParams.setCommonParams(postEventDataDto, moduleId, versionInfo);
        List<PostEventDataDto.PostEvent> postEvents = new ArrayList<>();
        for (TraceDbEntity traceEntity : traceEntities) {
            Map eventParams = traceEntity.getParams();
            // The processed map replaces the raw params only when processParams returns non-null;
            // otherwise the entity's raw params are sent.
            Map<String, String> postEventParams = EventParamsHelper.processParams(traceEntity.getModuleId(),
                    traceEntity.getEventId(), eventParams);
            if (postEventParams != null) {
                eventParams = postEventParams;
            }
            PostEventDataDto.PostEvent postEvent = new PostEventDataDto.PostEvent();
            // Common event params use this request's moduleId, while the params processing above
            // uses each entity's own module id.
            CommonParams.setEventParams(postEvent, moduleId, traceEntity.getEventId());
            postEvent.setEventId(traceEntity.getEventId());
            postEvent.setRid(traceEntity.getRid());
            // The event type is derived from the event id through CommonParams.
            postEvent.setType(CommonParams.getModelCode(traceEntity.getEventId()));
            // Numeric fields such as sequence number, duration and timestamps are sent as strings.
            postEvent.setNo(String.valueOf(traceEntity.getNo()));
            postEvent.setMs(String.valueOf(traceEntity.getMs()));
            postEvent.setParams(MapUtil.toJson(eventParams));
            postEvent.setPreParams(MapUtil.toJson(traceEntity.getPreParams()));
            postEvent.setSct(ConfigSwitch.getSct(moduleId, traceEntity.getEventId()));
            postEvent.setTo(String.valueOf(traceEntity.getEventTime()));
            postEvent.setSt(String.valueOf(traceEntity.getStartTime()));
            postEvent.setSid(traceEntity.getSessionId());
            postEvent.setTid(traceEntity.getTraceId());
            postEvents.add(postEvent);
        }
        postEventDataDto.setEvents(postEvents);
        String eventString = FastJsonUtils.toJsonString(postEventDataDto);
        // The full serialised payload is logged only in the sensitive-log test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "upload trace event: " + eventString);
        }
        return eventString;
    }


    @Override
    protected RequestConfig createConfig() {
        // Encryption is decided each time a config is created, from the device's oversea status at
        // that moment.
        boolean isOversea = SystemUtil.isOversea();
        return new RequestConfig.RequestConfigBuilder()
                .setContentType("application/octet-stream")
                .setUrl(uploadUrl)
                .setEncrypted(isOversea)
                .setCompressed(true)
                .build();
    }

    @Override
    protected byte[] getRequestBody() throws UnsupportedEncodingException {
        // The payload is rebuilt on every call. An empty serialisation gives a null body instead
        // of an empty byte array.
        String data = doRequest();
        if (!TextUtils.isEmpty(data)) {
            return data.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    protected ResponseParser<JSONObject> createParser() {
        return new IdentityParser();
    }

    @Override
    protected int getTrafficType() {
        return 2;
    }
}
