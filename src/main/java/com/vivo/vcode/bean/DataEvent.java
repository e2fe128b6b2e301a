/*
 * Payload of a file-upload event handed to Tracker.onDataEvent: module id, event id, file name and
 * bytes fixed at construction. Params and rid are optional and may be set afterwards, and the
 * start time is stamped when the object is created.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * An event that carries a file's bytes, uploaded as a file.
 */
@Keep
public class DataEvent {
    private final String mModuleId;
    private final String mEventId;
    private final String mFileName;
    /**
     * The caller's array is kept as is and getData returns that same array, so later changes to it
     * show in the event.
     */
    private final byte[] mData;
    /**
     * Stamped at construction, so it marks when the event was made, not when the dispatcher later
     * hands it on.
     */
    private final long mStartTime = System.currentTimeMillis();
    /**
     * Null until setParams; the map is kept as given.
     */
    private Map<String, String> mParams;
    private String mRid;

    public DataEvent(String moduleId, String eventId, String fileName, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        mFileName = fileName;
        mData = data;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getFileName() {
        return mFileName;
    }

    public byte[] getData() {
        return mData;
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

    public String getRid() {
        return mRid;
    }

    public void setRid(String rid) {
        mRid = rid;
    }
}
