/*
 * Stand-in for the process-protection SDK's protect list (com.sp.sdk), which cannot be had: it
 * holds the records that are protected until they are removed.
 */
package com.sp.sdk.protect;

import java.util.ArrayList;
import java.util.List;

public final class SpProtectManager {
    private final List<SpProtectRecord> mRecords = new ArrayList<>();
    private boolean mReady;

    public void setReady(boolean ready) {
        mReady = ready;
    }

    public synchronized boolean addProtectList(List<SpProtectRecord> records) {
        if (!mReady || records == null) {
            return false;
        }
        for (SpProtectRecord record : records) {
            if (!mRecords.contains(record)) {
                mRecords.add(record);
            }
        }
        return true;
    }

    public synchronized boolean removeProtectList(List<SpProtectRecord> records) {
        if (!mReady || records == null) {
            return false;
        }
        return mRecords.removeAll(records);
    }

    public synchronized List<SpProtectRecord> getProtectList() {
        return new ArrayList<>(mRecords);
    }
}
