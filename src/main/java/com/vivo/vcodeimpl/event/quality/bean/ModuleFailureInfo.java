/*
 * Per-outcome counters for module requests, stored in a fastjson bean whose fields serialize under
 * the short keys in their annotations. Callers pick a counter by an integer index through
 * onIncrease, which adds the given amount to exactly one field. The getters and setters give
 * fastjson its properties for writing and reading the counters, and setting one replaces its value
 * outright.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class ModuleFailureInfo implements IIncrementation {

    /**
     * Each key below is the name written to and read from JSON, so renaming a key breaks reading
     * data saved under the old one.
     */
    @JSONField(name = "s")
    private long mSuccess;

    @JSONField(name = "s5")
    private long mSrv500;

    @JSONField(name = "sr")
    private long mSrv501;

    @JSONField(name = "s4")
    private long mSrv400;

    @JSONField(name = "sd")
    private long mServerDataError;

    @JSONField(name = "dp")
    private long mDataParse;

    @JSONField(name = "cf")
    private long mConnectFail;

    @JSONField(name = "u")
    private long mOthers;

    public long getConnectFail() {
        return mConnectFail;
    }

    public long getDataParse() {
        return mDataParse;
    }

    public long getOthers() {
        return mOthers;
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
     * Adds the amount passed as bytes to the counter chosen by index: 0 is s, 1 is s5, 2 is s4, 3
     * is sd, 4 is dp, 5 is cf, 6 is u and 7 is sr. For example, onIncrease(7, 3) raises mSrv501 by
     * 3 and returns true. Any other index leaves every counter unchanged and returns false. The
     * amount is not range-checked, so a negative value lowers the counter.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int index, long bytes) {
        switch (index) {
            case 0: {
                mSuccess += bytes;
                break;
            }
            case 1: {
                mSrv500 += bytes;
                break;
            }
            case 7: {
                mSrv501 += bytes;
                break;
            }
            case 2: {
                mSrv400 += bytes;
                break;
            }
            case 3: {
                mServerDataError += bytes;
                break;
            }
            case 4: {
                mDataParse += bytes;
                break;
            }
            case 5: {
                mConnectFail += bytes;
                break;
            }
            case 6: {
                mOthers += bytes;
                break;
            }
            default:
                return false;
        }

        return true;
    }

    public void setConnectFail(long connectFail) {
        mConnectFail = connectFail;
    }

    public void setDataParse(long dataParse) {
        mDataParse = dataParse;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public void setServerDataError(long serverDataError) {
        mServerDataError = serverDataError;
    }

    public void setSrv400(long srv400) {
        mSrv400 = srv400;
    }

    public void setSrv500(long srv500) {
        mSrv500 = srv500;
    }

    public void setSrv501(long srv501) {
        mSrv501 = srv501;
    }

    public void setSuccess(long success) {
        mSuccess = success;
    }
}
