/*
 * Starts one upload of a module's batch of trace rows by building a TraceUploadRequest and calling
 * execute; the result arrives only through the callback, and nothing here retries or changes the
 * rows.
 */
package com.vivo.vcodeimpl.trace;

import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.http.ResponseCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * Sends trace events to an address as one TraceUploadRequest.
 */
final class TraceRequest {
    private TraceRequest() {
    }

    static void upload(String url, String moduleId, List<TraceDbEntity> entities, VersionInfo versionInfo,
                       ResponseCallback<JSONObject> callback) {
        new TraceUploadRequest(moduleId, callback, entities, url, versionInfo).execute();
    }
}
