/*
 * Plain counters of discarded events, one long per reason under a short JSON key, serialized with
 * fastjson. onIncrease maps an integer item type to one counter and adds the given amount. Codes
 * shared with DiscardDetailInfo name the same reasons; here they count totals rather than
 * per-event maps. This class also has counters for file and database failures that the detail
 * class lacks.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * 事件丢弃统计
 */
@Keep
public class DiscardInfo implements IIncrementation {
    /**
     * 达到保存数量阈值而丢弃的事件数
     */
    @JSONField(name = "r")
    private long mReachSaveNumThreshold;
    /**
     * 没有剩余空间而丢弃的事件数
     */
    @JSONField(name = "n")
    private long mNoLeftSpace;

    /**
     * 未获取到数据库
     */
    @JSONField(name = "dtn")
    private long mGetDbError;
    /**
     * 事件长度超过限制
     */
    @JSONField(name = "e")
    private long mEventSizeOverLimit;
    /**
     * 写数据库，抛异常
     */
    @JSONField(name = "de")
    private long mDbError;
    /**
     * 达到存储数量阈值而丢弃的事件数
     */
    @JSONField(name = "rs")
    private long mReachStNumThreshold;
    /**
     * 文件无法读写
     */
    @JSONField(name = "fnp")
    private long mFileNoPermission;
    /**
     * 文件重试最大次数
     */
    @JSONField(name = "frm")
    private long mFileRetryMax;
    /**
     * 相同eventId上报间隔过短
     */
    @JSONField(name = "toof")
    private long mTooFrequently;
    /**
     * 事件已关闭
     */
    @JSONField(name = "eic")
    private long mEventIsClose;
    /*事件配置为空*/
    @JSONField(name = "ecn")
    private long mEventConfigIsNull;
    /*文件无法找到*/
    @JSONField(name = "fne")
    private long mFileNotExist;
    /*文件无法读*/
    @JSONField(name = "fnr")
    private long mFileCannotRead;
    /*文件IO异常*/
    @JSONField(name = "fioe")
    private long mFileIOExcetion;
    /*删除无效文件*/
    @JSONField(name = "fdiv")
    private long mFileDeleteInvalid;
    /*pattern查询数据库失败*/
    @JSONField(name = "pdn")
    private long mPatternDBError;
    /*删除数据库记录时失败*/
    @JSONField(name = "ddn")
    private long mDelDbError;
    /**
     * 其他情况
     */
    @JSONField(name = "u")
    private long mOthers;

    /**
     * Public no-argument constructor that fastjson can use to instantiate the bean during
     * deserialization; all counters start at 0.
     */
    public DiscardInfo() {
    }

    public long getDbError() {
        return mDbError;
    }

    public long getDelDbError() {
        return mDelDbError;
    }

    public long getEventConfigIsNull() {
        return mEventConfigIsNull;
    }

    public long getEventIsClose() {
        return mEventIsClose;
    }

    public long getEventSizeOverLimit() {
        return mEventSizeOverLimit;
    }

    public long getFileCannotRead() {
        return mFileCannotRead;
    }

    public long getFileDeleteInvalid() {
        return mFileDeleteInvalid;
    }

    public long getFileIOExcetion() {
        return mFileIOExcetion;
    }

    public long getFileNoPermission() {
        return mFileNoPermission;
    }

    public long getFileNotExist() {
        return mFileNotExist;
    }

    public long getFileRetryMax() {
        return mFileRetryMax;
    }

    public long getGetDbError() {
        return mGetDbError;
    }

    public long getNoLeftSpace() {
        return mNoLeftSpace;
    }

    public long getOthers() {
        return mOthers;
    }

    public long getPatternDBError() {
        return mPatternDBError;
    }

    public long getReachSaveNumThreshold() {
        return mReachSaveNumThreshold;
    }

    public long getReachStNumThreshold() {
        return mReachStNumThreshold;
    }

    public long getTooFrequently() {
        return mTooFrequently;
    }

