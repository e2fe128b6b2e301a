/*
 * Turns a SingleEvent into the EventEntity row stored for later upload, and starts the upload of a
 * batch of such rows. createEntity returns null, storing nothing, when the event, its module id or
 * its event id is null, or when the event cannot be turned into JSON. A process-wide counter
 * numbers rows in creation order across all modules.
 */
package com.vivo.vcodeimpl.singleupload;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodeimpl.db.entity.EventEntity;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.params.CommonParams;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The row stored for a single event: the event as JSON, with its size, sequence number and the
 * app's version info at the time; and the upload of
 * stored rows to an address (SingleEventUploadRequest).
 */
final class EventRecordFactory {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private EventRecordFactory() {
    }

    static EventEntity createEntity(SingleEvent event) {
        if (event == null || event.getModuleId() == null || event.getEventId() == null) {
            return null;
        }
        String json = JsonUtil.toJson(event);
        if (json == null) {
            return null;
        }
        EventEntity entity = new EventEntity();
        // Keeps a rid set earlier, for example by EventParamsHelper.prepareSingleEvent, so the
        // event keeps one id, and generates one only when it is missing.
        entity.setRid(event.getRid() != null ? event.getRid() : CommonParams.generateUuid());
        entity.setModuleId(event.getModuleId());
        entity.setEventId(event.getEventId());
        entity.setEventTime(System.currentTimeMillis());
        entity.setSt(event.getStartTime());
        entity.setEventJson(json);
        // Size counts the JSON's bytes in the default charset, not its characters, so non-ASCII
        // text adds more than one per character.
        entity.setSize(json.getBytes().length);
        // The counter starts at 0 in each process, so the first row gets "1". Numbers restart with
        // the process, and past Integer.MAX_VALUE the counter wraps to negative values.
        entity.setNo(String.valueOf(SEQUENCE.incrementAndGet()));
        // ms is taken from eventTime rather than read from the clock again, so both hold the same
        // instant.
        entity.setMs(String.valueOf(entity.getEventTime()));
        entity.setVersionInfo(CommonParams.getVersionInfoJson(event.getModuleId()));
        return entity;
    }

    static void uploadEvents(String moduleId, List<EventEntity> entities, String url, VersionInfo versionInfo,
                             ResponseCallback<JSONObject> callback) {
        new SingleEventUploadRequest(moduleId, callback, entities, url, versionInfo).execute();
    }
}
