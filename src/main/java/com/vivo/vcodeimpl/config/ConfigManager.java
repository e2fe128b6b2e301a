/*
 * Central per-module configuration manager: it builds the upload and config endpoints once at
 * class load, keeps module configs and their sync bookkeeping in memory, and decides when to fetch
 * fresh config from the server. In-memory caches in front of ConfigStorage hold the module
 * configs, the refresh, CT/PT and request times, and the retry counts; each getter loads from
 * storage once and then serves from memory. requestConfig runs shouldRequestConfig and then
 * scheduleRequest, which either syncs at once or posts a DelayedConfigRequest. That request later
 * hops to the thread pool and calls syncFromServer, which re-checks and hands off to ConfigSyncer.
 * resetConfig and incrementRetryCount feed the outcome back into the retry and refresh state that
 * the next check reads.
 */
package com.vivo.vcodeimpl.config;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.constants.ConfigDefaults;
import com.vivo.vcodeimpl.config.storage.ConfigStorage;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.HandlerManager;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.log.AppLogger;
import com.vivo.vcodeimpl.params.MapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块规则配置管理类
 */
public class ConfigManager {

    /**
     * Log tag shared by every method here and by the nested DelayedConfigRequest.
     */
    private static final String TAG = RuleUtil.genTag("ConfigManager");

    /**
     * The endpoint fields are written only by initUrls and read through the static getters below.
     */
    private static String reportPdUrl;
    private static String reportPrUrl;
    private static String reportOdUrl;
    private static String reportOrUrl;
    private static String configUrl;
    private static String fnkConfigUrl;
    private static String fileUploadUrl;
    private static String allFnkUrl;

    /**
     * Retry back-off steps in minutes, indexed by a module's retry count; getRetryIntervalMs
     * clamps any count past the end to the last entry (360).
     */
    private static final int[] retryIntervals = {
        3, 5, 10, 30, 60, 120, 240, 360
    };

    /**
     * Static map of module id to its queued delayed request, so that at most one non-immediate
     * request is pending per module; syncFromServer removes the entry when the request runs.
     */
    private static final Map<String, DelayedConfigRequest> pendingRequests =
            new ConcurrentHashMap<>();

    static {
        // Runs at class load, so SystemUtil and, on overseas builds, the TrackerConfigImpl context
        // must be usable before ConfigManager is first touched.
        initUrls();
    }

    /**
     * Cached configs, capped at 30 entries by cacheConfig; configAddTimes holds each entry's last
     * cache time for eviction.
     */
    private Map<String, ModuleConfig> moduleConfigs = new ConcurrentHashMap<>();
    private Map<String, Long> configAddTimes = new ConcurrentHashMap<>();
    private Map<String, Long> lastRefreshTimes = new ConcurrentHashMap<>();
    /**
     * Keyed by resolveModuleId's result rather than the raw id, so modules that resolve to the
     * same value share one sync timestamp.
     */
    private Map<String, Long> lastSyncTimes = new ConcurrentHashMap<>();
    /**
     * Consecutive failure count per raw module id; resetConfig sets it back to 0 and
     * getRetryIntervalMs turns it into a wait.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    /**
     * The CT/PT caches and request-time caches memoize ConfigStorage lookups; a value of 0 is
     * cached too, so storage is read once per key.
     */
    private Map<String, Long> ptCache = new ConcurrentHashMap<>();
    private Map<String, Long> ctCache = new ConcurrentHashMap<>();
    private Map<String, Long> lastCtRequestTimes = new ConcurrentHashMap<>();
    private Map<String, Long> lastPtRequestTimes = new ConcurrentHashMap<>();

    /**
     * Handler on the HandlerManager looper used to post delayed requests; scheduleRequest replaces
     * it when HandlerManager reports it stale.
     */
    private Handler handler;

    /**
     * Starts at 0, so the first hasEnoughMemory call always queries the system.
     */
    private long lastMemoryCheckTime;
    private boolean memoryAvailable = true;

    public static String getReportPdUrl() {
        return reportPdUrl;
    }

    public static String getReportPrUrl() {
        return reportPrUrl;
    }

    public static String getReportOdUrl() {
        return reportOdUrl;
    }

    public static String getReportOrUrl() {
        return reportOrUrl;
    }

    public static String getConfigUrl() {
        return configUrl;
    }

    public static String getFnkConfigUrl() {
        return fnkConfigUrl;
    }

    public static String getFileUploadUrl() {
        return fileUploadUrl;
    }