    @JSONField(serialize = false, deserialize = false)
    @Override
    public boolean onIncrease(int qualityItemType, long value) {
        // Case order does not matter. Accepted codes are 0 to 7, 11, 12, 15, 16, 51 to 55 and 100.
        // For example onIncrease(53, 2) adds 2 to the file IO counter (fioe) and returns true,
        // while onIncrease(8, 1) returns false and changes nothing.
        switch (qualityItemType) {
            case 0:
                mReachSaveNumThreshold += value;
                return true;

            case 1:
                mNoLeftSpace += value;
                return true;

            // 15 counts failures to obtain the database; 16, below, counts failures while deleting
            // records. Keep the two codes distinct when adding reasons.
            case 15:
                mGetDbError += value;
                return true;

            case 3:
                mDbError += value;
                return true;
            // Reaching the storage threshold has its own code (4), separate from the save
            // threshold under code 0.
            case 4:
                mReachStNumThreshold += value;
                return true;
            case 2:
                mEventSizeOverLimit += value;
                return true;
            case 5:
                mFileNoPermission += value;
                return true;
            case 6:
                mFileRetryMax += value;
                return true;
            case 7:
                mTooFrequently += value;
                return true;
            case 12:
                mEventIsClose += value;
                return true;
            case 11:
                mEventConfigIsNull += value;
                return true;
            // Codes 51 to 55 cover file-missing, file-unreadable, file IO, invalid-file deletion
            // and pattern-query database failures, in that order.
            case 51:
                mFileNotExist += value;
                return true;
            case 52:
                mFileCannotRead += value;
                return true;
            case 53:
                mFileIOExcetion += value;
                return true;
            case 54:
                mFileDeleteInvalid += value;
                return true;
            case 55:
                mPatternDBError += value;
                return true;
            case 16:
                mDelDbError += value;
                return true;
            case 100:
                mOthers += value;
                return true;
            default:
                return false;
        }
    }

    /**
     * Setters let stored counts be restored; later onIncrease calls add to the restored values
     * rather than starting from zero.
     */
    public void setDbError(long dbError) {
        this.mDbError = dbError;
    }

    public void setDelDbError(long delDbError) {
        this.mDelDbError = delDbError;
    }

    public void setEventConfigIsNull(long eventConfigIsNull) {
        this.mEventConfigIsNull = eventConfigIsNull;
    }

    public void setEventIsClose(long eventIsClose) {
        this.mEventIsClose = eventIsClose;
    }

    public void setEventSizeOverLimit(long eventSizeOverLimit) {
        this.mEventSizeOverLimit = eventSizeOverLimit;
    }

    public void setFileCannotRead(long fileCannotRead) {
        this.mFileCannotRead = fileCannotRead;
    }

    public void setFileDeleteInvalid(long fileDeleteInvalid) {
        this.mFileDeleteInvalid = fileDeleteInvalid;
    }

    public void setFileIOExcetion(long fileIOExcetion) {
        this.mFileIOExcetion = fileIOExcetion;
    }

    public void setFileNoPermission(long fileNoPermission) {
        this.mFileNoPermission = fileNoPermission;
    }

    public void setFileNotExist(long fileNotExist) {
        this.mFileNotExist = fileNotExist;
    }

    public void setFileRetryMax(long fileRetryMax) {
        this.mFileRetryMax = fileRetryMax;
    }

    public void setGetDbError(long getDbError) {
        this.mGetDbError = getDbError;
    }

    public void setNoLeftSpace(long noLeftSpace) {
        this.mNoLeftSpace = noLeftSpace;
    }

    public void setOthers(long others) {
        this.mOthers = others;
    }

    public void setPatternDBError(long patternDBError) {
        this.mPatternDBError = patternDBError;
    }

    public void setReachSaveNumThreshold(long reachSaveNumThreshold) {
        this.mReachSaveNumThreshold = reachSaveNumThreshold;
    }

    /**
     * Restores the storage-threshold count, the same counter onIncrease raises under code 4.
     */
    public void setReachStNumThreshold(long reachStNumThreshold) {
        this.mReachStNumThreshold = reachStNumThreshold;
    }

    public void setTooFrequently(long tooFrequently) {
        this.mTooFrequently = tooFrequently;
    }
}
