/*
 * Builds the HTTP upload of a list of stored single events. When the body is requested,
 * getRequestBody calls doRequest, which decodes each entity's event JSON, processes its params,
 * and fills a PostEvent from both the entity and the decoded event. The events are wrapped with
 * the module's common params and the given version info, serialized to JSON and returned as UTF-8
 * bytes. createConfig sends the body compressed as octet-stream, encrypted only when SystemUtil
 * reports oversea, and IdentityParser handles the response.
 */
package com.vivo.vcodeimpl.singleupload;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.db.entity.EventEntity;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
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

public class SingleEventUploadRequest extends HttpRequest<JSONObject> {
    private static final String TAG = RuleUtil.genTag(SingleEventUploadRequest.class);
    private List<EventEntity> events;
    private VersionInfo versionInfo;
    private String url;

    SingleEventUploadRequest(String moduleId, ResponseCallback<JSONObject> listener,
                             List<EventEntity> events, String url, VersionInfo versionInfo) {
        super(moduleId, null, listener);
        this.events = events;
        this.url = url;
        this.versionInfo = versionInfo;
    }

    @Override
    protected int getTrafficType() {
        return 2;
    }

    /**
     * Splits the string into pieces of size characters for logging; size must be above zero unless
     * the string is empty. Example: 8000 characters with size 3800 gives 2 full pieces plus a
     * 400-character remainder, so 3 pieces: [0,3800), [3800,7600) and [7600,8000), the last end
     * clamped by safeSubstring.
     */
    public static void logChunks(String jsonString, int size) {
        if (jsonString.length() <= size) {
            LogUtil.d(TAG, "upload single list: " + jsonString);
            return;
        }
        int iterationCount = jsonString.length() / size;
        int remainder = jsonString.length() % size;
        if (remainder != 0) {
            iterationCount = iterationCount + 1;
        }
        for (int i = 0; i < iterationCount; i++) {
            String tmp = safeSubstring(jsonString, i * size, (i + 1) * size);
            LogUtil.d(TAG, "upload single list: " + tmp);
        }
    }


    private String doRequest() {
        List<PostEventDataDto.PostEvent> postEvents;
        LogUtil.i(TAG, "upload single " + moduleId);
        PostEventDataDto postEventData = new PostEventDataDto();
        CommonParams.setCommonParams(postEventData, moduleId, versionInfo);

        postEvents = new ArrayList<PostEventDataDto.PostEvent>();
        for (int i = 0; i < events.size(); i++) {
            EventEntity eventEntity = events.get(i);
            String tmpEvent = eventEntity.getEventJson();
            SingleEvent event = JsonUtil.fromJson(tmpEvent, SingleEvent.class);
            // An entity whose JSON does not decode is skipped and records failure code 100 against
            // its event id; the other events are still sent.
            if (event == null) {
                QualityEventReporter.getInstance().recordEventFailure(moduleId, 100, eventEntity.getEventId());
                continue;
            }
            Map<String, String> originEventParams = event.getParams();
            Map<String, String> newEventParams = EventParamsHelper.processParams(event.getModuleId(),
                    event.getEventId(), originEventParams);
            // The processed params replace the originals only when processing returns a map.
            if (newEventParams != null) {
                originEventParams = newEventParams;
            }
            PostEventDataDto.PostEvent postEvent = new PostEventDataDto.PostEvent();
            CommonParams.setEventParams(postEvent, moduleId, event.getEventId());
            // 序号
            postEvent.setNo(eventEntity.getNo());
            // eventId
            postEvent.setEventId(event.getEventId());
            // 唯一id
            postEvent.setRid(eventEntity.getRid());
            // 时长
            postEvent.setDuration(event.getDuration());
            postEvent.setMs(eventEntity.getMs());
            postEvent.setType(CommonParams.getModelCode(event.getEventId()));
            // 参数
            postEvent.setParams(MapUtil.toJson(originEventParams));
            postEvent.setSct(ConfigSwitch.getSct(moduleId, event.getEventId()));
            // startTime
            postEvent.setSt(String.valueOf(event.getStartTime()));
            postEvent.setTo(String.valueOf(eventEntity.getEventTime()));

            postEvents.add(postEvent);
        }
        postEventData.setEvents(postEvents);
        String postjsonstring = FastJsonUtils.toJsonString(postEventData);
        // In sensitive-log test mode the whole body is logged in 3800-character pieces.
        if (TestUtil.isLogSensitiveTestMode()) {
            logChunks(new String(postjsonstring), 3800);
        }
        return postjsonstring;
    }

    @Override
    protected RequestConfig createConfig() {
        boolean isoversea = SystemUtil.isOversea();
        return new RequestConfig.RequestConfigBuilder()
                .setContentType("application/octet-stream")
                .setUrl(url)
                .setEncrypted(isoversea)
                .setCompressed(true)
                .setSecure(true)
                .build();
    }

    @Override
    protected byte[] getRequestBody() throws UnsupportedEncodingException {
        String body = doRequest();
        // A null or empty body gives a null byte array.
        if (!TextUtils.isEmpty(body)) {
            return body.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    protected ResponseParser<JSONObject> createParser() {
        return new IdentityParser();
    }


    /**
     * Returns null when start is past the end of the string and clamps end to the length. A start
     * equal to the length gives an empty string, and a negative start throws.
     */
    public static String safeSubstring(String str, int start, int end) {
        if (start > str.length()) {
            return null;
        }

        if (end > str.length()) {
            return str.substring(start, str.length());
        }
        return str.substring(start, end);
    }

}
