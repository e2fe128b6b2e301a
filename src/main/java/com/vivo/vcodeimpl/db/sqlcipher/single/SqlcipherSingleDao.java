/*
 * Stores single events in per-module encrypted SQLite tables and decides, after each insert,
 * whether to start an upload or to trim the table. The base manager inserts through insertEntity
 * or insertEntities, then calls onInserted or onBatchInserted. When network, config switch,
 * power-saving and report checks all pass and the events have no random delay, maybeUpload starts
 * SingleEventReporter once the module's non-delayed row count reaches its trigger size. Every
 * other path runs queryTableCount, which deletes expired and overflow rows and refreshes the
 * inherited insertCounts and delayCounts caches. queryEntities reads back the rows the reporter
 * may send now.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import android.content.ContentValues;
import android.text.TextUtils;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.db.entity.EventEntity;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.sqlcipher.dao.BaseDbManager;
import com.vivo.vcodeimpl.db.sqlcipher.dao.SqlCipherHelper;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.singleupload.SingleEventReporter;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqlcipherSingleDao extends BaseDbManager implements EntityStore {

    protected SqlcipherSingleDao() {
        super();
    }

    /**
     * Holder class whose static field is built by class initialization, so the single instance is
     * created once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final SqlcipherSingleDao INSTANCE = new SqlcipherSingleDao();
    }

    public static SqlcipherSingleDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads event_id from every row of the cursor so deleted events can be reported before the
     * rows vanish; returns null for a null cursor.
     */
    private String[] collectEventIds(Cursor cursor) {
        String[] ids = null;

        if (cursor == null) {
            return null;
        }
        // The array is sized to the row count, but rows with an empty event_id are skipped, so
        // their slots stay null at the end.
        ids = new String[cursor.getCount()];
        int count = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId  = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    ids[count++] = eventId;
                }
            }
        }
        return ids;
    }

    /**
     * Starts a non-real-time upload from the database when enough rows are ready, and does nothing
     * when the module has no config.
     */
    protected void maybeUpload(String moduleId) {

        ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);

        if (moduleConfig == null) {
            LogUtil.e(tag, "may upload single data error, config is null");
            return;
        }

        final int allSingleCount = getModuleCount(moduleId);
        // Delayed rows are not sent yet, so they are subtracted; for example 120 rows with 30
        // delayed give 90, which meets a trigger size of 80 and starts the upload.
        int count = allSingleCount - getDelayCount(moduleId);

        if (count < moduleConfig.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        SingleEventReporter.getInstance().reportFromDatabase(moduleId, false);
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
        super.uploadIfNeeded(moduleId);
    }

    /**
     * 尝试删除无效的数据
     */
    private void queryTableCount(SQLiteDatabase database, String moduleId) {
        // Trimming only begins once the cached row count reaches the module's max size; below that
        // the method returns before touching the table.
        ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may delete single data error, config is null");
            return;
        }
        final int allSingleCount = getModuleCount(moduleId);

        if (allSingleCount < moduleConfig.getModule().getMaxSize()) {
            return;
        }
        LogUtil.d(tag, "delete expireData!!!");

        // The cast relies on createTableHelper always building a SqlcipherSingleDbHelper, whose
        // table name is the single_event_ prefix plus the module id.
        String tableName = ((SqlcipherSingleDbHelper) tableHelper).getTableName(moduleId);
        // events older than 15 days are expired
        long deleteTime = System.currentTimeMillis() - 1296000000L;
        String deleteWhere = "event_time <= ? ";
        Cursor expireCusor = null;
        // Running count that each successful delete lowers; it is written back to insertCounts at
        // the end so later size checks need no COUNT query.
        int curCount = allSingleCount;
        try {
            try {

                expireCusor = database.query(tableName,
                        new String[]{"event_id"},
                        deleteWhere,
                        new String[]{String.valueOf(deleteTime)}, null, null, null);

                // The ids are queried with the same where clause before the delete, because after
                // the delete they could no longer be read for the deletion report.
                String[] ids = collectEventIds(expireCusor);

                int deleteCount = database.delete(tableName, deleteWhere, new String[]{String.valueOf(deleteTime)});

                if (deleteCount > 0) {
                    QualityEventReporter.getInstance().reportDeletedEvents(moduleId, 0, ids);
                    curCount -= deleteCount;
                }

                // If the table is still at or above max size, the oldest rows by _id are removed:
                // the overflow plus a margin of 10% of max size, capped at 100. With max size 1000
                // and 1200 rows, 200 + 100 = 300 rows go, leaving 900; with max size 500 and 520
                // rows, 20 + 50 = 70 go.
                if (curCount >= moduleConfig.getModule().getMaxSize()) {
                    LogUtil.i(tag, "table " + moduleId + " is full! delete more!!!");
                    deleteWhere = "_id in (select _id from " + tableName
                            + " order by _id limit " + (curCount - moduleConfig.getModule().getMaxSize()
                            + Math.min((int) (moduleConfig.getModule().getMaxSize() * 0.1F), 100)) + ")";
                    // The first cursor is closed before its variable is reused; the finally block
                    // only closes the last cursor assigned.
                    IoUtil.closeQuietly(expireCusor);
                    expireCusor = database.query(tableName,
                            new String[]{"event_id"},
                            deleteWhere,
                            null, null, null, null);

                    ids = collectEventIds(expireCusor);
                    deleteCount = database.delete(tableName, deleteWhere, null);
                    if (deleteCount > 0) {
                        QualityEventReporter.getInstance().reportDeletedEvents(moduleId, 0, ids);
                        curCount -= deleteCount;
                        LogUtil.d(tag, "delCount = " + deleteCount + ", curCount = " + curCount);
                    }
                }

                // Refreshes both caches that maybeUpload reads, so the next trigger check sees the
                // trimmed counts.
                insertCounts.put(moduleId, curCount);
                delayCounts.put(moduleId, queryDelayCount(database, moduleId));
            } catch (Exception e) {
                LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
            }
        } finally {
            IoUtil.closeQuietly(expireCusor);
        }
    }


    /**
     * Maps the network type onto the net_limit scale used in queries: type 0 gives 0, type 1 gives
     * 1, and anything else gives -1, which queryEntities treats as no usable network.
     */
    private int getNetworkLimit() {
        int netWorkType = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
        if (netWorkType == 0) {
            return 0;
        } else if (netWorkType == 1) {
            return 1;
        }

        return -1;
    }

    @Override
    protected int updateEntity(SQLiteDatabase database, String table, DbEntity entity) throws Exception {
        return updateEntity(database, table, (EventEntity) entity);
    }

    @Override
    protected int insertEntity(SQLiteDatabase database, String table, DbEntity entity) throws Exception {
        return insertEntity(database, table, (EventEntity) entity);
    }

    /**
     * Updates are not supported for single events; the call logs a warning and reports zero
     * changed rows.
     */
    protected int updateEntity(SQLiteDatabase database, String table, EventEntity entity) throws Exception {
        LogUtil.w(tag, "update not impl!!");
        return 0;
    }

    /**
     * Writes one event row with deleted cleared to 0 and returns the row id narrowed to int, where
     * SQLite's insert gives -1 on failure.
     */
    protected int insertEntity(SQLiteDatabase database, String table, EventEntity entity) throws Exception {

        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("event_time", entity.getEventTime());
        values.put("st", entity.getSt());
        values.put("size", entity.getSize());
        values.put("no", entity.getNo());
        values.put("ms", entity.getMs());
        values.put("event_json", entity.getEventJson());
        values.put("net_limit", entity.getNetLimit());
        values.put("rid", entity.getRid());
        values.put("deleted", 0);
        values.put("versionInfo", entity.getVersionInfo());
        values.put("delay_time", Long.valueOf(entity.getDelayTime()));

        return (int) database.insert(table, null, values);
    }

    /**
     * A positive id means the row was stored. On success it either triggers an upload check or
     * trims the table; on failure it reports the insert error for the event id.
     */
    protected void handleInsertResult(SQLiteDatabase database, EventEntity entity, int id) throws Exception {
        if (id > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);

            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext()) && ConfigSwitch.isEnabled()
                    && !EventReportManager.getInstance().isPowerSavingActive() && EventReportManager.getInstance().isReportAllowed()) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(entity.getModuleId());
                if (moduleConfig == null) {
                    return;
                }
                // An event with no config of its own cannot be judged for upload, so only the
                // table trim runs.
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(entity.getEventId());
                if (eventConfig == null) {
                    queryTableCount(database, entity.getModuleId());
                    return;
                }

                // Events with a random delay are not yet sendable, so inserting one only trims the
                // table instead of checking the upload trigger.
                if (eventConfig.getRandomDelay() > 0) {
                    queryTableCount(database, entity.getModuleId());
                } else {
                    maybeUpload(entity.getModuleId());
                }
            } else {
                queryTableCount(database, entity.getModuleId());
            }

        } else {
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            LogUtil.e(tag, "insert single error!!!");
            QualityEventReporter.getInstance().reportEventError(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * Opens the writable database and runs the same expiry and overflow trim used after inserts; a
     * null database or any error is only logged.
     */
    @Override
    public void clearExpired(String moduleId) {
        try {
            SQLiteDatabase writableDb = ((SqlcipherSingleDbHelper) tableHelper).getWritableDatabase();
            if (writableDb == null) {
                LogUtil.w(tag, "onUploadSingleFail get db null!");
                return;
            }

            queryTableCount(writableDb, moduleId);
        } catch (Exception e) {
            LogUtil.e(tag, "onUploadSingleFail get db error! " + e.getMessage());
        }
    }

    /**
     * create helper for table
     * @return table helper
     */
    @Override
    protected SqlCipherHelper createTableHelper() {
        return createDbHelper();
    }

    protected SqlcipherSingleDbHelper createDbHelper() {
        return new SqlcipherSingleDbHelper();
    }

    /**
     * Returns true as soon as one entity has an event config with zero random delay; entities
     * without a config are skipped, and an empty or null list gives false.
     */
    public boolean hasUploadableEvent(ModuleConfig moduleConfig, List<EventEntity> entities) {
        if (ListUtils.isEmpty(entities)) {
            return false;
        }

        for (EventEntity eventEntity : entities) {
            ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(eventEntity.getEventId());
            if (eventConfig != null && eventConfig.getRandomDelay() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onBatchInserted(SQLiteDatabase database, String moduleId,
            int count, List entities) throws Exception {
        // A batch counts as stored only when at least one row was inserted and the list is
        // non-empty. The gates and the choice between upload check and trim mirror the
        // single-insert path.
        if (count > 0 && !ListUtils.isEmpty(entities)) {
            reportFailure(entities, 1, null);

            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext()) && ConfigSwitch.isEnabled()
                    && !EventReportManager.getInstance().isPowerSavingActive() && EventReportManager.getInstance().isReportAllowed()) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
                if (moduleConfig == null) {
                    return;
                }

                // When an uploadable event is present, maybeUpload runs; otherwise only
                // queryTableCount.
                if (hasUploadableEvent(moduleConfig, entities)) {
                    maybeUpload(moduleId);
                } else {
                    queryTableCount(database, moduleId);
                }

            } else {
                queryTableCount(database, moduleId);
            }

        } else {
            LogUtil.e(tag, "insert single error!!!");
            reportFailure(entities, 4, "insert error");
            // The failure branch calls entities.size(), so it expects a non-null list even when
            // the count is zero.
            QualityEventReporter.getInstance().reportEventsError(moduleId, 3, entities.size());
        }
    }

    /**
     * Inserts each entity separately with the same columns as insertEntity, counts the rows that
     * got a positive id and reports each of them through onInsertResult. Failed rows are skipped
     * without stopping the loop.
     */
    @Override
    protected int insertEntities(SQLiteDatabase database, String tableName, List entities) throws Exception {
        int successCount = 0;

        for (EventEntity entity : (List<EventEntity>) entities) {
            int id = 0;
            ContentValues values = new ContentValues();
            values.put("event_id", entity.getEventId());
            values.put("event_time", entity.getEventTime());
            values.put("st", entity.getSt());
            values.put("size", entity.getSize());
            values.put("no", entity.getNo());
            values.put("ms", entity.getMs());
            values.put("event_json", entity.getEventJson());
            values.put("net_limit", entity.getNetLimit());
            values.put("rid", entity.getRid());
            values.put("deleted", 0);
            values.put("versionInfo", entity.getVersionInfo());
            values.put("delay_time", Long.valueOf(entity.getDelayTime()));

            id = (int) database.insert(tableName, null, values);
            if (id > 0) {
                ++successCount;
                onInsertResult(id, entity);
            }
        }
        return successCount;
    }

    @Override
    protected List<EventEntity> queryEntities(SQLiteDatabase database, String tableName, String moduleId) throws Exception {
        List<EventEntity> eventList = null;
        Cursor cursor = null;

        try {
            // With no usable network the query is skipped and null is returned, the same value as
            // an empty result.
            int networkLimit = getNetworkLimit();
            if (networkLimit == -1) {
                LogUtil.e(tag, "cur network unavailable!, query return null!");
                return null;
            }

            ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
            // Selects non-deleted rows whose net_limit fits the current network and whose age, now
            // minus event_time, is at least delay_time. It takes newest first, up to the module's
            // trigger size or 100 when the module has no config.
            cursor = database.query(tableName, null,
                    "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(networkLimit),
                            String.valueOf(0), String.valueOf(System.currentTimeMillis())
                    }, null, null, "event_time desc",
                    String.valueOf(moduleConfig == null ? 100 : moduleConfig.getModule().getTriggerUpSize()));

            // The list is only created when at least one row matched, so callers get null rather
            // than an empty list on no rows.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(tag, "query singleEntity, cursor.count = " + cursor.getCount());
                eventList = new ArrayList<>(cursor.getCount());
                do {
                    EventEntity entry = new EventEntity();
                    entry.setModuleId(moduleId);
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                    entry.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    // The st column is read only when the cursor has it; otherwise the entity
                    // keeps its default st.
                    int index = cursor.getColumnIndex("st");
                    if (index != -1) {
                        entry.setSt(cursor.getLong(index));
                    }
                    entry.setNo(cursor.getString(cursor.getColumnIndex("no")));
                    entry.setMs(cursor.getString(cursor.getColumnIndex("ms")));
                    entry.setEventJson(cursor.getString(cursor.getColumnIndex("event_json")));
                    entry.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entry.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                    entry.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    entry.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
                    // delay_time is read as int here although insert writes it as a long.
                    entry.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    eventList.add(entry);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return eventList;
    }

    @Override
    protected void onInserted(SQLiteDatabase database, DbEntity entity, int id) throws Exception {

        handleInsertResult(database, (EventEntity) entity, id);
    }

    /**
     * Upload requested by the base manager goes to the same reporter that maybeUpload uses,
     * passing the real-time flag through.
     */
    @Override
    protected void upload(String moduleId, boolean isRealTime) {
        SingleEventReporter.getInstance().reportFromDatabase(moduleId, isRealTime);
    }

    /**
     * Deletion callbacks from the base manager are ignored here; this class reports deletions
     * itself in queryTableCount.
     */
    @Override
    protected void onDeleted(int deleteCount) {

    }

    @Override
    protected void onRecordsRemoved(String moduleId, int count) {

    }
}
