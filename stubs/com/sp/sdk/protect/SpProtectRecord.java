/*
 * Stand-in for the process-protection SDK's record (com.sp.sdk), which cannot be had: the process
 * and the service of an app to keep alive, with the levels the app asks for.
 */
package com.sp.sdk.protect;

public final class SpProtectRecord {
    private final String mPackageName;
    private final String mProcessName;
    private final int mUid;
    private final int mPid;
    private final int mProtectLevel;
    private final int mAdj;
    private final int mState;
    private final int mFlags;
    private final int mReason;
    private final String mServiceName;
    private final String mExtra1;
    private final String mExtra2;

    public SpProtectRecord(String packageName, String processName, int uid, int pid, int protectLevel, int adj,
                           int state, int flags, int reason, String serviceName, String extra1, String extra2) {
        mPackageName = packageName;
        mProcessName = processName;
        mUid = uid;
        mPid = pid;
        mProtectLevel = protectLevel;
        mAdj = adj;
        mState = state;
        mFlags = flags;
        mReason = reason;
        mServiceName = serviceName;
        mExtra1 = extra1;
        mExtra2 = extra2;
    }

    @Override
    public String toString() {
        return "SpProtectRecord{pkg=" + mPackageName + ", process=" + mProcessName + ", uid=" + mUid + ", pid=" + mPid
                + ", level=" + mProtectLevel + ", adj=" + mAdj + ", state=" + mState + ", flags=" + mFlags
                + ", reason=" + mReason + ", service=" + mServiceName + ", extra=" + mExtra1 + "/" + mExtra2 + "}";
    }
}
