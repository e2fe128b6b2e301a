/*
 * Holds one interval as a begin and an end TimeRecorder plus its accumulated duration, which
 * fastjson serializes under the keys b, e and dur. DurationEvent fills both recorders in place
 * through the getters.
 */
package com.vivo.vcodeimpl.event.session.duration;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.session.TimeRecorder;

/**
 * 每一次begin/end的信息封装
 */
@Keep
public class DurationInfo {
    @JSONField(name = "b")
    private final TimeRecorder mBegin;
    @JSONField(name = "e")
    private final TimeRecorder mEnd;
    @JSONField(name = "dur")
    private long mDuration;

    public DurationInfo() {
        mBegin = new TimeRecorder();
        mEnd = new TimeRecorder();
    }

    private DurationInfo(long duration, TimeRecorder begin, TimeRecorder end) {
        this.mDuration = duration;
        this.mBegin = begin;
        this.mEnd = end;
    }

    /**
     * Non-positive values are ignored, so the total never decreases through this method.
     */
    public void addDuration(long duration) {
        if (duration > 0) {
            this.mDuration += duration;
        }
    }

    /**
     * Copies both recorders, so the clone is unaffected when the original is cleared from its list
     * or changed later.
     */
    public DurationInfo deepClone() {
        TimeRecorder beginClone = this.mBegin.deepClone();
        TimeRecorder endClone = this.mEnd.deepClone();
        return new DurationInfo(this.mDuration, beginClone, endClone);
    }

    public TimeRecorder getBegin() {
        return mBegin;
    }

    public long getDuration() {
        return mDuration;
    }

    public TimeRecorder getEnd() {
        return mEnd;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }
}
