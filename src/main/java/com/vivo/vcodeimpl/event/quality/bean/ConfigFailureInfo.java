/*
 * Fastjson-serialized tally of configuration-request outcomes. It has eight long counters under
 * short JSON keys and a map from request reason to the time that reason was last recorded.
 * onIncrease turns an integer item type from 0 to 7 into one counter and adds the given amount.
 * recordReason stamps reasons. Both are marked not to serialize. @Keep preserves the members,
 * which the serializer reaches by reflection.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

import java.util.Map;

@Keep
public class ConfigFailureInfo implements IIncrementation {
    /**
     * 请求配置成功数
     */
    @JSONField(name = "s")
    private long mSuccess;
    /**
     * 服务500错误数
     */
    @JSONField(name = "s5")
    private long mSrv500;
    /**
     * 服务400错误数
     */
    @JSONField(name = "s4")
    private long mSrv400;
    /**
     * 服务返回数据有误数
     */
    @JSONField(name = "sd")
    private long mServerDataError;
    /**
     * 数据解析失败数
     */
    @JSONField(name = "dp")
    private long mDataParse;
    /**
     * 连接服务器失败数
     */
    @JSONField(name = "cf")
    private long mConnectFail;
    /**
     * 其他原因
     */
    @JSONField(name = "u")
    private long mOthers;

    /**
     * 服务返回其他错误
     */
    @JSONField(name = "sr")
    private long mSrv501;

    /**
     * 请求配置的原因及其时间
     */
    @JSONField(name = "rcr")
    private Map<String,Long> requstConfReason;

    public long getConnectFail() {
        return mConnectFail;
    }

    public long getDataParse() {
        return mDataParse;
    }

    public long getOthers() {
        return mOthers;
    }

    /**
     * Returns the live map, not a copy, so changes by the caller show up in the serialized output.
     */
    public Map<String, Long> getRequstConfReason() {
        return requstConfReason;
    }

    public long getServerDataError() {
        return mServerDataError;
    }

    public long getSrv400() {
        return mSrv400;
    }

    public long getSrv500() {
        return mSrv500;
    }

    public long getSrv501() {
        return mSrv501;
    }

    public long getSuccess() {
        return mSuccess;
    }

    /**
     * Type codes follow field order: 0 success, 1 server 500, 2 server 400, 3 bad server data, 4
     * parse failure, 5 connect failure, 6 others, 7 other server error (key sr).
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int qualityItemType, long value) {
        // For example onIncrease(4, 3) adds 3 to mDataParse and returns true. Any type outside 0
        // to 7 returns false and changes no counter, so callers can tell the type was not handled
        // here.
        switch (qualityItemType) {
            case 0:
                mSuccess += value;
                return true;

            case 1:
                mSrv500 += value;
                return true;

            case 2:
                mSrv400 += value;
                return true;

            case 3:
                mServerDataError += value;
                return true;

            case 4:
                mDataParse += value;
                return true;

            case 5:
                mConnectFail += value;
                return true;

            case 6:
                mOthers += value;
                return true;

            case 7:
                mSrv501 += value;
                return true;

            default:
                return false;
        }
    }

    /**
     * Creates the ArrayMap on first use. Recording the same reason again overwrites its timestamp,
     * so the map keeps only the latest time for each distinct reason.
     */
    @JSONField(serialize = false, deserialize = false)
    public void recordReason(String reason) {
        if (requstConfReason == null) {
            requstConfReason = new ArrayMap<>();
        }
        requstConfReason.put(reason, System.currentTimeMillis());
    }

    /**
     * Setters let deserialization restore stored counts; onIncrease then adds on top of whatever
     * value was restored.
     */
    public void setConnectFail(long connectFail) {
        this.mConnectFail = connectFail;
    }

    public void setDataParse(long dataParse) {
        this.mDataParse = dataParse;
    }

    public void setOthers(long others) {
        this.mOthers = others;
    }

    /**
     * Replaces the map wholesale; later recordReason calls write into the supplied map because a
     * new one is created only when the field is null.
     */
    public void setRequstConfReason(Map<String, Long> requstConfReason) {
        this.requstConfReason = requstConfReason;
    }

    public void setServerDataError(long serverDataError) {
        this.mServerDataError = serverDataError;
    }

    public void setSrv400(long srv400) {
        this.mSrv400 = srv400;
    }

    public void setSrv500(long srv500) {
        this.mSrv500 = srv500;
    }

    public void setSrv501(long srv501) {
        this.mSrv501 = srv501;
    }

    public void setSuccess(long success) {
        this.mSuccess = success;
    }
}
