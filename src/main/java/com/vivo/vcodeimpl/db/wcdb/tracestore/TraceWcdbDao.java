/*
 * Stores trace events in a per-module SQLite table and, after each insert, either starts an upload
 * or purges old rows. Single and batch inserts write every entity field as a column, with maps
 * serialized to JSON and the deleted flag set to 0. The insert hooks notifyInserted and
 * notifyBatchInserted report the outcome, then call triggerUploadIfNeeded or clearExpiredData
 * depending on network, switch, power and per-event delay checks. doQuery reads back rows that can
 * be uploaded now, filtered by the current network type, the deleted flag and each row's delay.
 * clearExpiredData writes the row count it computes into the curCounts map it shares with the base
 * DAO.
 */
package com.vivo.vcodeimpl.db.wcdb.tracestore;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.wcdb.store.BaseEntityDao;
import com.vivo.vcodeimpl.db.wcdb.store.DbHelperBase;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodeimpl.trace.TraceUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared instance is reached through getInstance; the protected constructor and newHelper
 * let a subclass supply its own TraceDbHelper.
 */
public class TraceWcdbDao extends BaseEntityDao<TraceDbEntity, DbHelperBase> implements EntityStore<TraceDbEntity> {

    protected TraceWcdbDao() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is built
     * lazily and only once by the JVM's class initialization.
     */
    private static class SingletonHolder {
        private static final TraceWcdbDao INSTANCE = new TraceWcdbDao();
    }

    /**
     * Builds one row from the entity and inserts it. The setup flag is stored as 1 or 0 so doQuery
     * can compare it against 1. The three parameter maps are stored as JSON and parsed back with
     * MapUtil.fromJson.
     */
    @Override
    protected int doInsert(SQLiteDatabase db, String tableName, TraceDbEntity entity) throws Exception {
        ContentValues traceEntityContentValues = new ContentValues();
        traceEntityContentValues.put("event_id", entity.getEventId());
        traceEntityContentValues.put("event_time", entity.getEventTime());
        traceEntityContentValues.put("st", entity.getStartTime());
        traceEntityContentValues.put("net_limit", entity.getNetLimit());
        traceEntityContentValues.put("sid", entity.getSessionId());
        traceEntityContentValues.put("setup", entity.isSetup() ? 1 : 0);
        traceEntityContentValues.put("tid", entity.getTraceId());
        traceEntityContentValues.put("params", MapUtil.toJson(entity.getParams()));
        traceEntityContentValues.put("pierce_params", MapUtil.toJson(entity.getPierceParams()));
        traceEntityContentValues.put("pre_params", MapUtil.toJson(entity.getPreParams()));
        traceEntityContentValues.put("size", entity.getSize());
        traceEntityContentValues.put("ms", entity.getMs());
        traceEntityContentValues.put("no", entity.getNo());
        traceEntityContentValues.put("rid", entity.getRid());
        traceEntityContentValues.put("deleted", 0);
        traceEntityContentValues.put("versionInfo", entity.getVersionInfo());
        traceEntityContentValues.put("delay_time", entity.getDelayTime());
        // SQLite insert returns the new row id, or -1 on failure; notifyInserted treats only
        // positive values as success.
        return (int) db.insert(tableName, null, traceEntityContentValues);
    }

    @Override
    protected int doUpdate(SQLiteDatabase db, String tableName, TraceDbEntity entity) throws Exception {
        return 0;
    }

