/*
 * Stores single events in a local database and uploads them, either one at a time right away or
 * later in batches read back from the database. reportImmediately runs a chain of checks (module
 * config, event config, report switch, network match, report permission) and hands the event to
 * storeEvent whenever a check fails or the upload errors. reportFromDatabase filters the stored
 * events and splits them into batches by payload size or by a change of version info, then sends
 * each batch through reportBatch. Three static maps hold per-module state shared by all these
 * paths: a busy flag, a count of batches still in flight, and a flag that skips non-forced
 * database passes. After a batch succeeds its rows are deleted, and another database upload is
 * triggered once no batch is pending.
 */
package com.vivo.vcodeimpl.singleupload;

import android.content.Context;
import android.os.Bundle;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.db.event.EventDatabase;
import com.vivo.vcodeimpl.db.entity.EventEntity;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.desen.DesenManager;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.network.ListenerRegistry;
import com.vivo.vcodeimpl.network.NetworkListener;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.CounterUtil;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.params.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class SingleEventReporter implements NetworkListener {
    private static final String TAG = RuleUtil.genTag(SingleEventReporter.class);
    private static final Object LOCK = new Object();
    private static SingleEventReporter instance;
    /**
     * Taken once, when the singleton is created; it is used only for the network-match checks.
     */
    private final Context context = TrackerConfigImpl.getInstance().getContext();

    /**
     * True while a database pass for the module is running. reportFromDatabase checks and sets it
     * under LOCK, so only one pass per module can start; updateUploadingState sets it back to
     * false once the module's pending count reaches zero.
     */
    private static final Map<String, Boolean> uploadingModules = new ConcurrentHashMap<>();
    /**
     * This is a plain HashMap, read and changed from upload callbacks through CounterUtil while
     * holding its own monitor.
     */
    private static final Map<String, Integer> pendingCounts = new HashMap<>();
    /**
     * A true entry makes the next non-forced reportFromDatabase call reset it to false and return
     * without reading the database. The whole map is cleared when onNetworkChanged sees
     * network_type 1.
     */
    private static final Map<String, Boolean> networkBlockedModules = new ConcurrentHashMap<>();

    /**
     * Registers the instance for network callbacks; getInstance builds it under LOCK, so
     * registration happens once.
     */
    private SingleEventReporter() {
        ListenerRegistry.register(this);
    }

    /**
     * 记录单条事件埋点
     */
    public void storeEvent(SingleEvent event) {
        // The memory check comes first, so on low space nothing is desensitized or inserted; the
        // failure is recorded and the rid is reported with status 3.
        String moduleId = event.getModuleId();

        if (!ConfigManager.getInstance().hasEnoughMemory()) {
            LogUtil.e(TAG, "sdcard no enough space");
            QualityEventReporter.getInstance().recordEventFailure(moduleId, 1, event.getEventId());
            PCConnUtil.eventReport(event.getRid(), 3, "no left space");
            return;
        }
        // 脱敏处理
        DesenManager.getInstance().deSensitization(event);

        // A null entity is dropped with status 3 and never reaches the database.
        EventEntity entity = EventRecordFactory.createEntity(event);
        if (entity == null) {
            PCConnUtil.eventReport(event.getRid(), 3, "event null");
            return;
        }
        EventDatabase.getInstance().insert(entity);
    }

    /**
     * Lazily creates the singleton, checking again inside LOCK so that two threads racing on the
     * first call end up with one instance.
     */
    public static SingleEventReporter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SingleEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Releases the module in the database and decrements its pending count through
     * updateUploadingState. It is called both when a batch fails and on the early exits of
     * reportFromDatabase that sent no batch.
     */
    private void removeModuleAndRelease(String moduleId) {
        EventDatabase.getInstance().releaseModule(moduleId);
        updateUploadingState(moduleId);
    }

    public void deleteModuleEvents(String moduleId) {
        EventDatabase.getInstance().deleteByModule(moduleId);
    }

    /**
     * 单条事件埋点直接上报
     */
    public void reportImmediately(final SingleEvent event) {
        // Each fallback below defers the event to the database with storeEvent and reports the rid
        // with status 1 and a reason string. Only a null entity is dropped outright, with status
        // 3.
        final String moduleId = event.getModuleId();
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "single imme -> delay. config is null " + event.getEventId());
            SingleEventReporter.getInstance().storeEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "module config null");
            return;
        }

        ModuleConfig.EventConfig eventConfig = config.getEventConfig(event.getEventId());
        // 单条延迟上报，直接缓存到DB进行处理
        if (eventConfig == null) {
            LogUtil.d(TAG, "single event config null! immediate -> delay " + event.getEventId());
            SingleEventReporter.getInstance().storeEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "event config null");
            return;
        }

        LogUtil.d(TAG, "onSingleImmediateEvent moduleId:" + moduleId + "eventID : "
                + event.getEventId() + " netType: " + eventConfig.getNetType());

        // 单条延迟处理
        if (!ConfigSwitch.isReportEnabled(config)) {
            LogUtil.d(TAG, "module report switch close! immediate -> delay " + event.getEventId());
            SingleEventReporter.getInstance().storeEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "report switch close");
            return;
        }

        // 网络判断不满足，缓存到DB
        if (!ConfigSwitch.isNetworkMatched(context, moduleId, event.getEventId())) {
            LogUtil.d(TAG, "event network not match! immediate -> delay " + event.getEventId());
            SingleEventReporter.getInstance().storeEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "net no match");
            QualityEventReporter.getInstance().recordModuleFailure(moduleId, 2);
            return;
        }

        // 进行数据加密/脱敏处理
        DesenManager.getInstance().deSensitization(event);

        // 构造数据，单条直接上报
        final EventEntity record = EventRecordFactory.createEntity(event);
        if (record == null) {
            PCConnUtil.eventReport(event.getRid(), 3, "event is null");
            return;
        }

        // This check comes after the entity is built, so a refused report still stores the
        // original event through storeEvent.
        if (!EventReportManager.getInstance().isReportAllowed()) {
            LogUtil.i(TAG, "single imm break by screen off");
            SingleEventReporter.getInstance().storeEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "screen off");
            return;
        }
        // uploadEvents takes a list, so the single record is wrapped in one. It uses the module's
        // immediate URL and its current version info.
        List<EventEntity> list = new ArrayList<>(1);
        list.add(record);

        EventRecordFactory.uploadEvents(moduleId, list, config.getModule().getSingleImdUrl(),
                CommonParams.getVersionInfo(moduleId), new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        LogUtil.i(TAG, "immediate single upload success");
                        //传给后台成功，回报平台
                        PCConnUtil.eventReport(event.getRid(), 2, null);
                        QualityEventReporter.getInstance().recordSuccess(moduleId, 1, new String[]{record.getEventId()});
                        // On success, a delayed report is started for the module so that stored
                        // events can follow, and any server times in the response are applied.
                        EventReportManager.getInstance().startDelayReport(moduleId);
                        applyServerTimes(data, moduleId);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        LogUtil.i(TAG, "imme single upload fail " +
                                "immediate -> delay " + event.getEventId() + ", " + errMsg);
                        //传给后台失败，回报平台
                        PCConnUtil.eventReport(event.getRid(), 1, "upload fail");
                        // On failure, the event is stored again for a later batch upload, and
                        // errCode is mapped to a quality failure code.
                        SingleEventReporter.getInstance().storeEvent(event);
                        recordUploadFailure(moduleId, errCode, errMsg);
                    }
                });
    }

    @Override
    public void onNetworkChanged(Bundle eventBundle) {
        // Only network_type 1 clears the blocked flags; every other type is ignored. The lock on
        // the map matches the block in reportFromDatabase.
        if (eventBundle.getInt("network_type") != 1) {
            return;
        }
        synchronized (networkBlockedModules) {
            networkBlockedModules.clear();
        }
    }

    /**
     * Returns false for a null or empty list. A single record goes through deleteEvent, larger
     * lists through deleteEvents; the result is true when at least one row was reported deleted.
     */
    private boolean deleteRecords(String moduleId, List<EventEntity> records) {
        if (records == null || records.size() == 0) {
            return false;
        }
        if (records.size() == 1) {
            return EventDatabase.getInstance().deleteEvent(records.get(0)) > 0;
        } else {
            return EventDatabase.getInstance().deleteEvents(moduleId, records) > 0;
        }
    }


    /**
     * 批量数据保存到数据库
     *
     * @param records 批量数据
     */
    public void saveRecords(List<EventEntity> records) {
        // A null or empty list is ignored.
        if (ListUtils.isEmpty(records)) {
            return;
        }
        EventDatabase.getInstance().insertAll(records);
    }

    /**
     * 批量数据，从数据库读取上报
     *
     * @param moduleId 模块id
     * @param commit    是否强制上报
     */
    public void reportFromDatabase(String moduleId, boolean commit) {
        LogUtil.i(TAG, "reportSingleDataFromDB moduleId: " + moduleId);
        // A set flag is used up by exactly one non-forced call: that call clears it and skips the
        // pass, and the next non-forced call proceeds. A forced call (commit true) ignores the
        // flag.
        if (!commit && (Boolean) MapUtil.getOrDefault(networkBlockedModules, moduleId, false)) {
            networkBlockedModules.put(moduleId, false);
            return;
        }

        ModuleConfig config;
        // The busy check, the config load, the switch check and the busy mark all happen under
        // LOCK, so two calls for the same module cannot both start. If reporting is disabled, the
        // method returns before the module is marked busy.
        synchronized (LOCK) {
            if ((Boolean) MapUtil.getOrDefault(uploadingModules, moduleId, false)) {
                LogUtil.i(TAG, "reportSingleDataFromDB: db is busy");
                return;
            }
            config = ConfigManager.getInstance().loadConfig(moduleId);
            if (!ConfigSwitch.isReportEnabled(config)) {
                return;
            }
            uploadingModules.put(moduleId, true);
        }
        List<EventEntity> dbList;
        dbList = EventDatabase.getInstance().querySingleEvents(moduleId);
        if (dbList != null && dbList.size() > 0) {
            LogUtil.d(TAG, "single db list size: " + dbList.size());
            List<EventEntity> tmpList = new ArrayList<>();
            // 筛选出单条需要传输的埋点
            // quality中记录1.全网络下被拦截的埋点
            for (int i = 0; i < dbList.size(); i++) {
                EventEntity eventEntity = dbList.get(i);
                String ename = eventEntity.getEventId();
                ModuleConfig.EventConfig eventConfig = config.getEventConfig(ename);
                //判断是否是单条事件
                if (eventConfig == null || !eventConfig.isPostSwitchOn()) {
                    continue;
                }
                // 单条比较全网络
                if (!ConfigSwitch.isNetworkMatched(context, moduleId, ename)) {
                    QualityEventReporter.getInstance().recordModuleFailure(moduleId, 2);
                    continue;
                }
                tmpList.add(eventEntity);
            }

            LogUtil.d(TAG, "single tmp list size: " + tmpList.size());
            if (tmpList.size() == 0) {
                // 整个模块的事件都没有上报，释放状态
                removeModuleAndRelease(moduleId);
                return;
            }
            // 非强制上报时，db中数据不足0.1 * Trigger 不触发流量
            if (!commit && dbList.size() < (int) (config.getModule().getTriggerUpSize() * 0.1)) {
                LogUtil.i(TAG, "get db list size smaller than 0.1 of trigger size!");
                // 整个模块的事件都没有上报，释放状态
                removeModuleAndRelease(moduleId);
                return;
            }
            // 批量数据上报
            List<EventEntity> records = new ArrayList<>();
            // The reference version starts as the module's current one; if that is null, the first
            // record's parsed version becomes the reference.
            VersionInfo versionInfo = CommonParams.getVersionInfo(moduleId);
            boolean isEmpty = true, versionDiff = false;
            int dataSize = 0;
            for (int i = 0; i < tmpList.size(); i++) {
                // Checked before every record. If the pass stops before any batch was sent
                // (isEmpty), the module is released here; otherwise the callbacks of the batches
                // already sent clear the busy state. Records gathered but not yet sent stay in the
                // database.
                if (EventReportManager.getInstance().isPowerSavingActive() || !EventReportManager.getInstance().isReportAllowed()) {
                    LogUtil.i(TAG, "sigle report break by power saving");
                    // 节约模式，取消上报DB任务，只保留数据库信息
                    if (isEmpty) {
                        removeModuleAndRelease(moduleId);
                    }
                    return;
                }

                EventEntity eventEntity = tmpList.get(i);
                VersionInfo versionInfoTmp = parseVersionInfo(eventEntity);
                if (versionInfo == null) {
                    versionInfo = versionInfoTmp;
                }

                // 判定预置应用的appVersion是否相等。
                if (versionInfoTmp != null && !versionInfoTmp.equals(versionInfo)) {
                    versionDiff = true;
                } else {
                    records.add(eventEntity);

                    // When no size was stored, the byte length of the event JSON in the platform
                    // charset is used instead.
                    long entitySize = eventEntity.getSize();
                    if (entitySize == 0) {
                        entitySize = eventEntity.getEventJson().getBytes().length;
                    }
                    dataSize += entitySize;
                }

                // After a size flush the record just added goes out with the batch. After a
                // version flush the differing record starts the next batch, and its version
                // becomes the reference. records is copied because it is cleared and reused while
                // the upload runs asynchronously.
                if (ConfigSwitch.isSizeExceeded(dataSize) || versionDiff) {
                    if (versionInfo == null) {
                        versionInfo = CommonParams.getVersionInfo(moduleId);
                    }
                    final List<EventEntity> commitList = new ArrayList<>(records);
                    LogUtil.i(TAG, "upload filled data count = :" + records.size());
                    reportBatch(moduleId, config.getModule().getSingleDelayUrl(), commitList, new VersionInfo(versionInfo));
                    records.clear();
                    // 处理差异化发布剩余的数据
                    if (versionDiff) {
                        records.add(eventEntity);
                    }
                    dataSize = 0;
                    isEmpty = false;
                    versionDiff = false;
                    versionInfo = versionInfoTmp;
                }
            }
            // 处理可能剩下的数据
            if (records.size() > 0) {
                if (versionInfo == null) {
                    versionInfo = CommonParams.getVersionInfo(moduleId);
                }
                final List<EventEntity> commitList = new ArrayList<>(records);
                LogUtil.i(TAG, "upload append data count: " + records.size());
                reportBatch(moduleId, config.getModule().getSingleDelayUrl(), commitList, new VersionInfo(versionInfo));
                records.clear();
                isEmpty = false;
            }
            tmpList.clear();
            if (isEmpty) {
                // 整个模块的事件都没有上报，释放状态
                removeModuleAndRelease(moduleId);
            }
            return;
        }
        LogUtil.i(TAG, "get single db list is empty!");

        // After a non-forced pass finds the database empty, only modules that already have an
        // entry in the map are flagged to skip their next non-forced pass.
        if (!commit) {
            synchronized (networkBlockedModules) {
                if (networkBlockedModules.get(moduleId) != null) {
                    networkBlockedModules.put(moduleId, true);
                }
            }
        }
        // 整个模块的事件都没有上报，释放状态
        removeModuleAndRelease(moduleId);
    }

    /**
     * Returns null when the entity has no version string or when parsing throws; the exception is
     * only logged.
     */
    private VersionInfo parseVersionInfo(EventEntity eventEntity) {
        try {
            String versionStr = eventEntity.getVersionInfo();
            if (versionStr != null) {
                return FastJsonUtils.parseObject(versionStr, VersionInfo.class);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parse version info error " + e);
        }
        return null;
    }

    /**
     * The pending count is raised before the upload starts, so the module becomes idle only after
     * every batch sent by the pass has reached a callback. On success the rows are deleted; on
     * error they stay in the database and the count is lowered through removeModuleAndRelease.
     */
    private void reportBatch(String moduleId, String url, final List<EventEntity> records, VersionInfo versionInfo) {
        CounterUtil.increment(pendingCounts, moduleId);
        LogUtil.d(TAG, "reportSingleDataList");
        // 构造数据，上报
        EventRecordFactory.uploadEvents(moduleId, records, url,
                versionInfo, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String[] eventIdArray = new String[records.size()];
                        for (int i = 0; i < records.size(); i++) {
                            eventIdArray[i] = records.get(i).getEventId();
                        }
                        LogUtil.i(TAG, "delay single upload success");
                        QualityEventReporter.getInstance().recordSuccess(moduleId, records.size(), eventIdArray);
                        SingleEventReporter.getInstance().onRecordsUploaded(moduleId, records);
                        applyServerTimes(data, moduleId);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        LogUtil.i(TAG, "delay single upload fail " + errMsg);
                        recordUploadFailure(moduleId, errCode, errMsg);
                        removeModuleAndRelease(moduleId);
                    }
                });
    }


    private void recordUploadFailure(String moduleId, int errCode, String errMsg) {
        // Error codes 1, 5, 6 and 7 map to quality failure codes 1, 7, 8 and 6; every other code
        // maps to 5.
        switch (errCode) {
            case 1:
                QualityEventReporter.getInstance().recordModuleFailure(moduleId, 1);
                break;
            case 5:
                QualityEventReporter.getInstance().recordModuleFailure(moduleId, 7);
                break;
            case 6:
                QualityEventReporter.getInstance().recordModuleFailure(moduleId, 8);
                break;
            case 7:
                QualityEventReporter.getInstance().recordModuleFailure(moduleId, 6);
                break;
            default:
                QualityEventReporter.getInstance().recordModuleFailure(moduleId, 5);
                break;
        }
    }

    /**
     * Reads the optional "data" object of the response; if it is missing, nothing is saved.
     */
    private void applyServerTimes(JSONObject data, String moduleId) {
        JSONObject dataObj = data.optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        long cfgUpTime = dataObj.optLong("cfgUpTime", 0);
        long ptTmp = dataObj.optLong("ptime", 0);
        long ctTmp = dataObj.optLong("ctime", 0);
        //获取并保存pt时间
        if (ptTmp > 0) {
            final long lastPt = ConfigManager.getInstance().getPtValue(moduleId);
            final long lastRequestCtTime = ConfigManager.getInstance().getCtRequestTime(moduleId);
            // The value is saved when none is stored, when it changed, or when more than 60000 ms
            // have passed since the time from getCtRequestTime. Example: the same ptime 30 s after
            // the last record is skipped; at 61 s it is saved again. The ct branch below pairs in
            // the other direction, with getPtRequestTime and recordPtRequest.
            if (lastPt == 0 || lastPt != ptTmp || System.currentTimeMillis() - lastRequestCtTime > 60 * 1000L) {
                ConfigManager.getInstance().savePtValue(moduleId, ptTmp);
                ConfigManager.getInstance().recordCtRequest(moduleId);
            }
        }

        //获取并保存ct时间
        if (ctTmp > 0) {
            final long lastCt = ConfigManager.getInstance().getCtValue(moduleId);
            final long lastRequestPtTime = ConfigManager.getInstance().getPtRequestTime(moduleId);
            if (lastCt == 0 || lastCt != ctTmp || System.currentTimeMillis() - lastRequestPtTime > 60 * 1000L) {
                ConfigManager.getInstance().setCtValue(moduleId, ctTmp);
                ConfigManager.getInstance().recordPtRequest(moduleId);
            }
        }

        //获取并保存cfgUpTime时间
        if (cfgUpTime > ConfigManager.getInstance().getLastRefreshTime(moduleId)) {
            ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(moduleId);
            if (moduleInfo != null) {
                ConfigManager.getInstance().scheduleRequest(moduleInfo, false, true);
            }
        }
    }

    /**
     * An empty list only releases the module. Otherwise the rids are reported with status 2, the
     * rows are deleted, and the count is lowered. A new upload is triggered only if something was
     * actually deleted, so a pass that deleted nothing does not start another.
     */
    private void onRecordsUploaded(String moduleId, List<EventEntity> records) {
        if (records == null || records.size() <= 0) {
            LogUtil.e(TAG, "has no single event to delete");
            // 整个模块的事件都没有上报，释放状态
            removeModuleAndRelease(moduleId);
            return;
        }
        PCConnUtil.onSuccess(records, 2, null);
        boolean hasDeleted = deleteRecords(moduleId, records);
        updateUploadingState(moduleId);
        if (hasDeleted) {
            uploadIfIdle(moduleId);
        }
    }

    private void updateUploadingState(String moduleId) {
        // The decrement and the zero check happen under one lock on pendingCounts, so the busy
        // flag is cleared only when the count read is the one just updated.
        synchronized (pendingCounts) {
            CounterUtil.decrement(pendingCounts, moduleId);
            if (CounterUtil.getCount(pendingCounts, moduleId) == 0) {
                uploadingModules.put(moduleId, false);
            }
        }
    }

    private void uploadIfIdle(String moduleId) {
        // Reads the count without taking the pendingCounts lock; the database upload is triggered
        // only when no batch of the module is still in flight.
        if (CounterUtil.getCount(pendingCounts, moduleId) == 0) {
            LogUtil.i(TAG, "uploadSingle");
            EventDatabase.getInstance().triggerSingleUpload(moduleId);
        }
    }
}
