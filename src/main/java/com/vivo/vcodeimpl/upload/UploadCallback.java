/*
 * FileUploader turns a successful response into onSuccess, with a null uri when none came back,
 * and an error into onFail with its code.
 */
package com.vivo.vcodeimpl.upload;

/**
 * Result of a file upload: the file's address on the server, or the error code.
 */
interface UploadCallback {
    void onSuccess(String fileUri);

    void onFail(int errorCode);
}
