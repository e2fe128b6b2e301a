/*
 * A fastjson-serializable database record for one trace event, extending DbEntity with three
 * parameter maps, session and trace ids, a network limit, size, setup flag, start time, two short
 * string fields and version info. Each field has a fixed @JSONField key, so renaming a Java field
 * does not change the stored or serialized form. @Keep keeps the class and members from being
 * removed or renamed by code shrinking. getType tags every instance as "trace", and toString
 * prints most fields together with the inherited id, eventId, moduleId and eventTime.
 */
package com.vivo.vcodeimpl.db.trace;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.params.CommonParams;

import java.util.Map;

/**
 * @Description 存储Trace属性的对象
 */
@Keep
public class TraceDbEntity extends DbEntity {

    @JSONField(name = "pierceParams")
    private Map<String, String> pierceParams; //透传事件参数
    @JSONField(name = "params")
    private Map<String, String> params;
    /**
     * hasPreParams only checks for null, so an empty map set here still counts as present.
     */
    @JSONField(name = "preParams")
    private Map<String, String> preParams;
    @JSONField(name = "sessionId")
    private String sessionId;
    @JSONField(name = "netLimit")
    private int netLimit;
    /**
     * Starts as an empty string rather than null, so readers see "" until setTraceId is called;
     * setTraceId does not guard against null.
     */
    @JSONField(name = "traceId")
    private String traceId = "";
    @JSONField(name = "size")
    private long size;
    @JSONField(name = "setup")
    private boolean setup;
    /**
     * Serialized under the short key "st"; its setter is spelled setstartTime, with a lowercase s.
     */
    @JSONField(name = "st")
    private long startTime;
    @JSONField(name = "no")
    private String no;
    @JSONField(name = "ms")
    private String ms;
    /**
     * Protected, unlike the other fields, so subclasses can read and write it directly.
     */
    @JSONField(name = "versionInfo")
    protected String versionInfo; // db version info

    /**
     * The generated UUID overwrites whatever rid the super constructor left, so each entity built
     * this way gets its own rid.
     */
    public TraceDbEntity() {
        super();
        this.rid = CommonParams.generateUuid();
    }

    /**
     * Keeps the caller's rid as given and generates none; the DbEntity no-argument constructor
     * still runs implicitly.
     */
    public TraceDbEntity(String rid) {
        this.rid = rid;
    }

    @Override
    public String getType() {
        return "trace";
    }

    public String getMs() {
        return ms;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public String getNo() {
        return no;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    public Map<String, String> getPreParams() {
        return preParams;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSize() {
        return size;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public boolean hasPreParams() {
        return preParams != null;
    }

    public boolean isSetup() {
        return setup;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        this.pierceParams = pierceParams;
    }

    public void setPreParams(Map<String, String> preParams) {
        this.preParams = preParams;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSetup(boolean setup) {
        this.setup = setup;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setstartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * startTime, versionInfo and rid are not included in this output.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TraceDbEntity{");
        sb.append("params=").append(params);
        sb.append(", pierceParams=").append(pierceParams);
        sb.append(", preParams=").append(preParams);
        sb.append(", traceId='").append(traceId).append('\'');
        sb.append(", netLimit=").append(netLimit);
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", size=").append(size);
        sb.append(", setup=").append(setup);
        sb.append(", no='").append(no).append('\'');
        sb.append(", ms='").append(ms).append('\'');
        sb.append(", id=").append(id);
        sb.append(", eventId='").append(eventId).append('\'');
        sb.append(", moduleId='").append(moduleId).append('\'');
        sb.append(", eventTime=").append(eventTime);
        sb.append('}');
        return sb.toString();
    }
}
