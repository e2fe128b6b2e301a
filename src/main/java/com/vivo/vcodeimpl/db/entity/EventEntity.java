/*
 * Plain data holder for one stored single event. Its fields line up with the event_json, size, no,
 * ms, st, net_limit and versionInfo columns that SingleEventDbHelper declares, and DbEntity
 * supplies the rest.
 */
package com.vivo.vcodeimpl.db.entity;

import com.vivo.vcodeimpl.db.interf.DbEntity;

/**
 * A stored single event: the event itself as JSON, with its size, sequence number, send mark,
 * start time, network limit and the app's version info when it was recorded.
 */
public class EventEntity extends DbEntity {
    private String eventJson;
    private long size;
    private String no;
    private String ms;
    private long st;
    /**
     * An int, matching the INTEGER net_limit column.
     */
    private int netLimit;
    private String versionInfo;

    /**
     * "single" names this row kind in DbEntity.checkValid's error message.
     */
    @Override
    public String getType() {
        return "single";
    }

    public String getEventJson() {
        return eventJson;
    }

    public void setEventJson(String eventJson) {
        this.eventJson = eventJson;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public long getSt() {
        return st;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }
}
