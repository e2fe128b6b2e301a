/*
 * Counters for reasons an upload failed, stored as a fastjson bean under short keys. onIncrease
 * adds an amount to the one counter that an integer index selects. The getters and setters serve
 * JSON mapping and direct assignment.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class UploadFailureInfo implements IIncrementation {

    /**
     * Each short key below is the persisted name. Changing a key means JSON written earlier no
     * longer fills the field.
     */
    @JSONField(name = "n")
    private long mNotUploaded;

    @JSONField(name = "ne")
    private long mNetErr;

    @JSONField(name = "nnm")
    private long mNetNotMatch;

    @JSONField(name = "af")
    private long mAuthenticationFail;

    @JSONField(name = "rl")
    private long mRateLimit;

    @JSONField(name = "u")
    private long mOthers;

    @JSONField(name = "cm")
    private long mCompress;

    @JSONField(name = "ct")
    private long mCrypto;

    @JSONField(name = "pi")
    private long mParamsIllegal;

    public long getAuthenticationFail() {
        return mAuthenticationFail;
    }

    public long getCompress() {
        return mCompress;
    }

    public long getCrypto() {
        return mCrypto;
    }

    public long getNetErr() {
        return mNetErr;
    }

    public long getNetNotMatch() {
        return mNetNotMatch;
    }

    public long getNotUploaded() {
        return mNotUploaded;
    }

    public long getOthers() {
        return mOthers;
    }

    public long getParamsIllegal() {
        return mParamsIllegal;
    }

    public long getRateLimit() {
        return mRateLimit;
    }

    /**
     * Indexes 0 through 8 map in order to n, ne, nnm, af, rl, u, cm, ct and pi. For example,
     * onIncrease(8, 1) adds 1 to mParamsIllegal and returns true. An index outside 0 to 8 changes
     * nothing and returns false.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int index, long bytes) {
        // The cases run in index order here, unlike in ModuleFailureInfo, where index 7 sits
        // between 1 and 2. A new reason therefore takes index 9 at the end.
        switch (index) {
            case 0: {
                mNotUploaded += bytes;
                break;
            }
            case 1: {
                mNetErr += bytes;
                break;
            }
            case 2: {
                mNetNotMatch += bytes;
                break;
            }
            case 3: {
                mAuthenticationFail += bytes;
                break;
            }
            case 4: {
                mRateLimit += bytes;
                break;
            }
            case 5: {
                mOthers += bytes;
                break;
            }
            case 6: {
                mCompress += bytes;
                break;
            }
            case 7: {
                mCrypto += bytes;
                break;
            }
            case 8: {
                mParamsIllegal += bytes;
                break;
            }
            default:
                return false;
        }

        return true;
    }

    /**
     * Like the other setters, this overwrites the counter, so an accumulated value has to be added
     * through onIncrease.
     */
    public void setAuthenticationFail(long authenticationFail) {
        mAuthenticationFail = authenticationFail;
    }

    public void setCompress(long compress) {
        mCompress = compress;
    }

    public void setCrypto(long crypto) {
        mCrypto = crypto;
    }

    public void setNetErr(long netErr) {
        mNetErr = netErr;
    }

    public void setNetNotMatch(long netNotMatch) {
        mNetNotMatch = netNotMatch;
    }

    public void setNotUploaded(long notUploaded) {
        mNotUploaded = notUploaded;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public void setParamsIllegal(long paramsIllegal) {
        mParamsIllegal = paramsIllegal;
    }

    public void setRateLimit(long rateLimit) {
        mRateLimit = rateLimit;
    }
}
