/*
 * Holds the parsed configuration of one module: a Module of module-wide limits, sampling windows
 * and report URLs, plus a map of EventConfig entries keyed by event id, each carrying per-event
 * reporting switches, parameters and pages. EventConfig hands out copies of its parameter,
 * parameter-name and mobile-status lists, taken under one static lock, and setParams keeps the
 * name list in step with the parameter list. Module fills its four report URLs from ConfigManager
 * when constructed, and refreshUrlsIfOversea repeats that only when SystemUtil reports an oversea
 * device. ModuleConfig merges incoming event configs into a ConcurrentHashMap and returns list
 * snapshots of it.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.constants.ConfigDefaults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置实体模型
 */
public class ModuleConfig {

    /**
     * Log tag produced by RuleUtil.genTag from the class name.
     */
    public static final String tag = RuleUtil.genTag("ModuleConfig");  
    /**
     * Single monitor shared by every EventConfig instance, whatever module it belongs to; it
     * guards params, paramsName and mobileStatusList, so setParams can replace the list and its
     * derived name list in one step that readers never see half done.
     */
    protected static final Object lock = new Object();
    /**
     * Trace上报配置实体模型
     */
    public static class EventConfig implements Serializable {

        /**
         * 事件ID
         */
        private String eventId = "";
        /**
         * 上报类型
         */
        private String postType = "1";
        /**
         * setParams rebuilds paramsName from this list, so assigning it any other way would leave
         * paramsName describing an older list.
         */
        private List<Param> params;
        /**
         * 仅使用Param.name
         */
        private List<String> paramsName;
        /**
         * 上报前后台界面（优先级高于后面的参数）1 上报前台；0 前后台都要上报
         */
        private String jump = "0";
        /**
         * 上报前后台界面1 上报前台；0 前后台都要上报
         */
        private String ground = "0";
        /**
         * 调用安全校验sdk校验接口，1 生效，0 不生效
         */
        private String security = "-1";

        /**
         * Unlike the locked list fields, this list is stored and returned as the same object, with
         * no copy and no lock.
         */
        private List<PageConfig> pageConfig;

        /**
         * 上报表达式类型
         */
        private String type;
        /**
         * 正向显延时数据上报开关
         */
        private String synSwitch = "0";
        /**
         * 主动上报显延时数据上报开关
         */
        private String postSwitch = "0";


        /**
         * 网络格式
         */
        private String netType = String.valueOf(1);
        /**
         * desensitize 脱敏字段
         */
        private String desensitize = "";

        /**
         * Returns the auto-collection flag, which starts as "1".
         */
        public String getAuto() {
            return auto;
        }

        /**
         * 自动采集事件 1 有效 0 无效
         */
        private String auto = "1";

        /**
         * 随机时延
         */
        private int randomDelay = 0;
        /**
         * 事件前缀
         */
        private ArrayList<String> eventArgs;

        /**
         * 是否白名单的事件检查是否需要过滤掉 true 需要过滤，false， 不需要 default 需要过滤
         */
        private boolean checkFlag = true;

        /**
         * Only the event id is set here; the rest keep their field defaults, for example postType
         * "1", jump and ground "0", security "-1", netType "1", auto "1" and checkFlag true, while
         * params, pageConfig, type and the lists stay null.
         */
        public EventConfig(String eventId) {
            this.eventId = eventId;
        }

        public List<PageConfig> getPageConfigs() {
            return pageConfig;
        }

        public boolean isCheckFlag() {
            return checkFlag;
        }

        /**
         * Returns a copy taken under the shared lock, so a caller may modify the result without
         * touching this config; a null list stays null.
         */
        public List<String> getMobileStatusList() {
            synchronized (lock) {
                return mobileStatusList == null ? null : new ArrayList<> (mobileStatusList);
            }
        }

        /**
         * Builds a deep copy: each Param is recreated with only its data source and name, so
         * callers changing the returned objects do not change the stored ones. Returns null, not
         * an empty list, when no parameters were set.
         */
        public List<Param> getParams() {
            synchronized (lock) {
                List<Param> geParam = null;
                if (params != null) {
                    geParam = new ArrayList<Param> ();
                    for (Param temp : params) {
                        Param param = new Param();
                        param.setDataSource(temp.getDataSource());
                        param.setName(temp.getName());
                        geParam.add(param);
                    }
                }
                return geParam;
            }
        }