    /**
     * Returns true as soon as one entity has an event config whose random delay is exactly 0.
     * Entities without a config are skipped, and a null or empty list gives false. For example,
     * delays of 30 and 0 give true, and delays of 30 and 5 give false.
     */
    public boolean shouldUploadImmediately(ModuleConfig moduleConfig, List<TraceDbEntity> list) {
        if (!ListUtils.isEmpty(list)) {
            for (TraceDbEntity entity : list) {
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(entity.getEventId());
                if (eventConfig == null || eventConfig.getRandomDelay() != 0) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts rows one at a time and returns how many got a positive row id. For example, 5
     * entities with one failed insert return 4. afterInsert runs only for the rows that succeeded.
     */
    @Override
    protected int doInsertBatch(SQLiteDatabase db, String tableName, List list) throws Exception {
        int successCount = 0;
        for (Object item : list) {
            TraceDbEntity entity = (TraceDbEntity) item;
            ContentValues values = new ContentValues();
            values.put("event_id", entity.getEventId());
            values.put("event_time", entity.getEventTime());
            // The batch path writes the "st" column, as doInsert does. Rows
            // inserted in batches keep the entity's start time.
            values.put("st", entity.getStartTime());
            values.put("net_limit", entity.getNetLimit());
            values.put("sid", entity.getSessionId());
            values.put("setup", entity.isSetup() ? 1 : 0);
            values.put("tid", entity.getTraceId());
            values.put("params", MapUtil.toJson(entity.getParams()));
            values.put("pierce_params", MapUtil.toJson(entity.getPierceParams()));
            values.put("pre_params", MapUtil.toJson(entity.getPreParams()));
            values.put("size", entity.getSize());
            values.put("ms", entity.getMs());
            values.put("no", entity.getNo());
            values.put("rid", entity.getRid());
            values.put("deleted", 0);
            values.put("versionInfo", entity.getVersionInfo());
            values.put("delay_time", entity.getDelayTime());
            int rowId = (int) db.insert(tableName, null, values);
            if (rowId > 0) {
                successCount++;
                afterInsert(rowId, entity);
            }
        }
        return successCount;
    }

    @Override
    protected void onDeleted(int num) throws Exception {
    }

    @Override
    protected void notifyDeleted(String moduleId, int num) throws Exception {
    }

    /**
     * Public purge entry point. tableHelper must be a TraceDbHelper for the cast to work. A null
     * database or any exception is only logged, so callers never see a failure.
     */
    @Override
    public void clearExpired(String moduleId) {
        try {
            SQLiteDatabase db = ((TraceDbHelper) tableHelper).getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "onUploadTraceFail get db null!");
                return;
            }
            clearExpiredData(db, moduleId);
        } catch (Exception e) {
            LogUtil.e(tag, "onUploadTraceFail get db error! " + e.getMessage());
        }
    }

    /**
     * Nothing is deleted until the module holds at least maxSize rows, even if some rows are old.
     * Once that limit is reached, rows past the age cutoff go first, then the oldest rows by _id
     * if the table is still full.
     */
    private void clearExpiredData(SQLiteDatabase db, String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may delete trace data error, config is null");
            return;
        }
        int count = getModuleCount(moduleId);
        if (count < config.getModule().getMaxSize()) {
            return;
        }
        LogUtil.d(tag, "delete expireData!!!");
        String tableName = ((TraceDbHelper) tableHelper).getTableName(moduleId);
        // records older than 15 days are expired
        long time = System.currentTimeMillis() - 1296000000L;
        LogUtil.d(tag, "delete begin time = " + time);
        Cursor cursor = null;
        try {
            String whereClause = "event_time <= ? ";
            // The event ids are read before the delete so the deleted events can still be passed
            // to reportDeleted.
            cursor = db.query(tableName, new String[]{"event_id"}, whereClause, new String[]{String.valueOf(time)}, null, null, null);
            String[] eventIds = readEventIds(cursor);
            int delCount = db.delete(tableName, whereClause, new String[]{String.valueOf(time)});
            if (delCount > 0) {
                QualityEventReporter.getInstance().reportDeleted(moduleId, 0, eventIds);
                // The count is adjusted by the number of deleted rows rather than recounted from
                // the table.
                count -= delCount;
            }
            if (count >= config.getModule().getMaxSize()) {
                LogUtil.i(tag, "table " + moduleId + " is full! delete more!!!");
                // drop the oldest rows down to the limit, plus up to 10% (at most 100) extra
                String where = "_id in (select _id from " + tableName + " order by _id limit " + (count - config.getModule().getMaxSize() + Math.min((int) (config.getModule().getMaxSize() * 0.1f), 100)) + ")";
                // The first cursor is closed here because the variable is reassigned; the finally
                // block closes only the last cursor.
                IoUtil.closeQuietly(cursor);
                cursor = db.query(tableName, new String[]{"event_id"}, where, null, null, null, null);
                eventIds = readEventIds(cursor);
                delCount = db.delete(tableName, where, null);
                if (delCount > 0) {
                    QualityEventReporter.getInstance().reportDeleted(moduleId, 0, eventIds);
                    count -= delCount;
                    LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + count);
                }
            }
            // The cached count is stored even when a delete removed nothing.
            curCounts.put(moduleId, count);
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Collects the event_id of each cursor row into an array sized to the cursor's row count.
     * Empty ids are skipped, so their slots stay null at the end of the array. A null cursor gives
     * null, which is passed on to reportDeleted as is.
     */
    private String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] ids = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String id = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(id)) {
                    ids[index++] = id;
                }
            }
        }
        return ids;
    }

    // 0 and 1 are passed through as the allowed net limit, anything else means no usable network
    private int getNetworkType() {
        int netWorkType = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
        if (netWorkType == 0) {
            return 0;
        }
        if (netWorkType != 1) {
            return -1;
        }
        return 1;
    }

    /**
     * Uploads only when the rows that are not delayed reach the module's trigger size. For
     * example, 120 rows with 30 delayed and a trigger size of 100 give 90, so no upload starts.
     */
    protected void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may upload trace data error, config is null");
            return;
        }
        int count = getModuleCount(moduleId) - getDelayCount(moduleId);
        if (count < config.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        // Passes false as the priority flag, whereas upload() forwards the caller's flag.
        TraceUploader.getInstance().uploadTraceFromDb(moduleId, false);
    }

    @Override
    protected void upload(String moduleId, boolean highPriority) {
        TraceUploader.getInstance().uploadTraceFromDb(moduleId, highPriority);
    }

    /**
     * Returns up to the trigger-size number of the newest eligible rows, or null when there is no
     * usable network or no row matches.
     */
    @Override
    protected List<TraceDbEntity> doQuery(SQLiteDatabase db, String tableName, String moduleId) throws Exception {
        Cursor cursor = null;
        try {
            int netModel = getNetworkType();
            if (netModel == -1) {
                LogUtil.e(tag, "cur network unavailable!, query return null!");
                return null;
            }
            List<TraceDbEntity> entities;
            ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
            // A row qualifies when its net_limit is at most the current network type, it is not
            // deleted, and at least delay_time ms separate now from event_time. For example, with
            // event_time 1000 and delay_time 500, the row is skipped at 1400 and returned from
            // 1500 on. Without a config the limit falls back to 100.
            cursor = db.query(tableName, null, "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time", new String[]{String.valueOf(netModel), String.valueOf(0), String.valueOf(System.currentTimeMillis())}, null, null, "event_time desc", String.valueOf(config == null ? 100 : config.getModule().getTriggerUpSize()));
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(tag, "query traceEntity, cursor.count = " + cursor.getCount());
                entities = new ArrayList(cursor.getCount());
                do {
                    TraceDbEntity entity = new TraceDbEntity();
                    entity.setModuleId(moduleId);
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                    entity.setstartTime(cursor.getLong(cursor.getColumnIndex("st")));
                    entity.setSessionId(cursor.getString(cursor.getColumnIndex("sid")));
                    entity.setParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("params"))));
                    entity.setPierceParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("pierce_params"))));
                    entity.setNo(cursor.getString(cursor.getColumnIndex("no")));
                    entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    entity.setMs(cursor.getString(cursor.getColumnIndex("ms")));
                    entity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    boolean isSetup = cursor.getInt(cursor.getColumnIndex("setup")) == 1;
                    entity.setSetup(isSetup);
                    // Net limit, trace id, pre-params and size are restored only for setup rows;
                    // for other rows they keep the entity's defaults.
                    if (isSetup) {
                        entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                        entity.setTraceId(cursor.getString(cursor.getColumnIndex("tid")));
                        entity.setPreParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("pre_params"))));
                        entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    }
                    entities.add(entity);
                } while (cursor.moveToNext());
                return entities;
            }
            // An empty result gives null rather than an empty list, so callers must check for
            // null.
            IoUtil.closeQuietly(cursor);
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Subclasses can override this to return their own helper; createTableHelper delegates here.
     */
    protected TraceDbHelper newHelper() {
        return new TraceDbHelper();
    }

    @Override
    protected DbHelperBase createTableHelper() {
        return newHelper();
    }

    /**
     * After a successful insert the rid is reported with status 1, and then either an upload is
     * considered or the table is purged. A failed insert is reported with status 4 and as a
     * quality failure.
     */
    @Override
    protected void notifyInserted(SQLiteDatabase db, TraceDbEntity entity, int rowId) throws Exception {
        if (rowId > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            // All four checks must pass for an upload to be considered. If any fails, the method
            // falls through to the purge below instead.
            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext()) && ConfigSwitch.isEnabled() && !EventReportManager.getInstance().isPowerSavingActive() && EventReportManager.getInstance().isReportAllowed()) {
                ModuleConfig config = ConfigManager.getInstance().loadConfig(entity.getModuleId());
                if (config == null) {
                    return;
                }
                ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
                if (eventConfig == null) {
                    return;
                }
                // An event with a positive random delay ends here with no upload and no purge;
                // such rows are left for a later upload.
                if (eventConfig.getRandomDelay() > 0) {
                    return;
                }
                // On this path clearExpiredData is not called, even if the trigger size is not
                // reached.
                triggerUploadIfNeeded(entity.getModuleId());
                return;
            }
            clearExpiredData(db, entity.getModuleId());
            return;
        }
        LogUtil.e(tag, "insert trace error!!!");
        PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
        QualityEventReporter.getInstance().reportFailure(entity.getModuleId(), 3, entity.getEventId());
    }

    /**
     * Works like notifyInserted for a whole batch. Every entity is reported through reportEvents,
     * and shouldUploadImmediately decides for the whole list whether to upload or purge.
     */
    @Override
    protected void notifyBatchInserted(SQLiteDatabase db, String moduleId, int rowId, List list) throws Exception {
        if (rowId > 0 && !ListUtils.isEmpty(list)) {
            reportEvents(list, 1, null);
            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext()) && ConfigSwitch.isEnabled() && !EventReportManager.getInstance().isPowerSavingActive() && EventReportManager.getInstance().isReportAllowed()) {
                ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
                if (config == null) {
                    return;
                }
                // When any event has no random delay, an upload starts if enough rows are pending.
                // Otherwise only the purge runs here and no upload is triggered.
                if (shouldUploadImmediately(config, list)) {
                    triggerUploadIfNeeded(moduleId);
                    return;
                } else {
                    clearExpiredData(db, moduleId);
                    return;
                }
            }
            clearExpiredData(db, moduleId);
            return;
        }
        // On failure each entity is reported with status 4, and one quality failure is recorded
        // for the module with the list size.
        LogUtil.e(tag, "insert single error!!!");
        reportEvents(list, 4, "insert error");
        QualityEventReporter.getInstance().reportFailure(moduleId, 3, list.size());
    }

    /**
     * Returns the instance created lazily by SingletonHolder.
     */
    public static TraceWcdbDao getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
