/*
 * Uploads one file through FileUploadRequest and reduces the server's JSON answer to the file's
 * uri, or to the error code, for an UploadCallback.
 */
package com.vivo.vcodeimpl.upload;

import com.vivo.vcodeimpl.http.ResponseCallback;

import org.json.JSONObject;

/**
 * Uploads a data event's file (FileUploadRequest); the server answers with the file's address
 * in data.uri.
 */
final class FileUploader {
    private FileUploader() {
    }

    static void upload(String moduleId, String eventId, byte[] data, String fileName, final UploadCallback callback) {
        new FileUploadRequest(moduleId, eventId, data, fileName, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing response, data object or uri all end in onSuccess(null), so callers
                // must check for null even on success; {"data":{"uri":"x"}} gives "x".
                JSONObject body = response == null ? null : response.optJSONObject("data");
                callback.onSuccess(body == null ? null : body.optString("uri", null));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Only the code reaches the callback; errMsg is dropped.
                callback.onFail(errCode);
            }
        }).execute();
    }
}
