/*
 * Common base of stored event rows. The annotations fix the fastjson field names, and the row id
 * never goes to or comes from JSON. checkValid guards the module id, which every table name needs.
 */
package com.vivo.vcodeimpl.db.interf;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A stored event row: its row id, record id (rid), module, event, event time and upload delay.
 */
public abstract class DbEntity {
    /**
     * The database row id stays out of JSON in both directions, so serialized events never carry
     * it.
     */
    @JSONField(serialize = false, deserialize = false)
    protected int id;
    @JSONField(name = "rid")
    protected String rid;
    @JSONField(name = "moduleId")
    protected String moduleId;
    @JSONField(name = "eventId")
    protected String eventId;
    @JSONField(name = "eventTime")
    protected long eventTime;
    /**
     * The tables count rows with delay_time above 0 as delayed, so 0 means no delay.
     */
    @JSONField(name = "delayTime")
    protected int delayTime;

    /** The kind of row ("single", "trace", "file"), for logs. */
    public abstract String getType();

    /** A row must name its module; without one it cannot find its table. */
    public void checkValid() {
        // Rejects both null and the empty string. For example, an EventEntity without a module id
        // throws IllegalStateException("single entity without module id").
        if (moduleId == null || moduleId.isEmpty()) {
            throw new IllegalStateException(getType() + " entity without module id");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
