/*
 * One module's quality snapshot, serialized with fastjson under short keys. It combines a
 * timestamp, two ids, nested counter beans, thresholds and running sums. The nested beans are
 * built when the object is created, so callers can reach them through the getters and update them
 * in place with onIncrease without a null check. deepCopy produces an independent copy by writing
 * the object to JSON and parsing it back.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

@Keep
public class QualityInfo {

    /**
     * Set to the creation time. When JSON is parsed, a value stored under t replaces it through
     * setTime.
     */
    @JSONField(name = "t")
    private long mTime = System.currentTimeMillis();

    @JSONField(name = "aid")
    private String mAppModuleId;

    @JSONField(name = "mid")
    private String mModuleId;

    /**
     * The getters return these live instances rather than copies, so a change made through
     * getCryptFailureInfo() and similar getters changes this snapshot. A setter can replace an
     * instance, including with null.
     */
    @JSONField(name = "cf")
    private CryptFailureInfo mCryptFailureInfo = new CryptFailureInfo();

    @JSONField(name = "mi")
    private ModuleFailureInfo mModuleFailureInfo = new ModuleFailureInfo();

    @JSONField(name = "uf")
    private UploadFailureInfo mUploadFailureInfo = new UploadFailureInfo();

    @JSONField(name = "pf")
    private ParamFailureInfo mParamFailureInfo = new ParamFailureInfo();

    @JSONField(name = "d")
    private DiscardInfo mDiscardInfo = new DiscardInfo();

    /**
     * Mobile-data use and Wi-Fi use below are two separate instances of the same type, told apart
     * only by their keys um and uw.
     */
    @JSONField(name = "um")
    private NetworkUsedInfo mDataUsed = new NetworkUsedInfo();

    @JSONField(name = "uw")
    private NetworkUsedInfo mWifiUsed = new NetworkUsedInfo();

    /**
     * The threshold fields are stored and returned as given, and nothing in this class compares
     * any counter against them.
     */
    @JSONField(name = "mt")
    private long mDataThreshold;

    @JSONField(name = "wt")
    private long mWifiThreshold;

    @JSONField(name = "fd")
    private long mFileDataThreshold;

    @JSONField(name = "fw")
    private long mFileWifiThreshold;

    @JSONField(name = "st")
    private long mSaveNumThreshold;

    @JSONField(name = "ci")
    private ConfigFailureInfo mConfigFailureInfo = new ConfigFailureInfo();

    @JSONField(name = "cs")
    private long mCurrentStorageSum;

    @JSONField(name = "tu")
    private long mTriggerUploadSize;

    @JSONField(name = "ts")
    private long mEventTriggerSum;

    @JSONField(name = "uss")
    private long mUploadSuccessSum;

    @JSONField(name = "tc")
    private long mThreadCount;

    @JSONField(name = "du")
    private long mDelayUploadTime;

    /**
     * Starts at -1 until setAlertReason is called, and so does the fallback object that deepCopy
     * returns.
     */
    @JSONField(name = "ar")
    private int mAlertReason = -1;

    @JSONField(name = "frq")
    private long mFrequent;

    @JSONField(name = "fcm")
    private long mFsCum;

    @JSONField(name = "ftd")
    private long mFsTd;

    /**
     * Adds one to fcm each time it is called, and onFsTd does the same for ftd.
     */
    public void onFsCum() {
        mFsCum++;
    }

    public void onFsTd() {
        mFsTd++;
    }

    /**
     * Because the copy passes through JSON, only the mapped properties carry over, and the nested
     * beans come back as new objects that share nothing with this one. getClass() makes the copy
     * the runtime type of this object. The annotation leaves the method itself out of the JSON
     * mapping.
     */
    @JSONField(serialize = false, deserialize = false)
    public QualityInfo deepCopy() {
        try {
            String jsonStr = FastJsonUtils.toJsonString(this);
            // If either the write or the parse throws, control moves to the catch block below.
            return FastJsonUtils.parseObject(jsonStr, getClass());
        } catch (Exception e) {
            LogUtil.e(RuleUtil.genTag(QualityInfo.class), "", e);
            // The error is logged and a fresh object is returned instead of a copy: a new time,
            // all counters at zero, null ids and an alert reason of -1. A caller cannot tell this
            // result from a real copy of an empty snapshot.
            return new QualityInfo();
        }
    }

    public int getAlertReason() {
        return mAlertReason;
    }

    public String getAppModuleId() {
        return mAppModuleId;
    }

    public ConfigFailureInfo getConfigFailureInfo() {
        return mConfigFailureInfo;
    }

    public CryptFailureInfo getCryptFailureInfo() {
        return mCryptFailureInfo;
    }

    public long getCurrentStorageSum() {
        return mCurrentStorageSum;
    }

    public long getDataThreshold() {
        return mDataThreshold;
    }

    public NetworkUsedInfo getDataUsed() {
        return mDataUsed;
    }

    public long getDelayUploadTime() {
        return mDelayUploadTime;
    }

    public DiscardInfo getDiscardInfo() {
        return mDiscardInfo;
    }

    public long getEventTriggerSum() {
        return mEventTriggerSum;
    }

    public long getFileDataThreshold() {
        return mFileDataThreshold;
    }

    public long getFileWifiThreshold() {
        return mFileWifiThreshold;
    }

    public long getFrequent() {
        return mFrequent;
    }

    public long getFsCum() {
        return mFsCum;
    }

    public long getFsTd() {
        return mFsTd;
    }

    public ModuleFailureInfo getModuleFailureInfo() {
        return mModuleFailureInfo;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public ParamFailureInfo getParamFailureInfo() {
        return mParamFailureInfo;
    }

    public long getSaveNumThreshold() {
        return mSaveNumThreshold;
    }

    public long getThreadCount() {
        return mThreadCount;
    }

    public long getTime() {
        return mTime;
    }

    public long getTriggerUploadSize() {
        return mTriggerUploadSize;
    }

    public UploadFailureInfo getUploadFailureInfo() {
        return mUploadFailureInfo;
    }

    public long getUploadSuccessSum() {
        return mUploadSuccessSum;
    }

    public long getWifiThreshold() {
        return mWifiThreshold;
    }

    public NetworkUsedInfo getWifiUsed() {
        return mWifiUsed;
    }

    /**
     * Adds one to ts. onThreadCountIncrease below does the same for tc, while the setters
     * overwrite the values outright.
     */
    public void onEventTriggerIncrease() {
        mEventTriggerSum++;
    }

    public void onThreadCountIncrease() {
        mThreadCount++;
    }

    public void setAlertReason(int alertReason) {
        mAlertReason = alertReason;
    }

    public void setAppModuleId(String appModuleId) {
        mAppModuleId = appModuleId;
    }

    public void setConfigFailureInfo(ConfigFailureInfo configFailureInfo) {
        mConfigFailureInfo = configFailureInfo;
    }

    public void setCryptFailureInfo(CryptFailureInfo cryptFailureInfo) {
        mCryptFailureInfo = cryptFailureInfo;
    }

    public void setCurrentStorageSum(long currentStorageSum) {
        mCurrentStorageSum = currentStorageSum;
    }

    public void setDataThreshold(long dataThreshold) {
        mDataThreshold = dataThreshold;
    }

    public void setDataUsed(NetworkUsedInfo dataUsed) {
        mDataUsed = dataUsed;
    }

    public void setDelayUploadTime(long delayUploadTime) {
        mDelayUploadTime = delayUploadTime;
    }

    public void setDiscardInfo(DiscardInfo discardInfo) {
        mDiscardInfo = discardInfo;
    }

    public void setEventTriggerSum(long eventTriggerSum) {
        mEventTriggerSum = eventTriggerSum;
    }

    public void setFileDataThreshold(long fileDataThreshold) {
        mFileDataThreshold = fileDataThreshold;
    }

    public void setFileWifiThreshold(long fileWifiThreshold) {
        mFileWifiThreshold = fileWifiThreshold;
    }

    public void setFrequent(long frequent) {
        mFrequent = frequent;
    }

    public void setFsCum(long fsCum) {
        mFsCum = fsCum;
    }

    public void setFsTd(long fsTd) {
        mFsTd = fsTd;
    }

    public void setModuleFailureInfo(ModuleFailureInfo moduleFailureInfo) {
        mModuleFailureInfo = moduleFailureInfo;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParamFailureInfo(ParamFailureInfo paramFailureInfo) {
        mParamFailureInfo = paramFailureInfo;
    }

    public void setSaveNumThreshold(long saveNumThreshold) {
        mSaveNumThreshold = saveNumThreshold;
    }

    public void setThreadCount(long threadCount) {
        mThreadCount = threadCount;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setTriggerUploadSize(long triggerUploadSize) {
        mTriggerUploadSize = triggerUploadSize;
    }

    public void setUploadFailureInfo(UploadFailureInfo uploadFailureInfo) {
        mUploadFailureInfo = uploadFailureInfo;
    }

    public void setUploadSuccessSum(long uploadSuccessSum) {
        mUploadSuccessSum = uploadSuccessSum;
    }

    public void setWifiThreshold(long wifiThreshold) {
        mWifiThreshold = wifiThreshold;
    }

    public void setWifiUsed(NetworkUsedInfo wifiUsed) {
        mWifiUsed = wifiUsed;
    }
}
