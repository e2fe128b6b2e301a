/*
 * Holds one moment as three clock readings (system time, uptime and elapsed real time), which
 * fastjson serializes under the short keys t, u and e. Callers fill the fields in place through
 * the setters and take an independent snapshot with deepClone.
 */
package com.vivo.vcodeimpl.event.session;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 记录时间的类
 */
@Keep
public class TimeRecorder {
    @JSONField(name = "t")
    private long mSystemTime;
    @JSONField(name = "u")
    private long mUpTime;
    @JSONField(name = "e")
    private long mElapsedRealTime;

    public TimeRecorder() {

    }

    private TimeRecorder(long systemTime, long upTime, long elapsedRealTime) {
        this.mSystemTime = systemTime;
        this.mUpTime = upTime;
        this.mElapsedRealTime = elapsedRealTime;
    }

    public long getElapsedRealTime() {
        return mElapsedRealTime;
    }

    public long getSystemTime() {
        return mSystemTime;
    }

    public long getUpTime() {
        return mUpTime;
    }

    public void setElapsedRealTime(long elapsedRealTime) {
        this.mElapsedRealTime = elapsedRealTime;
    }

    public void setSystemTime(long systemTime) {
        this.mSystemTime = systemTime;
    }

    public void setUpTime(long upTime) {
        this.mUpTime = upTime;
    }

    /**
     * Copies the three primitive readings into a new recorder, so later setter calls on either
     * object don't affect the other. DurationEvent treats a system time of 0 on an end recorder as
     * an interval that is still open.
     */
    public TimeRecorder deepClone() {
        return new TimeRecorder(this.mSystemTime, this.mUpTime, this.mElapsedRealTime);
    }
}
