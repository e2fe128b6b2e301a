/*
 * Holds one trace event: module id, event id and start time are fixed when it is built, while
 * params, pierce params and rid can be replaced later through setters.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * A trace event: its params, plus pierce params that pass through to the server untouched.
 */
@Keep
public class TraceEvent {
    private final String mModuleId;
    private final String mEventId;
    /**
     * Stamped with the wall clock when the object is built, not when it is reported, so a late
     * report still carries the creation time.
     */
    private final long mStartTime = System.currentTimeMillis();
    private Map<String, String> mParams;
    private Map<String, String> mPierceParams;
    private String mRid;

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        // The constructor copies the map, so later changes by the caller do not reach the event;
        // setParams and setPierceParams keep the map they are given as is.
        mParams = params == null ? null : new HashMap<>(params);
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getEventId() {
        return mEventId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public Map<String, String> getPierceParams() {
        return mPierceParams;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        mPierceParams = pierceParams;
    }

    public String getRid() {
        return mRid;
    }

    public void setRid(String rid) {
        mRid = rid;
    }
}
