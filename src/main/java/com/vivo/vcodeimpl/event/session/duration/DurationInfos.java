/*
 * Wraps the interval list persisted under the key durs. getInfoList returns the live list itself,
 * and callers change it directly.
 */
package com.vivo.vcodeimpl.event.session.duration;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class DurationInfos {


    @JSONField(name = "durs")
    private final ArrayList<DurationInfo> mInfoList = new ArrayList<>();

    public synchronized ArrayList<DurationInfo> getInfoList() {
        return mInfoList;
    }
}
