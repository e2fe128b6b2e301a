/*
 * Holds one tracked event: module id, event id, start time, duration, a parameter map and an rid.
 * Constructors chain down to the five-argument one, which replaces a start time that RuleUtil
 * rejects with the current time. That constructor copies a non-empty map and stores null
 * otherwise. The desensitization and sync-to-AIE flags are kept as reserved entries inside the
 * parameter map. Methods that touch the map lock on the event, while the other accessors do not
 * lock.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.params.EventParamsHelper;

import java.util.HashMap;
import java.util.Map;

@Keep
public class SingleEvent {
    private long mDuration;
    private String mEventId;
    private String mModuleId;
    private long mStartTime;
    private Map<String, String> mParams;
    private String mRid;

    /**
     * Sets only the start time, to now; ids, params and rid stay null.
     */
    public SingleEvent() {
        mStartTime = System.currentTimeMillis();
    }

    public SingleEvent(String eventId, String startTimeStr, String durationStr, Map<String, String> params) {
        // Both strings are parsed with 0 as the fallback passed to parse2Long, and the start time
        // is then checked like any other.
        this(eventId, StringUtil.parse2Long(startTimeStr, 0L), StringUtil.parse2Long(durationStr, 0L), params);
    }

    public SingleEvent(String eventId, long duration, Map<String, String> params) {
        // The start time is the current clock reading.
        this(eventId, System.currentTimeMillis(), duration, params);
    }

    public SingleEvent(String eventId, long startTime, long duration, Map<String, String> params) {
        this(null, eventId, startTime, duration, params);
    }

    public SingleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        mModuleId = moduleId;
        this.mEventId = eventId;
        // A start time that isLegalStartTime rejects is replaced by now rather than kept.
        if (RuleUtil.isLegalStartTime(startTime)) {
            this.mStartTime = startTime;
        } else {
            this.mStartTime = System.currentTimeMillis();
        }
        this.mDuration = duration;
        // Null or empty params become null, so the flag setters later have nothing to write into.
        // Otherwise the map is copied, so the caller's later edits do not reach the event.
        if (params == null || params.isEmpty()) {
            this.mParams = null;
        } else {
            this.mParams = new HashMap<String, String>(params);
        }
    }

    /**
     * Returns the stored map as is, reserved flag entries included, unlike getParams.
     */
    public Map<String, String> getAllParams() {
        synchronized (this) {
            return mParams;
        }
    }

    public long getDuration() {
        return mDuration;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public Map<String, String> getParams() {
        synchronized (this) {
            if (mParams != null && mParams.size() != 0) {
                // A non-empty map goes through EventParamsHelper.processParams with the module and
                // event ids; a null or empty map comes back unchanged.
                return EventParamsHelper.processParams(mModuleId, mEventId, mParams);
            } else {
                return mParams;
            }
        }
    }

    public String getRid() {
        return this.mRid;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean isNeedDesen() {
        synchronized (this) {
            boolean needed = false;
            if (mParams == null || mParams.size() == 0) {
                return false;
            }
            // A missing key gives null, which is not "false", so any non-empty map counts as
            // needing desensitization. Only an explicit "false" turns it off.
            String needDesen = mParams.get("__vcode_needDesen");
            if (!"false".equals(needDesen)) {
                needed = true;
            }
            return needed;
        }
    }

    public boolean isNeedSync2AIE() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return false;
            }
            // Unlike isNeedDesen, only an explicit "true" counts, and a missing key means false.
            String needSync2Aie = mParams.get("__vcode_needSync2aie");
            return "true".equals(needSync2Aie);
        }
    }

    public void setModuleId(String moduleId) {
        this.mModuleId = moduleId;
    }

    public void setNeedDesen(boolean need) {
        synchronized (this) {
            // The flag is written only into an existing non-empty map. On an event without params
            // this does nothing, and isNeedDesen keeps returning false.
            if (mParams != null) {
                if (mParams.size() != 0) {
                    mParams.put("__vcode_needDesen", need ? "true" : "false");
                }
            }
        }
    }

    public void setNeedSync2AIE(boolean need) {
        synchronized (this) {
            if (mParams != null) {
                if (mParams.size() != 0) {
                    // Same rule as setNeedDesen: with no params the flag is dropped, and
                    // isNeedSync2AIE stays false.
                    mParams.put("__vcode_needSync2aie", need ? "true" : "false");
                }
            }
        }
    }

    /**
     * Stores the given map itself, without the copy the constructor makes, and accepts null or
     * empty.
     */
    public void setParams(Map<String, String> params) {
        synchronized (this) {
            this.mParams = params;
        }
    }

    public void setRid(String rid) {
        this.mRid = rid;
    }

    @Override
    public String toString() {
        // Params, module id and rid are left out of the string.
        return StringUtil.concat("mEventId:", mEventId,
                " mStartTime:", mStartTime, " mDuration:", mDuration);
    }
}
