/*
 * Holds one exception record: time, SDK and implementation version codes, system software version,
 * pid, app package and version, crash type, foreground flag, thread, process name, stack trace
 * with its hash, module id and a number. The package-private constructor fills these from the
 * running process and the tracker config, and derives a combined hash. The public no-argument
 * constructor, getters and setters let a JSON library such as fastjson build and read records. The
 * JSONField names give the short keys used in that JSON.
 */
package com.vivo.vcodeimpl.event.exception;

import android.content.Context;
import android.os.Process;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.params.CommonParams;

@Keep
public class ExceptionEventInfo {
    /**
     * Each JSONField name replaces the field name as the JSON key, for example mTime is written
     * under "t" and mStackTrace under "st".
     */
    @JSONField(name = "t")
    private long mTime;
    @JSONField(name = "vs")
    private long mVCodeSDkVerCode;
    @JSONField(name = "vi")
    private long mVCodeImplVerCode;
    @JSONField(name = "sv")
    private String mSoftVersion;
    @JSONField(name = "pid")
    private int mPid;
    @JSONField(name = "pkg")
    private String mPkgName;
    @JSONField(name = "vn")
    private String mVersionName;
    @JSONField(name = "vc")
    private long mVersionCode;
    @JSONField(name = "tp")
    private int mCrashType;
    @JSONField(name = "fg")
    private int mForeground;
    @JSONField(name = "ct")
    private String mThreadName;
    @JSONField(name = "pn")
    private String mProcessName;
    @JSONField(name = "sth")
    private String mStackTraceHash;
    @JSONField(name = "st")
    private String mStackTrace;
    @JSONField(name = "fh")
    private String mFullHash;
    @JSONField(name = "mid")
    private String mModuleId;
    @JSONField(name = "no")
    private int mNumber;

    /**
     * Lets an empty instance be created and then filled through the setters, as deserialization
     * does.
     */
    public ExceptionEventInfo() {
    }

    /**
     * Appends crash type, both version codes, software version, package, app version name and
     * code, foreground flag, process name, stack-trace hash and module id, each followed by "&".
     * The built string is then hashed. Time, pid, thread name, raw stack trace and number are left
     * out, so two records differing only in those give the same input string. A null string field
     * is appended as "null".
     */
    private String computeFullHash() {
        // 24 is only the starting capacity, and the builder grows as needed.
        StringBuilder builder = new StringBuilder(24);
        builder.append(mCrashType).append("&");
        builder.append(mVCodeSDkVerCode).append("&");
        builder.append(mVCodeImplVerCode).append("&");
        builder.append(mSoftVersion).append("&");
        builder.append(mPkgName).append("&");
        builder.append(mVersionName).append("&");
        builder.append(mVersionCode).append("&");
        builder.append(mForeground).append("&");
        builder.append(mProcessName).append("&");
        builder.append(mStackTraceHash).append("&");
        builder.append(mModuleId).append("&");
        return ExceptionInfoUtil.hash(builder.toString());
    }

    public int getCrashType() {
        return mCrashType;
    }

    public int getForeground() {
        return mForeground;
    }

    public String getFullHash() {
        return mFullHash;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getPid() {
        return mPid;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public String getSoftVersion() {
        return mSoftVersion;
    }

    public String getStackTrace() {
        return mStackTrace;
    }

    public String getStackTraceHash() {
        return mStackTraceHash;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public long getTime() {
        return mTime;
    }

    public long getVCodeImplVerCode() {
        return mVCodeImplVerCode;
    }

    public long getVCodeSDkVerCode() {
        return mVCodeSDkVerCode;
    }

    public long getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setCrashType(int mCrashType) {
        this.mCrashType = mCrashType;
    }

    public void setForeground(int mForeground) {
        this.mForeground = mForeground;
    }

    public void setFullHash(String mFullHash) {
        this.mFullHash = mFullHash;
    }

    public void setModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
    }

    public void setNumber(int mNumber) {
        this.mNumber = mNumber;
    }

    public void setPid(int mPid) {
        this.mPid = mPid;
    }

    public void setPkgName(String mPkgName) {
        this.mPkgName = mPkgName;
    }

    public void setProcessName(String mProcessName) {
        this.mProcessName = mProcessName;
    }

    public void setSoftVersion(String mSoftVersion) {
        this.mSoftVersion = mSoftVersion;
    }

    public void setStackTrace(String mStackTrace) {
        this.mStackTrace = mStackTrace;
    }

    public void setStackTraceHash(String mStackTraceHash) {
        this.mStackTraceHash = mStackTraceHash;
    }

    public void setThreadName(String mThreadName) {
        this.mThreadName = mThreadName;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public void setVCodeImplVerCode(long mVCodeImplVerCode) {
        this.mVCodeImplVerCode = mVCodeImplVerCode;
    }

    public void setVCodeSDkVerCode(long mVCodeSDkVerCode) {
        this.mVCodeSDkVerCode = mVCodeSDkVerCode;
    }

    public void setVersionCode(long mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

    /**
     * Reads the context from TrackerConfigImpl and dereferences it, so the tracker config must
     * already hold a context. isFg is stored unchanged as the foreground value.
     */
    ExceptionEventInfo(int crashType, int isFg, String threadName,
                       String stackTraceHash, String stackTrace) {
        Context context = TrackerConfigImpl.getInstance().getContext();

        // Time is taken from the wall clock in milliseconds when the record is built.
        mTime = System.currentTimeMillis();
        mVCodeSDkVerCode = CommonParams.getSdkVersion();
        mVCodeImplVerCode = CommonParams.getImplVersion();
        mSoftVersion = SystemUtil.getSoftwareVersion();
        mPid = Process.myPid();
        mPkgName = context.getPackageName();
        mVersionName = PackageUtil.getAppVersionName(context);
        mVersionCode = PackageUtil.getAppVersionCode(context);

        mCrashType = crashType;
        mForeground = isFg;
        mThreadName = threadName;
        mProcessName = ProcessUtil.myProcessName();
        mStackTraceHash = stackTraceHash;
        mStackTrace = stackTrace;
        // Runs after crash type, versions, package, foreground flag, process name and stack-trace
        // hash are assigned above, since computeFullHash reads them.
        mFullHash = computeFullHash();
        mModuleId = TrackerConfigImpl.getInstance().getModuleId();
        // A freshly built record starts with number 1.
        mNumber = 1;
    }
}
