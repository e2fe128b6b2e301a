/*
 * Plain data holder for one stored data event. fileId, url, params and retry line up with the
 * file_id, url, params and file_retry columns of the data-event tables.
 */
package com.vivo.vcodeimpl.db.entity;

import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.Map;

/**
 * A stored data event: the file kept for it, where it was uploaded (file id, url, uri), its
 * params and how often its upload was tried.
 */
public class FileDbEntity extends DbEntity {
    private String fileName;
    private String fileUri;
    private String fileId;
    private String url;
    /**
     * The data-event tables give params a single TEXT column.
     */
    private Map<String, String> params;
    private int retry;

    public FileDbEntity() {
    }

    /**
     * Only rid is set; every other field keeps its default of null or 0.
     */
    public FileDbEntity(String rid) {
        this.rid = rid;
    }

    @Override
    public String getType() {
        // "file" is the kind that checkValid puts in its error message.
        return "file";
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }
}