    public static String getAllFnkUrl() {
        return allFnkUrl;
    }

    private static class SingletonHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    private ConfigManager() {
        // Binds to the shared looper once; the singleton holder makes this run lazily, on the
        // first getInstance call.
        handler = new Handler(HandlerManager.getInstance().getLooper());
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * 获取模块对应的moduleId
     *
     * @param moduleId 传入的moduleId
     * @return set 返回的moduleId
     */
    private String resolveModuleId(String moduleId) {
        // Outside the main process the id is used as is; only the main process maps it through
        // ModuleRegistry.
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return moduleId;
        }

        int moduleType = ModuleRegistry.getModuleType(moduleId);
        String moduleId2Set = "unknown";

        // Types 1–3 are resolved through ModuleRegistry and types 4–5 keep their own id; any other
        // type falls back to "unknown", so all such modules share one lastSyncTimes entry.
        if (moduleType == 1 || moduleType == 2 || moduleType == 3) {
            moduleId2Set = ModuleRegistry.resolveModuleValue(moduleId, moduleType);
        } else if (moduleType == 4 || moduleType == 5) {
            moduleId2Set = moduleId;
        }

        return moduleId2Set;
    }

    /**
     * 配置更新间隔
     *
     * @return 间隔时间
     */
    private long getConfigInterval(String moduleId) {
        // Uses the module's own sync interval in hours if a config is cached, otherwise the
        // default; both add a random 0–59 minute offset so modules do not all refresh at the same
        // moment.
        ModuleConfig moduleConfig = moduleConfigs.get(moduleId);
        long interval;
        long offset = new Random().nextInt(60) * 60 * 1000;
        if (moduleConfig != null) {
            int rInterval = moduleConfig.getModule().getSyncConfigInterval();
            // Example: a 24-hour interval with a random draw of 10 gives 86,400,000 + 600,000 =
            // 87,000,000 ms.
            interval = rInterval * 60 * 60 * 1000L + offset; // 小时 转为毫秒
        } else {
            interval = ConfigDefaults.defaultIntervalHours * 60 * 60 * 1000L + offset;
        }
        return interval;
    }

    /**
     * 内存大于100M才进行联网请求
     *
     * @return 是否有足够的内存
     */
    public boolean hasEnoughMemory() {
        // The memory result is cached for an hour; timeBetween uses the absolute value so a clock
        // set backwards still triggers a re-check once the gap exceeds an hour.
        long memoryCheckInterval = 60 * 60 * 1000L;
        long memory2Rquest = 100 * 1024 * 1024L;
        long currentTimeMillis = System.currentTimeMillis();
        long timeBetween = Math.abs(currentTimeMillis - lastMemoryCheckTime);
        if (timeBetween > memoryCheckInterval) {
            long availaleSize = SystemUtil.getAvailableMemorySize();
            // A reading of 0 is treated as unknown: it allows the request and leaves the check
            // time untouched, so the next call queries again.
            if (availaleSize == 0) {
                return true;
            }
            lastMemoryCheckTime = currentTimeMillis;
            memoryAvailable = availaleSize > memory2Rquest;
        }

        return memoryAvailable;
    }

    /**
     * 该模块是否刷新过
     *
     * @param moduleId 模块ID
     * @return 是否刷新过
     */
    public boolean hasRefreshed(String moduleId) {
        // True once any refresh time, in memory or in storage, is above 0; markRefreshed is what
        // makes it true.
        long time = getLastRefreshTime(moduleId);
        return time > 0;
    }