        /**
         * Copy of the name list derived in setParams, taken under the same lock, so it matches the
         * params list of the same moment.
         */
        public List<String> getParamsName() {
            synchronized (lock) {
                return paramsName == null ? null : new ArrayList<String> (paramsName);
            }
        }

        public String getEventId() {
            return eventId;
        }

        public String getPostType() {
            return postType;
        }

        public String getJump() {
            return jump;
        }

        public String getGround() {
            return ground;
        }

        public String getSecurity() {
            return security;
        }

        private List<String> mobileStatusList;

        public String getSynSwitch() {
            return synSwitch;
        }

        public String getPostSwitch() {
            return postSwitch;
        }

        public String getNetType() {
            return netType;
        }

        public String getDesensitize() {
            return desensitize;
        }

        public String getType() {
            return type;
        }

        /**
         * The literal is compared first, so a null postType yields false rather than throwing.
         */
        public boolean isPostTypeOne() {
            return "1".equals(getPostType());
        }

        /**
         * Any value other than exactly "0" counts as on, including null and unexpected strings
         * such as "2".
         */
        public boolean isSynSwitchOn() {
            return !"0".equals(synSwitch);
        }

        /**
         * Same rule as isSynSwitchOn: only "0" switches it off, and null counts as on.
         */
        public boolean isPostSwitchOn() {
            return !"0".equals(postSwitch);
        }

        public int getRandomDelay() {
            return randomDelay;
        }

        /**
         * Returns the stored list itself, not a copy.
         */
        public ArrayList<String> getEventArgs() {
            return eventArgs;
        }

        /**
         * 网络格式为0时返回0，其余（含解析失败）返回1
         */
        public int getNetTypeInt() {
            // 1 is the fallback: if parsing throws, as for a null or non-numeric netType, the
            // catch leaves nettype at 1.
            int nettype = 1;
            try {
                nettype = Integer.valueOf(getNetType());
                // Every non-zero value collapses to 1, e.g. "0" gives 0 while "4" or "-1" give 1.
                if (nettype != 0) {
                    nettype = 1;
                }
            } catch (Exception e) {

            }
            return nettype;
        }

        public void setPageConfigs(List<PageConfig> pageConfigs) {
            this.pageConfig = pageConfigs;
        }

        /**
         * Stores the caller's list without copying; copies are made only when it is read.
         */
        public void setMobileStatusList(List<String> mobileStatusList) {
            synchronized (lock) {
                this.mobileStatusList = mobileStatusList;
            }
        }

