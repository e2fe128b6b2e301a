/*
 * One parameter-failure record holding an event id, a version, an optional app version, the
 * parameter and a count, serialized under short keys. Unlike the counter beans, it has no
 * onIncrease, so the count only changes through the constructor or setCount.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ParamFailureDetailInfo {

    @JSONField(name = "av")
    private String appVersion;

    @JSONField(name = "v")
    private String version;

    @JSONField(name = "ei")
    private String eventId;

    @JSONField(name = "p")
    private String param;

    @JSONField(name = "c")
    private long count;

    /**
     * Leaves appVersion null until setAppVersion is called. The five-argument constructor below
     * fills it in.
     */
    public ParamFailureDetailInfo(String eventId, String version, String param, long count) {
        this.version = version;
        this.eventId = eventId;
        this.param = param;
        this.count = count;
    }

    /**
     * Takes the same arguments as the four-argument form plus appVersion, which comes third, after
     * version and before param.
     */
    public ParamFailureDetailInfo(String eventId, String version, String appVersion, String param,
            long count) {
        this.version = version;
        this.appVersion = appVersion;
        this.eventId = eventId;
        this.param = param;
        this.count = count;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getCount() {
        return count;
    }

    public String getEventId() {
        return eventId;
    }

    public String getParam() {
        return param;
    }

    public String getVersion() {
        return version;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Replaces the count rather than adding to it, so a caller that accumulates must read it with
     * getCount first.
     */
    public void setCount(long count) {
        this.count = count;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
