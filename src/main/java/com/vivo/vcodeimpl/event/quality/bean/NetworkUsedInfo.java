/*
 * Byte counters for network use, split by purpose, with a running total, stored as a fastjson bean
 * under short keys. onIncrease adds one amount both to the total and to the category chosen by
 * index, so the total stays the sum of the categories as long as only onIncrease changes them. The
 * setters assign each field on its own, and setTotal can break that sum.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class NetworkUsedInfo implements IIncrementation {

    @JSONField(name = "t")
    private long mTotal;

    @JSONField(name = "u")
    private long mUpload;

    @JSONField(name = "c")
    private long mConfig;

    @JSONField(name = "h")
    private long mHotfix;

    @JSONField(name = "f")
    private long mFile;

    @JSONField(name = "m")
    private long mModule;

    @JSONField(name = "o")
    private long mOthers;

    public long getConfig() {
        return mConfig;
    }

    public long getFile() {
        return mFile;
    }

    public long getHotfix() {
        return mHotfix;
    }

    public long getModule() {
        return mModule;
    }

    public long getOthers() {
        return mOthers;
    }

    public long getTotal() {
        return mTotal;
    }

    public long getUpload() {
        return mUpload;
    }

    /**
     * Index 0 is upload, 1 config, 2 hotfix, 3 others, 4 file and 5 module. For example,
     * onIncrease(4, 100) adds 100 to both t and f and returns true.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int index, long bytes) {
        // The total is raised before the switch, so the default branch has to take the amount back
        // off.
        mTotal += bytes;
        switch (index) {
            case 0: {
                mUpload += bytes;
                break;
            }
            case 1: {
                mConfig += bytes;
                break;
            }
            case 2: {
                mHotfix += bytes;
                break;
            }
            case 4: {
                mFile += bytes;
                break;
            }
            case 5: {
                mModule += bytes;
                break;
            }
            case 3: {
                mOthers += bytes;
                break;
            }
            // For example, onIncrease(9, 100) adds 100 and then subtracts it, so t ends unchanged
            // and the method returns false.
            default:
                // unknown type: undo the total increase
                mTotal -= bytes;
                return false;
        }

        return true;
    }

    public void setConfig(long config) {
        mConfig = config;
    }

    public void setFile(long file) {
        mFile = file;
    }

    public void setHotfix(long hotfix) {
        mHotfix = hotfix;
    }

    public void setModule(long module) {
        mModule = module;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public void setTotal(long total) {
        mTotal = total;
    }

    public void setUpload(long upload) {
        mUpload = upload;
    }
}
