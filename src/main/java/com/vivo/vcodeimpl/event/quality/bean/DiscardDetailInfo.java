/*
 * Per-event breakdown of discard reasons and event totals. Each reason is a map from event id to
 * occurrence count, created only when first needed, so unused reasons stay null and are left out
 * of the JSON. onIncrease picks the map for an item type and calcEventCount adds one for every id
 * in the event array. mTime records when the instance was built. sizeOver estimates the byte size
 * of the maps and reports whether any checked total passes 524288 bytes (512 × 1024).
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementationDetail;

import java.util.Map;

@Keep
public class DiscardDetailInfo implements IIncrementationDetail {
    /**
     * 达到保存数量阈值而丢弃的事件
     * map meta: <event,num>
     */
    @JSONField(name = "r")
    private Map<String, Long> mReachSaveNumThreshold;
    /**
     * 没有剩余空间而丢弃的事件
     */
    @JSONField(name = "n")
    private Map<String, Long> mNoLeftSpace;
    /**
     * 事件长度超过限制
     */
    @JSONField(name = "e")
    private Map<String, Long> mEventSizeOverLimit;
    /**
     * 写数据库，抛异常
     */
    @JSONField(name = "de")
    private Map<String, Long> mDbError;
    /**
     * 达到存储数量阈值而丢弃的事件
     * map meta: <event,num>
     */
    @JSONField(name = "rs")
    private Map<String, Long> mReachStNumThreshold;
    /**
     * 文件无法读写
     */
    @JSONField(name = "fnp")
    private Map<String, Long> mFileNoPermission;
    /**
     * 文件重试最大次数
     */
    @JSONField(name = "frm")
    private Map<String, Long> mFileRetryMax;
    /**
     * 相同eventId上报间隔过短
     */
    @JSONField(name = "toof")
    private Map<String, Long> mTooFrequently;
    /**
     * 事件已关闭
     */
    @JSONField(name = "eic")
    private Map<String, Long> mEventIsClose;

    /**
     * 事件配置为空
     */
    @JSONField(name = "ecn")
    private Map<String, Long> mEventConfigIsNull;

    /*获取数据库时候，抛出异常*/
    @JSONField(name = "dtn")
    private Map<String, Long> mGetDbError;
    /**
     * Counted under item type 19 and serialized as lsp.
     */
    @JSONField(name = "lsp")
    private Map<String, Long> mParams;

    /**
     * 其他原因
     */
    @JSONField(name = "u")
    private Map<String, Long> mOthers;

    /**
     * 上传成功的条数
     */
    @JSONField(name = "uss")
    private Map<String, Long> mUploadSuccessSum;

    /**
     * 事件触发的总条数
     */
    @JSONField(name = "ts")
    private Map<String, Long> mEventTriggerSum;

    /**
     * 参数类型不匹配的条数
     */
    @JSONField(name = "tep")
    private Map<String, Long> mTypeErrorParams;

    /**
     * Creation time in epoch milliseconds; setTime lets a stored instance keep its original time
     * instead of the time it was deserialized.
     */
    @JSONField(name = "t")
    private long mTime;

    /**
     * Stamps the time from the system clock, so every new instance starts a fresh period.
     */
    public DiscardDetailInfo() {
        mTime = System.currentTimeMillis();
    }

    public Map<String, Long> getDbError() {
        return mDbError;
    }

    public Map<String, Long> getEventConfigIsNull() {
        return mEventConfigIsNull;
    }

    public Map<String, Long> getEventIsClose() {
        return mEventIsClose;
    }

    public Map<String, Long> getEventSizeOverLimit() {
        return mEventSizeOverLimit;
    }

    public Map<String, Long> getEventTriggerSum() {
        return mEventTriggerSum;
    }

    public Map<String, Long> getFileNoPermission() {
        return mFileNoPermission;
    }

    public Map<String, Long> getFileRetryMax() {
        return mFileRetryMax;
    }

    public Map<String, Long> getGetDbError() {
        return mGetDbError;
    }

    public Map<String, Long> getNoLeftSpace() {
        return mNoLeftSpace;
    }

    public Map<String, Long> getOthers() {
        return mOthers;
    }

    public Map<String, Long> getParams() {
        return mParams;
    }

    public Map<String, Long> getReachSaveNumThreshold() {
        return mReachSaveNumThreshold;
    }

    public Map<String, Long> getReachStNumThreshold() {
        return mReachStNumThreshold;
    }

    public long getTime() {
        return mTime;
    }

    public Map<String, Long> getTooFrequently() {
        return mTooFrequently;
    }

    public Map<String, Long> getTypeErrorParams() {
        return mTypeErrorParams;
    }

    public Map<String, Long> getUploadSuccessSum() {
        return mUploadSuccessSum;
    }

    /**
     * Shared codes (0, 1, 2, 3, 5, 6, 7, 11, 12, 15, 100) map to the same-named fields as in
     * DiscardInfo. This class adds 19 (lsp), 20 (type errors), 101 (trigger totals) and 102
     * (upload successes). An unlisted code returns false and creates no map.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int qualityItemType, String[] event) {
        switch (qualityItemType) {
            case 0:
                // The map is created even when the event array is null or empty, so such a call
                // still returns true and leaves an empty map that serializes as an empty object.
                if (mReachSaveNumThreshold == null) {
                    mReachSaveNumThreshold = new ArrayMap<>();
                }
                calcEventCount(mReachSaveNumThreshold, event);
                return true;
            case 1:
                if (mNoLeftSpace == null) {
                    mNoLeftSpace = new ArrayMap<>();
                }
                calcEventCount(mNoLeftSpace, event);
                return true;
            case 15:
                if (mGetDbError == null) {
                    mGetDbError = new ArrayMap<>();
                }
                calcEventCount(mGetDbError, event);
                return true;
            case 3:
                if (mDbError == null) {
                    mDbError = new ArrayMap<>();
                }
                calcEventCount(mDbError, event);
                return true;
            case 101:
                if (mEventTriggerSum == null) {
                    mEventTriggerSum = new ArrayMap<>();
                }
                calcEventCount(mEventTriggerSum, event);
                return true;
            case 102:
                if (mUploadSuccessSum == null) {
                    mUploadSuccessSum = new ArrayMap<>();
                }
                calcEventCount(mUploadSuccessSum, event);
                return true;
            case 20:
                if (mTypeErrorParams == null) {
                    mTypeErrorParams = new ArrayMap<>();
                }
                calcEventCount(mTypeErrorParams, event);
                return true;
            case 2:
                if (mEventSizeOverLimit == null) {
                    mEventSizeOverLimit = new ArrayMap<>();
                }
                calcEventCount(mEventSizeOverLimit, event);
                return true;
            case 5:
                if (mFileNoPermission == null) {
                    mFileNoPermission = new ArrayMap<>();
                }
                calcEventCount(mFileNoPermission, event);
                return true;
            case 6:
                if (mFileRetryMax == null) {
                    mFileRetryMax = new ArrayMap<>();
                }
                calcEventCount(mFileRetryMax, event);
                return true;
            case 7:
                if (mTooFrequently == null) {
                    mTooFrequently = new ArrayMap<>();
                }
                calcEventCount(mTooFrequently, event);
                return true;
            case 12:
                if (mEventIsClose == null) {
                    mEventIsClose = new ArrayMap<>();
                }
                calcEventCount(mEventIsClose, event);
                return true;

            case 11:
                if (mEventConfigIsNull == null) {
                    mEventConfigIsNull = new ArrayMap<>();
                }
                calcEventCount(mEventConfigIsNull, event);
                return true;
            case 19:
                if (mParams == null) {
                    mParams = new ArrayMap<>();
                }
                calcEventCount(mParams, event);
                return true;
            case 100:
                if (mOthers == null) {
                    mOthers = new ArrayMap<>();
                }
                calcEventCount(mOthers, event);
                return true;
            default:
                return false;
        }

    }

    /**
     * Each array element counts once, so repeats add up; for example {"a","b","a"} on an empty map
     * gives a=2, b=1. A null or empty array changes nothing.
     */
    private void calcEventCount(Map<String, Long> discardReason, String[] event) {
        //按事件统计次数
        if (event != null && event.length > 0) {
            for (String e : event) {
                Long num = discardReason.get(e);
                if (num == null) {
                    num = 0L;
                }
                // Pre-increment stores the new boxed count; a missing key starts from 0 and
                // becomes 1.
                discardReason.put(e, ++num);

            }
        }
    }

    /**
     * Setters replace a map directly. onIncrease counts into a supplied map and creates one only
     * when the field is null.
     */
    public void setDbError(Map<String, Long> dbError) {
        this.mDbError = dbError;
    }

    public void setEventConfigIsNull(Map<String, Long> eventConfigIsNull) {
        this.mEventConfigIsNull = eventConfigIsNull;
    }

    public void setEventIsClose(Map<String, Long> eventIsClose) {
        this.mEventIsClose = eventIsClose;
    }

    public void setEventSizeOverLimit(Map<String, Long> eventSizeOverLimit) {
        this.mEventSizeOverLimit = eventSizeOverLimit;
    }

    public void setEventTriggerSum(Map<String, Long> eventTriggerSum) {
        this.mEventTriggerSum = eventTriggerSum;
    }

    public void setFileNoPermission(Map<String, Long> fileNoPermission) {
        this.mFileNoPermission = fileNoPermission;
    }

    public void setFileRetryMax(Map<String, Long> fileRetryMax) {
        this.mFileRetryMax = fileRetryMax;
    }

    public void setGetDbError(Map<String, Long> getDbError) {
        this.mGetDbError = getDbError;
    }

    public void setNoLeftSpace(Map<String, Long> noLeftSpace) {
        this.mNoLeftSpace = noLeftSpace;
    }

    public void setOthers(Map<String, Long> others) {
        this.mOthers = others;
    }

    public void setParams(Map<String, Long> params) {
        this.mParams = params;
    }

    public void setReachSaveNumThreshold(Map<String, Long> reachSaveNumThreshold) {
        this.mReachSaveNumThreshold = reachSaveNumThreshold;
    }

    public void setReachStNumThreshold(Map<String, Long> reachStNumThreshold) {
        this.mReachStNumThreshold = reachStNumThreshold;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public void setTooFrequently(Map<String, Long> tooFrequently) {
        this.mTooFrequently = tooFrequently;
    }

    public void setTypeErrorParams(Map<String, Long> typeErrorParams) {
        this.mTypeErrorParams = typeErrorParams;
    }

    public void setUploadSuccessSum(Map<String, Long> uploadSuccessSum) {
        this.mUploadSuccessSum = uploadSuccessSum;
    }

    /**
     * 该quality信息是否超过大小限制
     *
     * @return true 超过限制
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean sizeOver() {
        // Trigger and upload totals are each checked alone and never added to the other maps.
        if (getMapLength(mEventTriggerSum) > 524288L) {
            return true;
        }
        if (getMapLength(mUploadSuccessSum) > 524288L) {
            return true;
        }
        // From here the checks add discard maps in a fixed order, each against the same
        // 524288-byte limit. For example, 300000 bytes in the size-over map plus 250000 in the
        // DB-error map passes no single check but sums to 550000, so the check two lines below
        // returns true. The reach-save, no-space, get-DB, reach-store and others maps are in no
        // sum.
        if (getMapLength(mEventSizeOverLimit) > 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError)) > 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError) + getMapLength(mFileRetryMax)) > 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError) + getMapLength(mFileRetryMax) + getMapLength(mFileNoPermission)) > 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError) + getMapLength(mFileRetryMax) + getMapLength(mFileNoPermission)+getMapLength(mTooFrequently))> 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError) + getMapLength(mFileRetryMax) + getMapLength(mFileNoPermission)+getMapLength(mTooFrequently)+getMapLength(mEventConfigIsNull))> 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError) + getMapLength(mFileRetryMax) + getMapLength(mFileNoPermission)+getMapLength(mTooFrequently)+getMapLength(mEventConfigIsNull)+getMapLength(mEventIsClose))> 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError) + getMapLength(mFileRetryMax) + getMapLength(mFileNoPermission)+getMapLength(mTooFrequently)+getMapLength(mEventConfigIsNull)+getMapLength(mEventIsClose)+getMapLength(mTypeErrorParams))> 524288L) {
            return true;
        }
        if ((getMapLength(mEventSizeOverLimit) + getMapLength(mDbError) + getMapLength(mFileRetryMax) + getMapLength(mFileNoPermission)+getMapLength(mTooFrequently)+getMapLength(mEventConfigIsNull)+getMapLength(mEventIsClose)+getMapLength(mTypeErrorParams)+ getMapLength(mParams))> 524288L) {
            return true;
        }
        return false;
    }

    //返回字节数
    private long getMapLength(Map<String, Long> map) {
        // Estimates raw bytes, not JSON text length: each entry adds its key's bytes in the
        // platform default charset plus 8 for the long value. An empty key adds only 8, so
        // {"ev1"→5} counts 3 + 8 = 11. A null or empty map gives 0.
        long length = 0;
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    length += key.getBytes().length;
                }
                length += 8;
            }
        }
        return length;
    }
}