        /**
         * Replaces the parameter list and recomputes paramsName inside one locked block, keeping
         * the names in the same order as the params, duplicates included; e.g. params named a, b,
         * a give ["a", "b", "a"]. Passing null clears both lists.
         */
        public void setParams(List<Param> params) {
            synchronized (lock) {
                this.params = params;
                if (params != null) {
                    paramsName = new ArrayList<String> ();
                    for (int i = 0; i < params.size(); i++) {
                        paramsName.add(params.get(i).getName());
                    }
                } else {
                    paramsName = null;
                }
            }
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSynSwitch(String synSwitch) {
            this.synSwitch = synSwitch;
        }

        public void setPostSwitch(String postSwitch) {
            this.postSwitch = postSwitch;
        }

        public void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        public void setPostType(String postType) {
            this.postType = postType;
        }

        public void setRandomDelay(int randomDelay) {
            this.randomDelay = randomDelay;
        }

        public void setJump(String jump) {
            this.jump = jump;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public void setDesensitize(String desensitize) {
            this.desensitize = desensitize;
        }

        public void setEventArgs(ArrayList<String> eventArgs) {
            this.eventArgs = eventArgs;
        }

        public void setGround(String ground) {
            this.ground = ground;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }
    }

    /**
     * 上报页面配置实体模型
     */
    public static class PageConfig implements Serializable {

        /**
         * 页面code
         */
        private String oc;
        /**
         * 页面名
         */
        private String pa;

        /**
         * The page name lives in field pa and the page code in oc; these accessors are the named
         * view of those two fields.
         */
        public String getPageName() {
            return pa;
        }

        public String getPageCode() {
            return oc;
        }

        public void setPageName(String pageName) {
            this.pa = pageName;
        }

        public void setPageCode(String pageCode) {
            this.oc = pageCode;
        }
    }

    /**
     * 默认配置实体模型
     */
    public static class Module implements Serializable {

        /**
         * 主动上报信息延时时间（延时上报时，设置可延时上报的时间）
         */
        private int mReportDelayTime = 3;
        /**
         * sdk-main
         * 数据库达到最大量则触发上报
         */
        private int mTriggerUpSize = 100;
        /**
         * 数量最大值+sdk-main 数据库达到最大量则上报
         */
        private int mMaxSize = 3000;
        /**
         * 2G/3G网络存储数最大值
         */
        private long mMobileMax = 20;
        /**
         * wifi存储数量最大值
         */
        private long mWifiMax = 400;

        /**
         * 时间频率
         */
        private int mFrq = 60;
        /**
         * 错误重试次数 5次
         */
        private int mFileRetry = 5;
        /**
         * wifi最大存储数量
         */
        private long mFileWifiMax = 100;
        /**
         * 移动网络最大缓存数量
         */
        private long mFileMobileMax = 5;
        /**
         * 是否上传imei首位
         */
        private String mUploadImei = "1";
        /**
         * 同步时间
         */
        private int mSyncConfigInterval = ConfigDefaults.SYNC_CONFIG_INTERVAL;
        /**
         * 模块的包名
         */
        private String mPkgName;
        /**
         * 签名
         */
        private String mSign;

        /**
         * sdk-main
         * 最小电量上报比率
         */
        private int mMinBatteryReport = 20;
        /**
         * sdk-main
         * 屏幕开启时段
         */
        private int mScreenOnStart = 6;
        /**
         * sdk-main
         * 屏幕关闭时段
         */
        private int mScreenOnEnd = 9;
        /**
         * sdk-main
         * 亮屏抽样上报比
         */
        private int mScreenOnSampleReport = 80;
        /**
         * sdk-main
         * 空闲充电时段
         */
        private int mChargingStart = 20;
        /**
         * sdk-main
         * 空闲充电关闭时段
         */
        private int mChargingEnd = 0;
        /**
         * sdk-main
         * 充电上报抽样
         */
        private int mChargingSampleReport = 80;
        /**
         * sdk-main 省电策略
         */
        private String mPowerSavingOff = "0";
        /**
         * sdk-main 一般模块的参数
         */
        private ArrayList<String> mArgs;

        /**
         * Report URLs: the constructor and loadDefaultUrls fill them from ConfigManager, and the
         * set*Url methods override them one at a time.
         */
        private String mSingleDelayUrl;

        private String mSingleImdUrl;

        private String mTraceDelayUrl;

        private String mTraceImdUrl;

        /**
         * Every new Module starts with ConfigManager's current URLs and the numeric defaults
         * declared on its fields, e.g. report delay 3, trigger size 100, max size 3000, file retry
         * 5.
         */
        public Module() {
            loadDefaultUrls();
        }

        public int getChargingSampleReport() {
            return mChargingSampleReport;
        }

        /**
         * sdk-main 获取省电策略
         */
        public String getPowerSavingOff() {
            return mPowerSavingOff;
        }

        /**
         * Overwrites all four URLs, including any set earlier through the URL setters, so
         * overrides must be applied after this call to survive. The trace URLs come from the Pd
         * and Pr getters, the single URLs from Od and Or.
         */
        public void loadDefaultUrls() {
            mTraceDelayUrl = ConfigManager.getReportPdUrl();
            mTraceImdUrl = ConfigManager.getReportPrUrl();
            mSingleDelayUrl = ConfigManager.getReportOdUrl();
            mSingleImdUrl = ConfigManager.getReportOrUrl();
        }

        /**
         * Reloads the defaults only when SystemUtil.isOversea() is true; otherwise the current
         * URLs, overridden or not, are left as they are.
         */
        public void refreshUrlsIfOversea() {
            if (SystemUtil.isOversea()) {
                loadDefaultUrls();
            }
        }

        public String getSingleDelayUrl() {
            return mSingleDelayUrl;
        }

        public String getSingleImdUrl() {
            return mSingleImdUrl;
        }

        public String getTraceDelayUrl() {
            return mTraceDelayUrl;
        }

        public String getTraceImdUrl() {
            return mTraceImdUrl;
        }

        public int getReportDelayTime() {
            return mReportDelayTime;
        }

        public int getTriggerUpSize() {
            return mTriggerUpSize;
        }

        public int getMaxSize() {
            return mMaxSize;
        }

        public long getWifiMax() {
            return mWifiMax;
        }

        public int getFrq() {
            return mFrq;
        }

        public int getFileRetry() {
            return mFileRetry;
        }

        public long getFileWifiMax() {
            return mFileWifiMax;
        }

        public long getFileMobileMax() {
            return mFileMobileMax;
        }

        public long getMobileMax() {
            return mMobileMax;
        }

        public String getUploadImei() {
            return mUploadImei;
        }

        public int getSyncConfigInterval() {
            return mSyncConfigInterval;
        }

        public String getPkgName() {
            return mPkgName;
        }

        public String getSign() {
            return mSign;
        }

        public ArrayList<String> getArgs() {
            return mArgs;
        }

        /**
         * sdk-main 获取最小电量上报比率
         */
        public int getMinBatteryReport() {
            return mMinBatteryReport;
        }

        public int getScreenOnStart() {
            return mScreenOnStart;
        }

        public int getScreenOnEnd() {
            return mScreenOnEnd;
        }

        public int getScreenOnSampleReport() {
            return mScreenOnSampleReport;
        }

        public int getChargingStart() {
            return mChargingStart;
        }

        public int getChargingEnd() {
            return mChargingEnd;
        }

        public void setTraceDelayUrl(String traceDelayUrl) {
            this.mTraceDelayUrl = traceDelayUrl;
        }

        public void setTraceImdUrl(String traceImdUrl) {
            this.mTraceImdUrl = traceImdUrl;
        }

        public void setFileRetry(int retry) {
            mFileRetry = retry;
        }

        public void setSyncConfigInterval(int syncConfigInterval) {
            mSyncConfigInterval = syncConfigInterval;
        }

        public void setSign(String mSign) {
            this.mSign = mSign;
        }

        public void setScreenOnStart(int mScreenOnStart) {
            this.mScreenOnStart = mScreenOnStart;
        }

        public void setScreenOnEnd(int mScreenOnEnd) {
            this.mScreenOnEnd = mScreenOnEnd;
        }

        public void setScreenOnSampleReport(int mScreenOnSampleReport) {
            this.mScreenOnSampleReport = mScreenOnSampleReport;
        }

        public void setChargingStart(int mChargingStart) {
            this.mChargingStart = mChargingStart;
        }

        public void setChargingEnd(int mChargingEnd) {
            this.mChargingEnd = mChargingEnd;
        }

        public void setChargingSampleReport(int mChargingSampleReport) {
            this.mChargingSampleReport = mChargingSampleReport;
        }

        public void setSingleImdUrl(String singleImdUrl) {
            this.mSingleImdUrl = singleImdUrl;
        }

        public void setMaxSize(int maxSize) {
            this.mMaxSize = maxSize;
        }

        public void setFrq(int frq) {
            this.mFrq = frq;
        }

        public void setUploadImei(String uploadImei) {
            this.mUploadImei = uploadImei;
        }

        public void setPkgName(String pkgName) {
            this.mPkgName = pkgName;
        }

        /**
         * sdk-main 设置最小电量上报比率
         */
        public void setMinBatteryReport(int minBatteryReport) {
            this.mMinBatteryReport = minBatteryReport;
        }

        /**
         * sdk-main 设置省电策略
         */
        public void setPowerSavingOff(String powerSavingOff) {
            this.mPowerSavingOff = powerSavingOff;
        }

        public void setTriggerUpSize(int triggerUpSize) {
            this.mTriggerUpSize = triggerUpSize;
        }

        public void setFileMobileMax(long fileMobileMax) {
            this.mFileMobileMax = fileMobileMax;
        }

        public void setMobileMax(long mobileMax) {
            this.mMobileMax = mobileMax;
        }

        public void setSingleDelayUrl(String singleDelayUrl) {
            this.mSingleDelayUrl = singleDelayUrl;
        }

        public void setFileWifiMax(long fileWifiMax) {
            this.mFileWifiMax = fileWifiMax;
        }

        public void setReportDelayTime(int reportDelayTime) {
            this.mReportDelayTime = reportDelayTime;
        }

        public void setWifiMax(long wifiMax) {
            this.mWifiMax = wifiMax;
        }

        public void setArgs(ArrayList<String> args) {
            this.mArgs = args;
        }
    }

    /**
     * 参数模型
     */
    public static class Param implements Serializable {

        /**
         * 数据来源
         */
        private String ds;
        private String name;

        public String getName() {
            return name;
        }

        /**
         * Returns field ds, the data source.
         */
        public String getDataSource() {
            return ds;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDataSource(String dataSource) {
            this.ds = dataSource;
        }
    }

    /**
     * moduleId
     */
    private String moduleId;

    /**
     * module version
     */
    private String moduleVersion;
    /**
     * 默认配置
     */
    private Module module;

    /**
     * 自定义配置
     */
    private Map<String, EventConfig> eventConfigs = new ConcurrentHashMap<String, EventConfig> ();

    /**
     * 是否能被获取
     */
    private boolean enabled = false;

    /**
     * 版本号
     */
    private long version = 0;

    /**
     * 时间戳
     */
    private long timestamp = 0;

    /**
     * Creates a Module with defaults, so getModule returns a usable object until setModule
     * replaces it; enabled starts false and version and timestamp start at 0.
     */
    public ModuleConfig(String moduleId) {
        this.moduleId = moduleId;
        module = new Module();
    }

    public Module getModule() {
        return module;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getVersion() {
        return version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null instead of an empty list when no events are stored, so callers must handle
     * null. The result is a new list in the map's iteration order, which need not match insertion
     * order.
     */
    public List<EventConfig> getEventConfigs() {
        if (eventConfigs.size() == 0) {
            return null;
        }
        List<EventConfig> eventConfigList = new ArrayList<EventConfig> (this.eventConfigs.size());
        for (String key : eventConfigs.keySet()) {
            if (key == null) {
                continue;
            }
            EventConfig eventConfig = eventConfigs.get(key);
            // Iteration over a ConcurrentHashMap is weakly consistent, so a key seen in keySet may
            // be removed before get runs; this check skips such entries.
            if (eventConfig != null) {
                eventConfigList.add(eventConfig);
            }
        }
        return eventConfigList;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    @Override
    public String toString() {

        return "[moduleId :" + getModuleId() + ", moduleVer = " + getModuleVersion() + " events size = " + eventConfigs.size() + "]";
    }

    /**
     * 配置默认配置
     *
     * @param module
     */
    public void setModule(Module module) {
        this.module = module;
    }

    /**
     * 配置时间戳
     *
     * @param timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 设置版本号
     *
     * @param version
     */
    public void setVersion(long version) {
        this.version = version;
    }

    public void setModuleVersion(String version) {
        this.moduleVersion = version;
    }

    /**
     * Plain map lookup returning the stored instance, so changes made to it change this config; an
     * unknown id gives null.
     */
    public EventConfig getEventConfig(String eventId) {
        return eventConfigs.get(eventId);
    }

    /**
     * 增加事件配置
     *
     * @param configs
     */
    public void setEventConfigs(List<EventConfig> configs) {
        // A null or empty list clears every event config, whereas a non-empty list only adds or
        // replaces entries.
        if (configs == null || configs.size() == 0) {
            eventConfigs.clear();
            return;
        }
        // Merge, not replace: events absent from configs stay in the map, and when two configs
        // share an event id the later one in the list wins.
        for (EventConfig eventConfig : configs) {
            if (eventConfig == null) {
                continue;
            }
            eventConfigs.put(eventConfig.getEventId(), eventConfig);
        }
    }

    /**
     * 设置是否可获取
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