    static void initUrls() {
        // Domestic defaults; the overseas branch replaces the report and config hosts, and the
        // else branch supplies the remaining ones.
        String reportPrDefaultUrl = "home-imd.collector.example";
        String reportPdDefaultUrl = "home-delay.collector.example";
        String configDefaultUrl = "home-rules.collector.example";
        String reportOrDefaultUrl;
        String reportOdDefaultUrl;
        String allFnkDefaultUrl;
        String fileUploadDefaultUrl;
        if (SystemUtil.isOversea()) {
            String countryCode = SystemUtil.getCountryCode(TrackerConfigImpl.getInstance().getContext());
            String delayHost;
            String imdHost;
            String apiHost;
            // 按国家/地区选择上报与配置的默认域名
            switch (countryCode) {
                // All these country codes, plus the "EEA" code, share the European host set.
                case "AD":
                case "AL":
                case "AT":
                case "BA":
                case "BE":
                case "BG":
                case "CH":
                case "CY":
                case "CZ":
                case "DE":
                case "DK":
                case "EE":
                case "ES":
                case "FI":
                case "FR":
                case "GR":
                case "HR":
                case "HU":
                case "IE":
                case "IS":
                case "IT":
                case "LI":
                case "LT":
                case "LU":
                case "LV":
                case "MC":
                case "ME":
                case "MK":
                case "MT":
                case "NL":
                case "NO":
                case "PL":
                case "PT":
                case "RO":
                case "RS":
                case "SE":
                case "SI":
                case "SK":
                case "EEA":
                    delayHost = "europe-delay.collector.example";
                    imdHost = "europe-imd.collector.example";
                    apiHost = "europe-rules.collector.example";
                    break;
                case "AU":
                    delayHost = "oceania-delay.collector.example";
                    imdHost = "oceania-imd.collector.example";
                    apiHost = "oceania-rules.collector.example";
                    break;
                case "CL":
                    delayHost = "chile-delay.collector.example";
                    imdHost = "chile-imd.collector.example";
                    apiHost = "chile-rules.collector.example";
                    break;
                case "CO":
                    delayHost = "colombia-delay.collector.example";
                    imdHost = "colombia-imd.collector.example";
                    apiHost = "colombia-rules.collector.example";
                    break;
                case "IN":
                    delayHost = "india-delay.collector.example";
                    imdHost = "india-imd.collector.example";
                    apiHost = "india-rules.collector.example";
                    break;
                case "KZ":
                    delayHost = "kazakhstan-delay.collector.example";
                    imdHost = "kazakhstan-imd.collector.example";
                    apiHost = "kazakhstan-rules.collector.example";
                    break;
                case "MA":
                    delayHost = "germany-delay.collector.example";
                    imdHost = "germany-imd.collector.example";
                    apiHost = "germany-rules.collector.example";
                    break;
                case "RU":
                    delayHost = "russia-delay.collector.example";
                    imdHost = "russia-imd.collector.example";
                    apiHost = "russia-rules.collector.example";
                    break;
                case "TR":
                    delayHost = "turkey-delay.collector.example";
                    imdHost = "turkey-imd.collector.example";
                    apiHost = "turkey-rules.collector.example";
                    break;
                case "UK":
                    delayHost = "britain-delay.collector.example";
                    imdHost = "britain-imd.collector.example";
                    apiHost = "britain-rules.collector.example";
                    break;
                // Any country not listed, including an empty or unmatched code, falls to the
                // default regional hosts.
                default:
                    delayHost = "apac-delay.collector.example";
                    imdHost = "apac-imd.collector.example";
                    apiHost = "apac-rules.collector.example";
                    break;
            }

            // Each overseas host goes through ConfigInitializer.getUrlConfig with a key and the
            // regional default. The two delayed report URLs share delayHost, the two immediate
            // ones share imdHost, and config, full-rule and file upload share apiHost.
            reportPdDefaultUrl = ConfigInitializer.getInstance().getUrlConfig(
                    "com.vivo.vcode_trace_delay_key", delayHost,
                    "com.vivo.vcodeimpl");
            reportPrDefaultUrl = ConfigInitializer.getInstance().getUrlConfig(
                    "com.vivo.vcode_trace_imd_key", imdHost,
                    "com.vivo.vcodeimpl");
            reportOdDefaultUrl = ConfigInitializer.getInstance().getUrlConfig(
                    "com.vivo.vcode_single_delay_key", delayHost,
                    "com.vivo.vcodeimpl");
            reportOrDefaultUrl = ConfigInitializer.getInstance().getUrlConfig(
                    "com.vivo.vcode_single_imd_key", imdHost,
                    "com.vivo.vcodeimpl");
            configDefaultUrl = ConfigInitializer.getInstance().getUrlConfig(
                    "com.vivo.vcode_config_key", apiHost,
                    "com.vivo.vcodeimpl");
            allFnkDefaultUrl = ConfigInitializer.getInstance().getUrlConfig(
                    "com.vivo.vcode_config_key", apiHost,
                    "com.vivo.vcodeimpl");
            fileUploadDefaultUrl = ConfigInitializer.getInstance().getUrlConfig(
                    "com.vivo.vcode_file_key", apiHost,
                    "com.vivo.vcodeimpl");
        } else {
            // Domestic report, full-rule and upload hosts; the pd, pr and config hosts keep the
            // values assigned at the top.
            reportOrDefaultUrl = "home-imd.collector.example";
            reportOdDefaultUrl = "home-delay.collector.example";
            allFnkDefaultUrl = "home-rules.collector.example";
            fileUploadDefaultUrl = "home-rules.collector.example";
        }
        reportPdUrl = StringUtil.concat("https://", reportPdDefaultUrl,
                "/api/v1/data/reportpd");
        reportPrUrl = StringUtil.concat("https://", reportPrDefaultUrl,
                "/api/v1/data/reportpr");
        reportOdUrl = StringUtil.concat("https://", reportOdDefaultUrl,
                "/api/v1/data/reportod");
        reportOrUrl = StringUtil.concat("https://", reportOrDefaultUrl,
                "/api/v1/data/reportor");
        configUrl = StringUtil.concat("https://", configDefaultUrl,
                "/api/v1/rule/get.do");
        allFnkUrl = StringUtil.concat("https://", allFnkDefaultUrl,
            "/api/v1/rule/getAllFNK.do");
        // Overseas, the FNK config endpoint is the same as configUrl; domestically it uses a
        // separate full-rules host with the same path.
        if (SystemUtil.isOversea()) {
            fnkConfigUrl = configUrl;
        } else {
            fnkConfigUrl = StringUtil.concat("https://", "home-fullrules.collector.example",
                    "/api/v1/rule/get.do");
        }
        fileUploadUrl = StringUtil.concat("https://", fileUploadDefaultUrl,
                "/api/v1/file/upload");
    }

