/*
 * Stores trace events in a local database and uploads them, either one at a time right away or in
 * batches read back from the database. saveEvent and buildEntity check size and storage before
 * insertion. uploadImmediately falls back to inserting the event when the network, config or
 * report state forbids sending, or when the send fails. uploadTraceFromDb groups stored events by
 * version info and size into batches sent through reportTraceList. A per-module counter of pending
 * batches, together with the reportingModules flag, stops a second database pass from starting
 * while batches are still pending.
 */
package com.vivo.vcodeimpl.trace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbManager;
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

/**
 * Upload trace events to server
 */

public final class TraceUploader implements NetworkListener {
    private static final String TAG = RuleUtil.genTag(TraceUploader.class);
    private static final Object LOCK = new Object();
    private Context context;
    private EntityProcessor entityProcessor;
    private static TraceUploader instance;
    /**
     * Per-module flag set under LOCK when a database pass starts; markFinished clears it once the
     * module's pending-batch count falls to zero.
     */
    private static final Map<String, Boolean> reportingModules = new ConcurrentHashMap<>();
    /**
     * Per-module flag that makes the next non-immediate uploadTraceFromDb call return early and
     * reset the flag. It is set only for modules that already have an entry when a pass finds the
     * database empty, and cleared for all modules on a switch to Wi-Fi.
     */
    private static final Map<String, Boolean> delayReportingModules = new ConcurrentHashMap<>();
    /**
     * A plain HashMap is used. Every access to it is synchronized on the map itself, so concurrent
     * callbacks update it one at a time.
     */
    private static final Map<String, Integer> failCounts = new HashMap<>();

    /**
     * Registers the single instance as a network listener so onNetworkChanged can reset
     * delayReportingModules.
     */
    private TraceUploader() {
        this.context = TrackerConfigImpl.getInstance().getContext();
        this.entityProcessor = new EntityProcessor();
        ListenerRegistry.addListener(this);
    }

    /**
     * Releases a module after a pass that needs no further callbacks, or after a failed batch, by
     * telling the database the upload has ended and counting one batch as finished.
     */
    private void removeTraces(String moduleId) {
        TraceDbManager.getInstance().finishUpload(moduleId);
        markFinished(moduleId);
    }

    /**
     * Counts one batch of this module as done. When no batches remain pending, the module may
     * start another database pass.
     */
    private void markFinished(String moduleId) {
        synchronized (failCounts) {
            CounterUtil.decrement(failCounts, moduleId);
            if (CounterUtil.getCount(failCounts, moduleId) == 0) {
                reportingModules.put(moduleId, false);
            }
        }
    }

    /**
     * Starts another database upload only when no batch of this module is still pending.
     * handleUploadResult uses it to keep draining the table after a successful delete.
     */
    private void uploadTraceIfNeeded(String moduleId) {
        if (CounterUtil.getCount(failCounts, moduleId) == 0) {
            LogUtil.i(TAG, "uploadTrace");
            TraceDbManager.getInstance().triggerUpload(moduleId);
        }
    }

    /**
     * Replaces the shared processor for every module; the moduleId argument is not read.
     */
    public void resetProcessor(String moduleId) {
        this.entityProcessor = new EntityProcessor();
    }

