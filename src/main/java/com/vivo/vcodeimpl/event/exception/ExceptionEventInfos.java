/*
 * Wraps the list of crash records that fastjson writes and reads under the key "exs". @Keep stops
 * code shrinking from removing the members that this reflection needs.
 */
package com.vivo.vcodeimpl.event.exception;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The crashes kept for reporting, as stored in the cache file.
 */
@Keep
public class ExceptionEventInfos {
    @JSONField(name = "exs")
    private final ArrayList<ExceptionEventInfo> mInfoList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so the caller's changes alter this holder.
     */
    public synchronized ArrayList<ExceptionEventInfo> getInfoList() {
        return mInfoList;
    }
}
