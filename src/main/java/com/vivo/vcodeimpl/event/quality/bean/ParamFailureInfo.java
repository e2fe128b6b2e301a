/*
 * Two parameter-failure counters, ex and tee, stored as a fastjson bean. onIncrease chooses one of
 * them by index.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class ParamFailureInfo implements IIncrementation {

    @JSONField(name = "ex")
    private long mExtra;

    @JSONField(name = "tee")
    private long mTypeErrorExtra;

    public long getExtra() {
        return mExtra;
    }

    public long getTypeErrorExtra() {
        return mTypeErrorExtra;
    }

    /**
     * Index 0 adds the amount to mExtra and index 1 adds it to mTypeErrorExtra, returning true.
     * Any other index changes nothing and returns false.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int index, long bytes) {
        switch (index) {
            case 0: {
                mExtra += bytes;
                break;
            }
            case 1: {
                mTypeErrorExtra += bytes;
                break;
            }
            default:
                return false;
        }

        return true;
    }

    public void setExtra(long extra) {
        mExtra = extra;
    }

    public void setTypeErrorExtra(long typeErrorExtra) {
        mTypeErrorExtra = typeErrorExtra;
    }
}
