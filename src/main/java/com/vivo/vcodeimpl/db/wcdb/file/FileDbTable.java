/*
 * Stores file-upload events per module in a WCDB table and, after each single insert, decides
 * whether to start an upload or prune old rows. doInsert writes one row, and notifyInserted passes
 * the new row id to onInsertResult. On Wi-Fi with the config switch on, power saving off,
 * reporting allowed and no random delay, onInsertResult calls triggerUploadIfNeeded; in the other
 * cases that have a loaded module config, it calls maybeDeleteExpired. doQuery reads back
 * undeleted rows whose delay has passed, for FileEventReporter to upload. maybeDeleteExpired
 * writes the adjusted row count for a module into the inherited curCounts map, and the single
 * shared instance comes from a lazily loaded holder class.
 */
package com.vivo.vcodeimpl.db.wcdb.file;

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
import com.vivo.vcodeimpl.db.entity.FileDbEntity;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.wcdb.store.BaseEntityDao;
import com.vivo.vcodeimpl.db.wcdb.store.DbHelperBase;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodeimpl.upload.FileEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileDbTable extends BaseEntityDao implements EntityStore {
    /**
     * Protected so that subclasses can override createTableNames; other callers use getInstance.
     */
    protected FileDbTable() {
    }

    /**
     * The holder class is initialized on first call, and JVM class initialization ensures only one
     * instance is created.
     */
    public static FileDbTable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void clearExpired(String moduleId) {
    }

    @Override
    protected int doInsertBatch(SQLiteDatabase db, String tableName, List list) throws Exception {
        return 0;
    }

    /**
     * Only the retry count is written, matched by file_id; the return value is the number of rows
     * changed, and every row with that file_id is updated.
     */
    @Override
    protected int doUpdate(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        return updateEntity(db, tableName, (FileDbEntity) entity);
    }

    @Override
    protected DbHelperBase createTableHelper() {
        return createTableNames();
    }

    @Override
    protected void notifyDeleted(String moduleId, int count) throws Exception {
    }

    @Override
    protected void onDeleted(int count) throws Exception {
    }

    @Override
    protected int doInsert(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        return insert(db, tableName, (FileDbEntity) entity);
    }

    /**
     * maybeDeleteExpired casts tableHelper to FileTableNames, so an override must return a
     * FileTableNames or a subclass of it.
     */
    protected FileTableNames createTableNames() {
        return new FileTableNames();
    }

    @Override
    protected void notifyInserted(SQLiteDatabase db, DbEntity entity, int id) throws Exception {
        FileDbEntity dbEntity = (FileDbEntity) entity;
        onInsertResult(db, dbEntity, id);
    }


    protected int updateEntity(SQLiteDatabase db, String tableName, FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("file_retry", entity.getRetry());
        return db.update(tableName, values, "file_id = ? ", new String[]{entity.getFileId()});
    }

    /**
     * deleted starts at 0 so doQuery can return the row. SQLiteDatabase.insert returns the new row
     * id or -1 on failure, and onInsertResult treats any id of 0 or less as a failed insert.
     */
    protected int insert(SQLiteDatabase db, String tableName, FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("start_time", entity.getEventTime());
        values.put("file_id", entity.getFileId());
        values.put("file_retry", entity.getRetry());
        values.put("url", entity.getUrl());
        values.put("delay_time", entity.getDelayTime());
        values.put("rid", entity.getRid());
        Map<String, String> params = entity.getParams();
        // A null or empty map is stored as an empty string instead of JSON text.
        if (params == null || params.isEmpty()) {
            values.put("params", "");
        } else {
            values.put("params", MapUtil.toJson(entity.getParams()).toString());
        }
        values.put("deleted", 0);
        return (int) db.insert(tableName, null, values);
    }

    /**
     * Status 1 goes to PCConnUtil for a row that was stored, and status 4 with a message, plus a
     * quality failure report, for a failed insert.
     */
    protected void onInsertResult(SQLiteDatabase db, FileDbEntity entity, int id) throws Exception {
        if (id > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            if (NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext())
                    && ConfigSwitch.isEnabled()
                    && !EventReportManager.getInstance().isPowerSavingActive()
                    && EventReportManager.getInstance().isReportAllowed()
            ) {
                // 立即上报时机
                ModuleConfig config = ConfigManager.getInstance().loadConfig(entity.getModuleId());
                // Without a module config, neither an upload nor pruning happens.
                if (config == null) return;
                ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
                // An event with no event config is never uploaded right away and only triggers the
                // size check.
                if (eventConfig == null) {
                    maybeDeleteExpired(db, entity);
                    return;
                }

                // A random delay above zero leaves the row to be uploaded later; only then is the
                // table checked for pruning.
                if (eventConfig.getRandomDelay() <= 0) {
                    triggerUploadIfNeeded(entity.getModuleId());
                } else {
                    maybeDeleteExpired(db, entity);
                }
            } else {
                maybeDeleteExpired(db, entity);
            }
        } else {
            LogUtil.e(tag, "insert file error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            QualityEventReporter.getInstance().reportFailure(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * An empty entity list goes to the failure branch even when id is positive.
     */
    @Override
    protected void notifyBatchInserted(SQLiteDatabase db, String tableName, int id, List entities) throws Exception {

        if (id > 0 && !ListUtils.isEmpty(entities)) {
            reportEvents(entities, 1, null);
        } else {
            reportEvents(entities, 4, "insert error");
        }
    }

    /**
     * Rows counted as delayed are left out. Example: curCount 120, delayCount 30 and triggerUpSize
     * 100 give 90 < 100, so nothing happens; with delayCount 10, 110 reaches the threshold and a
     * non-delayed upload starts.
     */
    protected void triggerUploadIfNeeded(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may upload file data error, config is null");
            return;
        }
        int curCount = getModuleCount(moduleId);
        int delayCount = getDelayCount(moduleId);
        if (curCount - delayCount < config.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        FileEventReporter.getInstance().reportFromDb(moduleId, false);
    }

    /**
     * Does nothing until the module's row count reaches maxSize. It first deletes rows older than
     * 15 days, then, if still at or above the limit, the oldest rows by _id, and it reports the
     * event ids of each deleted batch.
     */
    private void maybeDeleteExpired(SQLiteDatabase db, FileDbEntity entity) {
        Cursor cursor = null;
        ModuleConfig config = ConfigManager.getInstance().loadConfig(entity.getModuleId());
        if (config == null) {
            LogUtil.e(tag, "may delete file data error, config is null");
            return;
        }
        int curCount = getModuleCount(entity.getModuleId());
        if (curCount < config.getModule().getMaxSize()) {
            return;
        }
        String moduleId = entity.getModuleId();
        String tableName = ((FileTableNames) tableHelper).getTableName(moduleId);
        // 15 days
        long overTime = System.currentTimeMillis() - 1296000000;
        try {
            // The event ids are read before the delete, because they can no longer be queried once
            // the rows are gone.
            cursor = db.query(tableName, new String[]{"event_id"}, "start_time <= ? ", new String[]{String.valueOf(overTime)}, null, null, null);
            String[] eventIds = collectEventIds(cursor);
            int delCount = db.delete(tableName, "start_time <= ? ", new String[]{String.valueOf(overTime)});
            if (delCount > 0) {
                QualityEventReporter.getInstance().reportDeleted(moduleId, 0, eventIds);
                curCount -= delCount;
                LogUtil.d(tag, "del expire count = " + delCount + ", curCount = " + curCount);
            }
            if (curCount >= config.getModule().getMaxSize()) {
                // drop the oldest rows above the limit plus a tenth of it
                String wheres = "_id in (select _id from " + tableName + " order by _id limit " + (curCount - config.getModule().getMaxSize() + (int) (config.getModule().getMaxSize() * 0.1)) + ")";

                // The first cursor is closed before it is replaced, because the finally block only
                // closes the last one.
                IoUtil.closeQuietly(cursor);
                cursor = db.query(tableName, new String[]{"event_id"}, wheres, null, null, null, null);
                eventIds = collectEventIds(cursor);
                int delNum = db.delete(tableName, wheres, null);
                if (delNum > 0) {
                    QualityEventReporter.getInstance().reportDeleted(moduleId, 0, eventIds);
                    curCount -= delNum;
                    LogUtil.d(tag, "delCount = " + delNum + ", curCount = " + curCount);
                }
            }
            // Runs only when neither query nor delete threw, so the cached count stays unchanged
            // after an error.
            this.curCounts.put(moduleId, curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * The array is sized to the row count, but rows with an empty event_id are skipped, so
     * trailing slots can stay null; a null cursor yields null.
     */
    private String[] collectEventIds(Cursor cursor) {
        if (cursor == null) return null;
        String[] eventIds = new String[cursor.getCount()];
        int ind = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    eventIds[ind++] = eventId;
                }
            }
        }
        return eventIds;
    }

    /**
     * Selects rows with deleted = 0 whose delay has passed, newest first. Example: start_time
     * 1000, delay_time 500 and now 1400 give 400 < 500, so the row is left out. abs() also counts
     * a start time in the future by its distance from now. Returns null rather than an empty list
     * when nothing matches.
     */
    @Override
    protected List<FileDbEntity> doQuery(SQLiteDatabase db, String tableName, String moduleId) throws Exception {
        String wheres = "deleted =? and abs ( ? - start_time ) >= delay_time";
        Cursor cursor = null;
        List<FileDbEntity> files = null;
        try {
            ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
            cursor = db.query(tableName, null,
                    wheres,
                    new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null, null,
                    "start_time desc",
                    String.valueOf(config == null ? 100 : config.getModule().getTriggerUpSize()));
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(tag, "query FileDbEntity, cursor.count = " + cursor.getCount());
                files = new ArrayList<>();
                do {
                    FileDbEntity entity = new FileDbEntity();
                    entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setModuleId(moduleId);
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    entity.setRetry(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    entity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    entity.setParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("params"))));
                    files.add(entity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return files;
    }

    /**
     * The isDelay flag is passed through unchanged to the file reporter.
     */
    @Override
    protected void upload(String moduleId, boolean isDelay) {
        FileEventReporter.getInstance().reportFromDb(moduleId, isDelay);
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
    }

    private static class InstanceHolder {
        private static final FileDbTable INSTANCE = new FileDbTable();
    }
}
