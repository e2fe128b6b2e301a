/*
 * Holds one serialized counter, total encryption failures under key fe, which onIncrease raises
 * only for item type 0.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class CryptFailureInfo implements IIncrementation {
    /**
     * 加密失败总数
     */
    @JSONField(name = "fe")
    private long mFailEnc;

    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int qualityItemType, long value) {
        // Every other type returns false and leaves the count unchanged.
        switch (qualityItemType) {
            case 0:
                mFailEnc += value;
                return true;
            default:
                return false;
        }
    }

    public long getFailEnc() {
        return mFailEnc;
    }

    public void setFailEnc(long failEnc) {
        this.mFailEnc = failEnc;
    }
}