    /**
     * 获取重试次数
     *
     * @param moduleId 模块ID
     * @return 次数
     */
    private int getRetryCount(String moduleId) {
        // Unknown modules count as 0 retries, which maps to the first 3-minute step.
        return MapUtil.getOrDefault(retryCounts, moduleId, 0);
    }

    public List<ModuleConfig> getModuleConfigs(String moduleId) {
        // Returns null for type 4, type 0, or when the registry lists no ids; otherwise there is
        // one config per non-null listed id.
        int type = ModuleRegistry.getModuleType(moduleId);
        if (type == 4) {
            return null;
        }

        if (type == 0) {
            return null;
        }
        List<String> ids = ModuleRegistry.getModuleIds(moduleId);
        if (ids == null || ids.size() == 0) {
            return null;
        }
        List<ModuleConfig> moduleConfigs = new ArrayList<>();
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            // Looks in the cache, then storage, then builds a default; the default here has a null
            // module version, unlike loadConfig, which stamps the module's version code.
            ModuleConfig moduleConfig = this.moduleConfigs.get(id);
            if (moduleConfig == null) {
                moduleConfig = ConfigStorage.loadModuleConfig(id);
            }
            if (moduleConfig == null) {
                moduleConfig = new ModuleConfig(id);
                moduleConfig.setModuleVersion(null);
                moduleConfig.setModule(ModuleDefaults.getDefaultModule(id));
            }
            // Caching each entry refreshes its add time and may evict another module once the
            // cache exceeds 30.
            cacheConfig(moduleConfig);
            moduleConfigs.add(moduleConfig);
        }
        return moduleConfigs;
    }

    /**
     *  获取最后一次刷新的时间
     *
     * @param moduleId moduleId
     * @return long
     */
    public long getLastRefreshTime(String moduleId) {
        // Lazy read-through: the first call per id loads from storage and caches the value, even
        // 0, so later calls skip storage.
        long lastRefreshTime;
        if (lastRefreshTimes.containsKey(moduleId)) {
            lastRefreshTime = lastRefreshTimes.get(moduleId);
        } else {
            lastRefreshTime = ConfigStorage.loadRefreshTime(moduleId);
            lastRefreshTimes.put(moduleId, lastRefreshTime);
        }
        return lastRefreshTime;
    }

    /**
     * 获取 PT
     *
     * @param moduleId moduleId
     * @return long
     */
    public long getPtValue(String moduleId) {
        long pt;
        if (ptCache.containsKey(moduleId)) {
            pt = ptCache.get(moduleId);
        } else {
            pt = ConfigStorage.loadPtValue(moduleId);
            ptCache.put(moduleId, pt);
        }
        return pt;
    }

    public void recordCtRequest(String moduleId) {
        // Persists first, then updates memory, so the cached time matches what storage holds;
        // shouldRequestConfig compares these times against the config interval.
        long now = System.currentTimeMillis();
        ConfigStorage.saveCtRequestTime(moduleId, now);
        lastCtRequestTimes.put(moduleId, now);
    }

    public void recordPtRequest(String moduleId) {
        long now = System.currentTimeMillis();
        ConfigStorage.savePtRequestTime(moduleId, now);
        lastPtRequestTimes.put(moduleId, now);
    }

    /**
     * Same read-through pattern as getLastRefreshTime; a module never requested reads as 0 and so
     * lies outside any interval.
     */
    public long getCtRequestTime(String moduleId) {
        long t;
        if (lastCtRequestTimes.containsKey(moduleId)) {
            t = lastCtRequestTimes.get(moduleId);
        } else {
            t = ConfigStorage.loadCtRequestTime(moduleId);
            lastCtRequestTimes.put(moduleId, t);
        }
        return t;
    }

    public long getPtRequestTime(String moduleId) {
        long t;
        if (lastPtRequestTimes.containsKey(moduleId)) {
            t = lastPtRequestTimes.get(moduleId);
        } else {
            t = ConfigStorage.loadPtRequestTime(moduleId);
            lastPtRequestTimes.put(moduleId, t);
        }
        return t;
    }

    /**
     *  获取CT
     *
     * @param moduleId moduleId
     * @return long
     */
    public long getCtValue(String moduleId) {
        long ct;
        if (ctCache.containsKey(moduleId)) {
            ct = ctCache.get(moduleId);
        } else {
            ct = ConfigStorage.loadCtValue(moduleId);
            ctCache.put(moduleId, ct);
        }
        return ct;
    }

    void markRefreshed(String moduleId) {
        // The in-memory refresh time is set to now, which shouldRequestConfig later compares with
        // the config interval.
        long refreshTime = System.currentTimeMillis();
        LogUtil.d(TAG, "refreshTime:" + refreshTime);
        lastRefreshTimes.put(moduleId, refreshTime);
        ConfigStorage.markRefreshed(moduleId);
    }

    /**
     * 获取配置ID
     *
     * @return configids
     */
    List<String> getConfigIds() {
        // Collects the package names of the cached configs only, skipping empty ones; returns null
        // rather than an empty list when nothing qualifies.
        if (moduleConfigs.size() == 0) {
            return null;
        }

        List<String> configIds = new ArrayList<>(moduleConfigs.size());
        Set<String> set = moduleConfigs.keySet();
        for (String key : set) {
            ModuleConfig config = moduleConfigs.get(key);
            if (config == null) {
                continue;
            }
            String configId = config.getModule().getPkgName();
            if (!TextUtils.isEmpty(configId)) {
                configIds.add(configId);
            }
        }
        if (configIds.size() == 0) {
            return null;
        }

        return configIds;
    }

    void incrementRetryCount(String moduleId) {
        // Each call lengthens the next wait by one step of retryIntervals, up to the 360-minute
        // cap.
        Integer count = MapUtil.getOrDefault(retryCounts, moduleId, 0);
        retryCounts.put(moduleId, ++count);
    }

    /**
     * 是否要向服务端请求配置 规则： 1.msv变化时，更新间隔超过或者最后更新时间超过 2.msv不变, 服务端规则更新时间跟本地不一样 3.首次更新
     *
     * @param moduleInfo 模块信息
     * @return 是否
     */
    private boolean shouldRequestConfig(ModuleInfo moduleInfo) {
        // Checks run in this order: module switch, retry back-off since the last sync, config
        // present, then version/interval, then the zero CT/PT case, then the CT/PT cache hit.
        if (!ConfigSwitch.isModuleEnabled(moduleInfo.getModuleId())) {
            return false;
        }

        String moduleId = moduleInfo.getModuleId();
        long now = System.currentTimeMillis();
        Long lastSyncTime = lastSyncTimes.get(resolveModuleId(moduleId));
        // With no recorded sync the gap is measured from 0, so it is far larger than any retry
        // wait and the check passes.
        long splitTime = now - (lastSyncTime == null ? 0 : lastSyncTime);
        long splitTimeAbs = Math.abs(splitTime);

        long retryTime = getRetryIntervalMs(getRetryCount(moduleId));

        StringBuffer sb = new StringBuffer(moduleInfo.getModuleId());
        sb.append(" check config ")
                .append(" spilt time:")
                .append(splitTimeAbs)
                .append("; retry time:")
                .append(retryTime)
                .append(";");

        // Example: after 2 failures the wait is 10 min, so a sync attempted 6 minutes ago blocks
        // this request.
        if (splitTimeAbs <= retryTime) {
            AppLogger.logInfo(TAG, sb.toString() + " return false");
            return false;
        }

        // Goes through loadConfig, which caches the result; it is null only when the module is not
        // registered.
        ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
        if (moduleConfig == null) {
            sb.append("module config id null! do not request!").append(";");
            AppLogger.logInfo(TAG, sb.toString() + " return false");
            return false;
        }
        long lastRefresh = getLastRefreshTime(moduleId);
        long spTime = Math.abs(now - lastRefresh);
        long configInterval = getConfigInterval(moduleId);

        sb.append("lastRefreshTime:").append(lastRefresh).append("; configInterval:").append(configInterval).append("; spTime:")
                .append(spTime).append("; versioncode:").append(moduleInfo.getVersionCode()).append("; modulever:")
                .append(moduleConfig.getModuleVersion());

        // The same version code and a refresh still inside the interval mean nothing is due.
        if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getModuleVersion())
                && spTime <= configInterval) {
            AppLogger.logInfo(TAG, sb.toString() + " return false");
            return false;
        }
        // A version or timestamp of 0 means no server data has been applied yet, so a request is
        // always wanted.
        if (0L == moduleConfig.getVersion() || 0L == moduleConfig.getTimestamp()) {
            AppLogger.logInfo(TAG, sb.toString() + " return true");
            return true;
        }
        // The config's version matches the cached CT and its timestamp the cached PT; the request
        // is suppressed only if both CT and PT requests were recorded within the current interval.
        if (moduleConfig.getVersion() == getCtValue(moduleId)
                && moduleConfig.getTimestamp() == getPtValue(moduleId)) {
            // 间隔一轮内一直命中CT/PT缓存机制则不触发本地到服务端请求
            if (Math.abs(getPtRequestTime(moduleId) - System.currentTimeMillis()) < configInterval
                    && Math.abs(getCtRequestTime(moduleId)- System.currentTimeMillis()) < configInterval) {
                AppLogger.logInfo(TAG, sb.toString() + " CT/PT return false");
                return false;
            }
        }
        AppLogger.logInfo(TAG, sb.toString() + " return true");
        return true;
    }

    /**
     * 获取重试间隔
     *
     * @param index 第几次重试
     * @return 重试间隔毫秒数
     */
    public long getRetryIntervalMs(int index) {
        try {
            // Indexes past the end clamp to the last step; a negative index throws and is caught,
            // also giving the last step. Example: index 2 gives 10 min, 600,000 ms; index 9 gives
            // 360 min, 21,600,000 ms.
            index = index >= retryIntervals.length ? retryIntervals.length - 1 : index;
            index = retryIntervals[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(TAG, "index is " + index, e);
            index = retryIntervals[retryIntervals.length - 1];
        }
        return index * 60 * 1000L;
    }

    /**
     * 初始化配置
     *
     * @param module 模块信息
     */
    public void initConfig(ModuleInfo module) {
        // A module already in the cache was initialised before, so nothing is done.
        if (moduleConfigs.containsKey(module.getModuleId())) {
            return;
        }

        String moduleId = module.getModuleId();
        long lastRefreshTime = getLastRefreshTime(moduleId);
        LogUtil.d(TAG, "initConfig: " + " updateTime= " + lastRefreshTime);
        // A module never refreshed requests at once.
        if (lastRefreshTime == 0) {
            requestConfig(module, true, 2);
            return;
        }

        // Deferred modules skip the stored config and only queue a delayed request.
        if (ModuleRegistry.isModuleDeferred(moduleId)) {
            requestConfig(module, false, 3);
        } else {
            ModuleConfig config = ConfigStorage.loadModuleConfig(moduleId);
            if (config == null) {
                requestConfig(module, true, 4);
            } else {
                updateConfig(config, true);
                requestConfig(module, false, 4);
            }
        }
    }

    void updateConfig(ModuleConfig config, boolean start) {
        // Deferred modules are never applied here, so their config is not cached by this path.
        if (ModuleRegistry.isModuleDeferred(config.getModuleId())) {
            return;
        }
        LogUtil.i(TAG, "updateConfig " + config.getModuleId());
        int moduleType = ModuleRegistry.getModuleType(config.getModuleId());
        ModuleInfo moudleInfo = ModuleRegistry.getModuleInfo(config.getModuleId());

        String uploadUrl = ModuleRegistry.resolveModuleValue(config.getModuleId(), moduleType);
        String logFullReport = "0";
        // Without registry info and with no resolved value the config is not applied.
        if (moudleInfo == null && TextUtils.isEmpty(uploadUrl)) {
            return;
        }
        cacheConfig(config);
        // For types 4 and 5, power saving is switched on exactly when the module's
        // power-saving-off value is "0".
        if (moduleType == 4 || moduleType == 5) {
            EventReportManager.getInstance().switchPowerSaving(logFullReport.equals(config
                    .getModule().getPowerSavingOff()));
        }
    }

    /**
     * 设置CT
     *
     * @param moduleId moduleId
     * @param ct ct
     */
    public void setCtValue(String moduleId, long ct) {
        // Persists and caches together so getCtValue does not need to reload from storage.
        ConfigStorage.saveCtValue(moduleId, ct);
        ctCache.put(moduleId, ct);
    }

    /**
     * 缓存配置文件
     *
     * @param moduleConfig config
     */
    public void cacheConfig(ModuleConfig moduleConfig) {
        if (moduleConfig == null) {
            return;
        }
        // Re-putting an existing module refreshes its time, so eviction removes the entry cached
        // least recently rather than the one first inserted.
        moduleConfigs.put(moduleConfig.getModuleId(), moduleConfig);
        configAddTimes.put(moduleConfig.getModuleId(), System.currentTimeMillis());
        // Only one entry is removed per call; since each put adds at most one, the cache returns
        // to 30 entries.
        if (moduleConfigs.size() > 30) {
            List<Map.Entry<String, Long>> configAddTimeList = new ArrayList<Map.Entry<String, Long>>(
                    configAddTimes.entrySet());
            Collections.sort(configAddTimeList, new Comparator<Map.Entry<String, Long>>() {

                @Override
                public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {

                    return o1.getValue().compareTo(o2.getValue());
                }
            });
            String moduleId = configAddTimeList.get(0).getKey();
            moduleConfigs.remove(moduleId);
            configAddTimes.remove(moduleId);
        }
    }

    /**
     * 加载模块配置文件
     *
     * @param module moduleId
     * @return ModuleConfig
     */
    public ModuleConfig loadConfig(String module) {
        ModuleConfig moduleConfig;
        // Returns null only for unregistered modules; otherwise it falls back from cache to
        // storage to a default whose module version is the app's current version code.
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(module);
        if (moduleInfo == null) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.w(TAG, module + " get the moduleInfo == null");
            } else {
                LogUtil.w(TAG, "moduleInfo == null");
            }
            return null;
        }

        moduleConfig = moduleConfigs.get(module);
        if (moduleConfig == null) {
            moduleConfig = ConfigStorage.loadModuleConfig(module);
        }

        if (moduleConfig == null) {
            moduleConfig = new ModuleConfig(module);
            moduleConfig.setModuleVersion(moduleInfo.getVersionCode());
            moduleConfig.setModule(ModuleDefaults.getDefaultModule(module));
        }
        // Every successful load re-caches the config, keeping frequently used modules out of
        // eviction.
        cacheConfig(moduleConfig);
        return moduleConfig;
    }

    /**
     * 根据EventId加载事件配置
     *
     * @param moduleId 模块ID
     * @param eventId EventID
     * @return EventConfig
     */
    public ModuleConfig.EventConfig getEventConfig(String moduleId, String eventId) {
        // A registered module always yields a config, possibly a default one, so a null here means
        // the module is unregistered or the config has no such event.
        ModuleConfig module = ConfigManager.getInstance().loadConfig(moduleId);

        if (module != null) {
            return module.getEventConfig(eventId);
        } else {
            return null;
        }
    }

    /**
     * 请求配置文件
     *
     * @param module 模块信息
     * @param immediately 是否立即请求
     * @param reason 请求原因
     */
    public synchronized void requestConfig(ModuleInfo module, boolean immediately, int reason) {
        // Synchronized so that checking and scheduling run as one step for concurrent callers;
        // invalid ids are rejected before any state is read.
        if (module == null || !RuleUtil.isLegalModuleId(module.getModuleId())) {
            AppLogger.logInfo(TAG, "moduleId is not legal");
            return;
        }

        if (!shouldRequestConfig(module)) {
            return;
        }
        scheduleRequest(module, immediately, false);
    }

    /**
     * 安排延时请求
     *
     * @param info 模块信息
     * @param immediately 是否立即请求
     * @param skipSplitTimeCheck 发送前是否跳过请求条件检查
     */
    public void scheduleRequest(ModuleInfo info, boolean immediately, boolean skipSplitTimeCheck) {
        // An immediate request bypasses pendingRequests and syncs on the caller's thread, even if
        // a delayed one is queued.
        if (immediately) {
            AppLogger.logDebug(TAG, info.getModuleId() + " request immediately");
            syncFromServer(info, skipSplitTimeCheck);
            return;
        }

        // A queued request for the same module absorbs this one.
        if (pendingRequests.containsKey(info.getModuleId())) {
            AppLogger.logDebug(TAG, info.getModuleId() + " requesting");
            return;
        } else {
            DelayedConfigRequest delayConfigRunnable = new DelayedConfigRequest(info, skipSplitTimeCheck);
            if (HandlerManager.getInstance().isHandlerStale(handler)) {
                handler = HandlerManager.getInstance().recreateHandler(handler);
            }
            long delayMillis;
            // Test mode waits a fixed 10 s; otherwise a random delay of 0 to 10 minutes spreads
            // requests over time.
            if (TestUtil.isInnerTestMode()) {
                delayMillis = 10 * 1000L;
            } else {
                delayMillis = new Random().nextInt(10 * 60 * 1000);
            }
            AppLogger.logDebug(TAG, info.getModuleId() + " request delay:" + delayMillis);
            handler.postDelayed(delayConfigRunnable,delayMillis);

            pendingRequests.put(info.getModuleId(), delayConfigRunnable);
        }
    }

    /**
     * 发送请求
     *
     * @param moduleInfo 模块信息
     * @param skipSplitTimeCheck 是否跳过请求条件检查
     */
    private void syncFromServer(ModuleInfo moduleInfo, boolean skipSplitTimeCheck) {
        // Cleared before anything else so that a later scheduleRequest can queue again, even when
        // this run ends up not requesting.
        pendingRequests.remove(moduleInfo.getModuleId());
        long refreshtime = System.currentTimeMillis();
        AppLogger.logInfo(TAG, "sync from server !!!! " + moduleInfo.getModuleId()
                + " time = " + refreshtime);
        // Delayed requests re-run the checks, because state may have changed while they waited,
        // unless the scheduler asked to skip them.
        if (skipSplitTimeCheck || shouldRequestConfig(moduleInfo)) {
            // When reporting is not allowed, the sync time is not recorded, so the retry window
            // does not start.
            if (!EventReportManager.getInstance().isReportAllowed()) {
                LogUtil.i(TAG, "config break by screen off");
                return;
            }
            // Recorded before the network call, so the retry back-off in shouldRequestConfig
            // counts from this attempt whatever the outcome.
            lastSyncTimes.put(resolveModuleId(moduleInfo.getModuleId()), refreshtime);
            ConfigSyncer.requestFromServer(moduleInfo);
        } else {
            AppLogger.logDebug(TAG, moduleInfo.getModuleId() + "can not request config");
        }
    }

    /**
     * 保存PT值
     *
     * @param moduleId moduleId
     * @param pt pt
     */
    public void savePtValue(String moduleId, long pt) {
        ConfigStorage.savePtValue(moduleId, pt);
        ptCache.put(moduleId, pt);
    }

    /**
     * 重置配置文件
     *
     * @param moduleId moduleID
     * @param moduleConfig config
     */
    void resetConfig(String moduleId, ModuleConfig moduleConfig) {
        // A successful sync clears the back-off and marks the refresh before the new config is
        // applied and persisted.
        retryCounts.put(moduleId, 0);
        markRefreshed(moduleId);
        if (moduleConfig != null) {
            updateConfig(moduleConfig, false);
            ConfigStorage.saveModuleConfig(moduleId, moduleConfig);
        }
    }

    /**
     * 延时请求配置
     */
    private static class DelayedConfigRequest implements Runnable {
        private ModuleInfo moduleInfo;
        private boolean skipCheck;

        @Override
        public void run() {
            // The handler callback only hands the work to the thread pool, so syncFromServer runs
            // there and not on the looper thread.
            VCodeThreadPool.getInstance().submit(new Runnable() {

                @Override
                public void run() {
                    LogUtil.d(TAG, "update config DelayRunnable running:"
                            + moduleInfo.getModuleId());
                    ConfigManager.getInstance().syncFromServer(moduleInfo, skipCheck);
                }
            });
        }

        private DelayedConfigRequest(ModuleInfo module, boolean skipCheck) {
            this.moduleInfo = module;
            this.skipCheck = skipCheck;
        }

    }

}