    /**
     * Storage space is checked first, and setup runs before the size test because getSize is read
     * after setup. An entity over 20480 bytes, such as one of 20481, is reported as dropped with
     * reason 2 and never stored.
     */
    public void saveEvent(TraceDbEntity entity) {
        String moduleId = entity.getModuleId();
        if (!ConfigManager.getInstance().hasEnoughMemory()) {
            LogUtil.e(TAG, "sdcard no enough space");
            PCConnUtil.eventReport(entity.getRid(), 3, "no left space");
            QualityEventReporter.getInstance().reportEventDropped(moduleId, 1, entity.getEventId());
            return;
        }
        entityProcessor.setup(entity);
        LogUtil.i(TAG, "entity data size:" + entity.getSize());
        if (entity.getSize() > 20480L) {
            LogUtil.e(TAG, "params length limit 20k bytes, event is oversize " + entity.getEventId());
            PCConnUtil.eventReport(entity.getRid(),  3,"params length limit 20k bytes, event is oversize");
            QualityEventReporter.getInstance().reportEventDropped(moduleId, 2, entity.getEventId());
            return;
        }
        TraceDbManager.getInstance().insert(entity);
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * from each building one.
     */
    public static TraceUploader getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TraceUploader();
                }
            }
        }
        return instance;
    }

    public void deleteModuleTraces(String moduleId) {
        TraceDbManager.getInstance().deleteByModule(moduleId);
    }

    /**
     * Sends one event at once to the module's immediate URL. Unlike saveEvent, an oversize event
     * is dropped here, but an event blocked by network type, a missing config or a disallowed
     * report state is inserted into the database so a later delayed pass can send it.
     */
    public void uploadImmediately(final TraceDbEntity entity) {
        entityProcessor.setup(entity);
        final String moduleId = entity.getModuleId();
        if (entity.getSize() > 20480L) {
            LogUtil.e(TAG,"params length limit 20k bytes, event is oversize " + entity.getEventId());
            PCConnUtil.eventReport(entity.getRid(), 4,"params length limit 20k bytes, event is oversize");
            QualityEventReporter.getInstance().reportEventDropped(moduleId, 2, entity.getEventId());
            return;
        }
        if (!ConfigSwitch.isNetworkMatched(context, moduleId, entity.getEventId())) {
            TraceDbManager.getInstance().insert(entity);
            PCConnUtil.eventReport(entity.getRid(), 1,"net no match");
            QualityEventReporter.getInstance().reportUploadFailure(moduleId, 2);
            return;
        }

        // The request takes a list, so the single event is wrapped in a one-element list; its size
        // is reported on success.
        final List<TraceDbEntity> list = new ArrayList<>(1);
        list.add(entity);
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "trace imme event -> delay. config is null");
            PCConnUtil.eventReport(entity.getRid(), 1,"config is null");
            TraceDbManager.getInstance().insert(entity);
            return;
        }
        if (!EventReportManager.getInstance().isReportAllowed()) {
            LogUtil.i(TAG, "trace imm break by screen off");
            PCConnUtil.eventReport(entity.getRid(), 1,"screen off");
            TraceDbManager.getInstance().insert(entity);
            return;
        }
        TraceRequest.upload(config.getModule().getTraceImdUrl(), moduleId, list, CommonParams.getVersionInfo(moduleId),
        new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtil.i(TAG, "immediate trace event upload success");
                // A successful immediate send also starts delayed reporting for the module, so
                // events stored earlier get a chance to go out.
                PCConnUtil.eventReport(entity.getRid(), 2, null);
                QualityEventReporter.getInstance().reportUploadSuccess(moduleId, list.size(), new String[]{entity.getEventId()});
                EventReportManager.getInstance().startDelayReport(moduleId);
                updateModuleConfig(data, moduleId);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.i(TAG, "immediate trace event upload fail " + entity.getEventId() + ", " + errMsg);
                PCConnUtil.eventReport(entity.getRid(), 1,"upload fail");
                // The failed event is stored for a later delayed upload instead of being lost.
                TraceDbManager.getInstance().insert(entity);
                reportFailure(moduleId, errCode, errMsg);
            }
        });
    }

    /**
     * Deletes the uploaded entities from the database, using the single-row path for a list of
     * one. Returns true only if at least one row was removed, and false for a null or empty list.
     */
    private boolean deleteEntities(String moduleId, List<TraceDbEntity> list) {
        boolean modify = false;
        if (list != null && list.size() != 0) {
            if (list.size() == 1) {
                int num = TraceDbManager.getInstance().deleteEntity(list.get(0));
                if (num > 0) {
                    modify = true;
                }
            } else {
                int num = TraceDbManager.getInstance().deleteEntities(moduleId, list);
                if (num > 0) {
                    modify = true;
                }
            }
        }
        return modify;
    }

    /**
     * Returns null for a null event, for an entity over 20480 bytes after setup, or when the event
     * or module id is empty. Callers must therefore check for null before inserting.
     */
    public TraceDbEntity buildEntity(TraceEvent event) {
        if (event == null) {
            return null;
        }
        TraceDbEntity entity = EventReportManager.buildTraceEntity(event);
        entityProcessor.setup(entity);
        if (entity.getSize() > 20480L) {
            LogUtil.e(TAG, "params length limit 20k bytes, event is oversize " + entity.getEventId());
            PCConnUtil.eventReport(event.getRid(), 3,"params length limit 20k bytes, event is oversize");
            QualityEventReporter.getInstance().reportError(event.getModuleId(), 2);
            return null;
        }
        if (TextUtils.isEmpty(event.getEventId()) || TextUtils.isEmpty(event.getModuleId())) {
            LogUtil.e(TAG, "db entity invalid!!!");
            PCConnUtil.eventReport(event.getRid(), 3,"db entity invalid!!!");
            return null;
        }
        return entity;
    }

    /**
     * A null or empty list is ignored, so the database is not called for nothing.
     */
    public void insertEntities(List<TraceDbEntity> entities) {
        if (ListUtils.isEmpty(entities)) {
            return;
        }
        TraceDbManager.getInstance().insertAll(entities);
    }

    /**
     * Runs after a batch succeeds. An empty list still releases the module through removeTraces.
     * Otherwise the sent rows are deleted, the batch is marked finished, and a new pass is
     * triggered only if rows were actually deleted and no other batch is pending.
     */
    private void handleUploadResult(String moduleId, List<TraceDbEntity> entities) {
        if (entities == null || entities.size() <= 0) {
            LogUtil.e(TAG, "has no trace event to delete");
            removeTraces(moduleId);
            return;
        }
        PCConnUtil.onSuccess(entities, 2, null);
        boolean modify = deleteEntities(moduleId, entities);
        markFinished(moduleId);
        if (modify) {
            uploadTraceIfNeeded(moduleId);
        }
    }

    /**
     * Reads the server's answer from the "data" object. A new ptime or ctime is saved only when an
     * earlier non-zero value exists and differs. If cfgUpTime is later than the last refresh time,
     * for example 200 against 150, a fresh config request is scheduled for the registered module.
     */
    private void updateModuleConfig(JSONObject jsonObject, String moduleId) {
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        long version = dataObj.optLong("cfgUpTime", 0);
        long policyId = dataObj.optLong("ptime", 0);
        long ctime = dataObj.optLong("ctime", 0);
        if (policyId > 0) {
            long oldPolicyId = ConfigManager.getInstance().getPtValue(moduleId);
            if (oldPolicyId != 0 && oldPolicyId != policyId) {
                ConfigManager.getInstance().savePtValue(moduleId, policyId);
            }
        }
        if (ctime > 0) {
            long oldCTime = ConfigManager.getInstance().getCtValue(moduleId);
            if (oldCTime != 0 && oldCTime != ctime) {
                ConfigManager.getInstance().setCtValue(moduleId, ctime);
            }
        }
        long oldVersion = ConfigManager.getInstance().getLastRefreshTime(moduleId);
        if (version > oldVersion) {
            ModuleInfo info = ModuleRegistry.getModuleInfo(moduleId);
            if (info == null) {
                return;
            }
            ConfigManager.getInstance().scheduleRequest(info, false, true);
        }
    }

    /**
     * Reads stored events of one module and sends them in batches. Each early return before
     * reportingModules is set leaves the module free. Each return after it either calls
     * removeTraces or relies on the pending batch callbacks to release the module.
     */
    public void uploadTraceFromDb(final String moduleId, final boolean immediate) {
        LogUtil.d(TAG, "uploadTraceFromDb: " + moduleId);

        // Consumes a one-shot skip flag left by an earlier pass that found the table empty, so one
        // delayed trigger is ignored.
        if (!immediate && MapUtil.getOrDefault(delayReportingModules, moduleId, false)) {
            delayReportingModules.put(moduleId, false);
            return;
        }
        final ModuleConfig config;
        // Checking and setting the reporting flag under one lock keeps two callers from both
        // starting a pass for the same module.
        synchronized (LOCK) {
            if (MapUtil.getOrDefault(reportingModules, moduleId, false)) {
                LogUtil.i(TAG,moduleId + " isReporting!");
                return;
            }
            if (!ConfigSwitch.isModuleEnabled(moduleId)) {
                return;
            }
            config = ConfigManager.getInstance().loadConfig(moduleId);
            if (config == null) {
                LogUtil.i(TAG, "report trace delay, config is null!");
                return;
            }
            reportingModules.put(moduleId, true);
        }
        List<TraceDbEntity> traceList = TraceDbManager.getInstance().queryByModule(moduleId);
        if (traceList == null || traceList.size() <= 0) {
            LogUtil.i(TAG, "get trace db list is empty!");
            if (!immediate) {
                // Only a module that already has an entry gets the flag set, so
                // delayReportingModules never gains new keys here.
                synchronized (delayReportingModules) {
                    Boolean status = delayReportingModules.get(moduleId);
                    if (status != null) {
                        delayReportingModules.put(moduleId, true);
                    }
                }
            }
            removeTraces(moduleId);
            return;
        }
        LogUtil.d(TAG, "trace db list size: " + traceList.size());
        List<TraceDbEntity> unUploadList = new ArrayList<TraceDbEntity>();
        List<TraceDbEntity> tmpList = new ArrayList<TraceDbEntity>();
        // keep only events that are enabled and allowed on the current network
        int listSize = traceList.size();
        for (int i = 0; i < listSize; i ++) {
            TraceDbEntity entity = traceList.get(i);

            String eventId = entity.getEventId();
            // An event is skipped when its event config is missing or its post switch is off. An
            // event not allowed on the current network is skipped and counted as an upload failure
            // with reason 2.
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(eventId);
            if (eventConfig == null || !eventConfig.isPostSwitchOn()) {
                LogUtil.w(TAG, "event config is null or no enabled, eventId: " + eventId);
                continue;
            }
            if (!ConfigSwitch.isNetworkMatched(context, moduleId, eventId)) {
                QualityEventReporter.getInstance().reportUploadFailure(moduleId, 2);
                continue;
            }
            tmpList.add(entity);
        }
        LogUtil.d(TAG , "trace tmp list size: " + tmpList.size());
        if (tmpList.size() == 0) {
            removeTraces(moduleId);
            return;
        }

        // A delayed pass needs at least a tenth of the trigger size, counted over all queried
        // rows. For example, with a trigger size of 50 the limit is 5, so 4 stored events wait
        // while 5 are sent; an immediate pass ignores this limit.
        if (!immediate && traceList.size() < (int) (config.getModule().getTriggerUpSize() * 0.1)) {
            LogUtil.i(TAG,"get db list size smaller than 0.1 of trigger size!");
            removeTraces(moduleId);
            return;
        }
        int size = 0;
        VersionInfo totalVersionInfo = null;
        VersionInfo nowVersionInfo = null;
        boolean shouldReport = false;
        boolean versionChanged = false;
        boolean hasReported = false;
        int nowSize = tmpList.size();
        for (int i = 0;i < nowSize; i ++) {
            // The power and report state is checked again before every entity, so a pass can stop
            // between batches. removeTraces is needed only when no batch was sent, because sent
            // batches release the module through their callbacks.
            if (EventReportManager.getInstance().isPowerSavingActive() || !EventReportManager.getInstance().isReportAllowed()) {// power saving or report not allowed
                LogUtil.i(TAG, "trace report break by power saving");
                if (!hasReported) {
                    removeTraces(moduleId);
                }
                return;
            }
            TraceDbEntity entity = tmpList.get(i);
            nowVersionInfo = null;
            // A version string that fails to parse leaves nowVersionInfo null, and such an entity
            // is then grouped with the current batch.
            try {
                String versionStr = entity.getVersionInfo();
                if (versionStr != null) {
                    nowVersionInfo = FastJsonUtils.parseObject(versionStr, VersionInfo.class);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "parse version info error " + e);
            }
            // The first entity with version info fixes the version for the batch being filled.
            if (totalVersionInfo == null) {
                totalVersionInfo = nowVersionInfo;
            }
            if (nowVersionInfo != null && !nowVersionInfo.equals(totalVersionInfo)){
                shouldReport = true;
                versionChanged = true;
            }else{
                if (!entity.isSetup()) {
                    entityProcessor.setup(entity);
                }
                unUploadList.add(entity);
                long dataLen = entity.getSize();
                // An entity whose computed size is zero is measured by the length of its JSON text
                // so the batch size still grows.
                if (dataLen == 0) {
                    String jsonStr = FastJsonUtils.toJsonString(entity);
                    dataLen = (long) jsonStr.length();
                }
                size += dataLen;
                // Reaching the size limit closes the current batch; the entity just added goes
                // into it.
                if (ConfigSwitch.isSizeExceeded(size)) {
                    shouldReport = true;
                }
            }
            // once the version has changed, every following event is sent on its own
            if (shouldReport || versionChanged) {
                // A batch whose entities carried no version info is sent with the module's current
                // version info.
                if (totalVersionInfo == null) {
                    totalVersionInfo = CommonParams.getVersionInfo(moduleId);
                }
                // The batch is sent as a separate list because unUploadList is cleared and reused
                // right after the call.
                List<TraceDbEntity> uploadList = new ArrayList<TraceDbEntity>(unUploadList);
                LogUtil.i(TAG, "upload filled data count = :" + unUploadList.size());
                reportTraceList(moduleId, config.getModule().getTraceDelayUrl(), uploadList, new VersionInfo(totalVersionInfo));
                hasReported = true;
                unUploadList.clear();
                // The next batch starts with the version of the entity that ended this one.
                totalVersionInfo = nowVersionInfo;
                size = 0;
                shouldReport = false;
            }
        }
        // Whatever is left after the loop goes out as one last batch.
        if (unUploadList.size() > 0) {
            if (totalVersionInfo == null) {
                totalVersionInfo = CommonParams.getVersionInfo(moduleId);
            }
            List<TraceDbEntity> uploadList = new ArrayList<TraceDbEntity>(unUploadList);
            LogUtil.i(TAG, "upload append data count: " + unUploadList.size());
            reportTraceList(moduleId, config.getModule().getTraceDelayUrl(), uploadList, new VersionInfo(totalVersionInfo));
            hasReported = true;
            unUploadList.clear();
        }
        tmpList.clear();
        // If every entity was filtered out, nothing was sent, so the module is released here.
        if (!hasReported) {
            removeTraces(moduleId);
        }
    }

    /**
     * Each call raises the module's pending-batch count before sending. Both callbacks lower it
     * again, on success through handleUploadResult and on error through removeTraces, and the
     * failed rows stay in the database.
     */
    private void reportTraceList(final String moduleId, String channelKey, final List<TraceDbEntity> entities, VersionInfo versionInfo) {
        CounterUtil.increment(failCounts, moduleId);
        LogUtil.d(TAG, "reportTraceDataList");
        TraceRequest.upload(channelKey, moduleId, entities, versionInfo, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String[] eventIds = new String[entities.size()];
                for (int i = 0; i < entities.size(); i ++) {
                    eventIds[i] = entities.get(i).getEventId();
                }
                LogUtil.i(TAG, "delay trace upload success");
                QualityEventReporter.getInstance().reportUploadSuccess(moduleId, entities.size(), eventIds);
                // getInstance is used because the callback may run on another thread; it reaches
                // the same single instance.
                getInstance().handleUploadResult(moduleId, entities);
                updateModuleConfig(data, moduleId);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.i(TAG, "delay trace upload fail " + errMsg);
                removeTraces(moduleId);
                reportFailure(moduleId, errCode, errMsg);
            }
        });
    }

    /**
     * Turns a request error code into a failure reason for quality reporting: 1 stays 1, 5 becomes
     * 7, 6 becomes 8, 7 becomes 6, and any other code becomes 5.
     */
    private void reportFailure(String moduleId, int errCode, String errMsg) {
        switch (errCode) {
            case 1:
                QualityEventReporter.getInstance().reportUploadFailure(moduleId, 1);
                break;
            case 5:
                QualityEventReporter.getInstance().reportUploadFailure(moduleId, 7);
                break;
            case 6:
                QualityEventReporter.getInstance().reportUploadFailure(moduleId, 8);
                break;
            case 7:
                QualityEventReporter.getInstance().reportUploadFailure(moduleId, 6);
                break;
            default:
                QualityEventReporter.getInstance().reportUploadFailure(moduleId, 5);
                break;
        }
    }

    @Override
    public void onNetworkChanged(Bundle bundle) {
        int networkType = bundle.getInt("network_type");
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            synchronized (delayReportingModules) {
                delayReportingModules.clear();
            }
        }
    }
}
