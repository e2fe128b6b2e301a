/*
 * Stores file-upload event records in a per-module SQLite table and, after each insert, decides
 * whether to start an upload or prune that table. The inherited DAO calls the overridden hooks
 * here: inserts go to insertFile, updates go to updateFileRetry, and reads go to queryEntities.
 * After a successful insert, handleInsertResult checks Wi-Fi, the config switch, power saving and
 * report permission. When all of these pass and the event's random delay is zero, it may start an
 * upload; otherwise trimExpiredData removes expired or excess rows and caches the new row count in
 * the inherited moduleCounts map. The upload itself is handed to FileEventReporter.
 */
package com.vivo.vcodeimpl.db.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.vivo.vcodeimpl.db.base.AbstractEntityDao;
import com.vivo.vcodeimpl.db.base.DbHelper;
import com.vivo.vcodeimpl.db.entity.FileDbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodeimpl.upload.FileEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The batch insert, delete and count-reset hooks are empty or return 0 here, so rows are stored
 * only through the single-entity insert path.
 */
public class FileDbOperator extends AbstractEntityDao<FileDbEntity, DbHelper> implements EntityStore<FileDbEntity> {

    /**
     * The constructor is protected so subclasses can override the factory hooks, while normal
     * callers go through getInstance.
     */
    protected FileDbOperator() {
    }

    public static FileDbOperator getInstance() {
        // The holder class is initialized on first access, so the instance is created lazily and
        // only once, with the JVM's class initialization making that step thread-safe.
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected DbHelper createHelper() {
        // trimExpiredData casts dbHelper back to FileTableNameProvider to look up table names, so
        // any override must return that type or a subclass of it.
        return createTableNameProvider();
    }

    protected FileTableNameProvider createTableNameProvider() {
        return new FileTableNameProvider();
    }

    @Override
    protected int insertEntity(SQLiteDatabase db, String tableName, FileDbEntity entity) throws Exception {
        return insertFile(db, tableName, entity);
    }

    @Override
    protected int updateEntity(SQLiteDatabase db, String tableName, FileDbEntity entity) throws Exception {
        return updateFileRetry(db, tableName, entity);

    }

    
    /**
     * Updates only the retry count of the row matched by file_id. All other columns keep their
     * stored values.
     */
    protected int updateFileRetry(SQLiteDatabase db, String tableName, FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("file_retry", entity.getRetry());
        return db.update(tableName, values, "file_id = ? ", new String[] { entity.getFileId()});
    }
    
    /**
     * Builds one row for the entity. The deleted flag starts at 0 because queryEntities selects
     * only rows with deleted = 0.
     */
    protected int insertFile(SQLiteDatabase db, String tableName, FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("start_time", entity.getEventTime());
        values.put("file_id", entity.getFileId());
        values.put("file_retry", entity.getRetry());
        values.put("url", entity.getUrl());
        values.put("delay_time", entity.getDelayTime());
        values.put("rid", entity.getRid());

        Map<String, String> params = entity.getParams();
        if (params != null && !params.isEmpty()) {
            // Params are stored as a JSON string, and a null or empty map becomes an empty string,
            // which queryEntities passes back through MapUtil.fromJson.
            values.put("params", MapUtil.toJson(entity.getParams()).toString());
        } else {
            values.put("params", "");
        }
        values.put("deleted", 0);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so handleInsertResult
        // treats any value not above zero as an insert error.
        return (int) db.insert(tableName, null, values);
    }

    @Override
    protected void resetCount(int delCount) throws Exception {
        // do nothing
    }

    @Override
    protected void onEntityInserted(SQLiteDatabase db, FileDbEntity entity, int insertResult) throws Exception {
        handleInsertResult(db, entity, insertResult);
    }

    /**
     * Reports status 1 to PCConnUtil on success, and status 4 plus a quality event of type 3 on
     * failure. For example, on Wi-Fi with all checks passing and a random delay of 0, it may
     * trigger an upload; with a delay of 300, or when off Wi-Fi, it trims the table instead.
     */
    protected void handleInsertResult(SQLiteDatabase db, FileDbEntity entity, int result) throws Exception {
        if (result > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);

            //wifi下上报
            if (NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext())
                    && (ConfigSwitch.isEnabled())
                    && !EventReportManager.getInstance().isPowerSavingActive()
                    && EventReportManager.getInstance().isReportAllowed()) {
                ModuleConfig config = ConfigManager.getInstance().loadConfig(entity.getModuleId());
                if (config == null) {
                    // A missing module config ends the method here, so this branch neither uploads
                    // nor trims, unlike the non-Wi-Fi branch.
                    return;
                }

                ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
                //事件配置为空，先删除已达到上限的数据
                if (eventConfig == null) {
                    trimExpiredData(db, entity);
                } else {
                    //为0 立即上报，否则定时上报
                    if (eventConfig.getRandomDelay() > 0) {
                        trimExpiredData(db, entity);
                    } else {
                        triggerUploadIfNeeded(entity.getModuleId());
                    }
                }

            } else {
                trimExpiredData(db, entity);
            }

        } else {
            LogUtil.e(tag, "insert file error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "insert error");
            QualityEventReporter.getInstance().reportEvent(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    @Override
    protected int insertEntities(SQLiteDatabase db, String tableName, List entities) throws Exception {
        // No rows are written in batch, and 0 is returned to the caller.
        return 0;
    }

    @Override
    protected void onBatchInserted(SQLiteDatabase db, String moduleId, int result, List entities) throws Exception {
        // A positive result with a non-empty list reports status 1 for the entities; any other
        // case, including a null or empty list, reports status 4 with an error text.
        if (result > 0 && !ListUtils.isEmpty(entities)) {
            reportFailures(entities, 1, null);
        } else {
            reportFailures(entities, 4, "insert error");
        }
    }
    
    protected void triggerUploadIfNeeded(String module) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(module);
        if (config == null) {
            LogUtil.e(tag, "may upload file data error, config is null");
            return;
        }
        // Delayed rows are not counted toward the trigger. For example, 120 stored rows with 30
        // delayed gives 90, so a trigger size of 100 skips the upload and a trigger size of 80
        // uploads with allDelayEvent false.
        int count = getModuleCount(module) - getDelayCount(module);
        if (count < config.getModule().getTriggerUpSize()) {
            return;
        }
        
        LogUtil.d(tag, "trigger upload data");
        upload(module, false);
    }

    
    /**
     * Does nothing until the stored count reaches the module's maxSize. It first deletes expired
     * rows, then, if the count is still at or above maxSize, deletes the oldest rows by _id.
     */
    private void trimExpiredData(SQLiteDatabase db, FileDbEntity entity) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(entity.getModuleId());
        if (config == null) {
            LogUtil.e(tag, "may delete file data error, config is null");
            return;
        }
        // 1、判断达到缓存上限，触发删除
        int curCount = getModuleCount(entity.getModuleId());
        if (curCount < config.getModule().getMaxSize()) {
            return;
        }

        // 2、删除过期保存的过期的文件
        String moduleId = entity.getModuleId();
        String tableName = ((FileTableNameProvider) dbHelper).getTableName(moduleId);
        //当前时间 - 15天 = 需要删除的时间
        long curTime = System.currentTimeMillis() - 15 * 24 * 3600 * 1000;
        Cursor cursor = null;

        try {
            // Event ids are read before the delete so they can still be reported afterwards as
            // quality events of type 0.
            cursor = db.query(tableName, new String[]{"event_id"}, "start_time <= ? ", new String[]{String.valueOf(curTime)}, null, null, null);
            String[] delEventIds = collectEventIds(cursor);
            int delCount = db.delete(tableName, "start_time <= ? ", new String[]{String.valueOf(curTime)});
            if (delCount > 0) {
                QualityEventReporter.getInstance().reportEvents(moduleId, 0, delEventIds);
                // The count is adjusted locally instead of being queried again, and the second
                // step compares maxSize against this adjusted value.
                curCount -= delCount;
                LogUtil.d(tag, "del expire count = " + delCount + ", curCount = " + curCount);
            }

            if (curCount >= config.getModule().getMaxSize()) {
                // 3、删除超过最大保存文件数的部分数据 超出部分 + 保存额度的10%
                String deleteCondition = "_id in (select _id from " +
                        tableName + " order by _id limit " + (curCount - config.getModule().getMaxSize() + (int) (config.getModule().getMaxSize() * 0.1)) + ")";
                // Closes the first cursor before the variable is reused; the finally block closes
                // whichever cursor is open last.
                IoUtil.closeQuietly(cursor);
                cursor = db.query(tableName, new String[]{"event_id"}, deleteCondition, null, null, null, null);
                delEventIds = collectEventIds(cursor);
                int delcount = db.delete(tableName, deleteCondition, null);
                if (delcount > 0) {
                    QualityEventReporter.getInstance().reportEvents(moduleId, 0, delEventIds);
                    curCount -= delcount;
                    LogUtil.d(tag, "delCount = " + delcount +", curCount = " + curCount);
                }
            }

            // Caches the computed count in the inherited moduleCounts map. This line is reached
            // only when no exception occurred, so a failure leaves the cached count unchanged.
            moduleCounts.put(moduleId, curCount);
        } catch (Exception e) {
            // Errors are logged and swallowed, so handleInsertResult and its callers never see a
            // trimming failure.
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Sizes the array to the cursor's row count and fills it in order, skipping rows with an empty
     * event_id, so any skipped rows leave null slots at the end. Returns null for a null cursor.
     */
    private String[] collectEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] eventIds = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    eventIds[index] = eventId;
                    index++;
                }
            }
        }
        return eventIds;
    }

    @Override
    protected void upload(String moduleId, boolean allDelayEvent) {
        // Both immediate and delayed uploads are delegated to FileEventReporter, which reads its
        // data back through this store.
        FileEventReporter.getInstance().reportFromDb(moduleId, allDelayEvent);
    }

    @Override
    protected List<FileDbEntity> queryEntities(SQLiteDatabase db, String tableName, String moduleId) throws Exception {
        Cursor cursor = null;
        List<FileDbEntity> list = null;
        try {
            ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
            int limitSize = config == null ? 100 : config.getModule().getTriggerUpSize();
            cursor = db.query(tableName, null, "deleted =? and abs ( ? - start_time ) >= delay_time",
                    new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null, null, "start_time desc", String.valueOf(limitSize));
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(tag, "query FileDbEntity, cursor.count = " + cursor.getCount());
                list = new ArrayList<>();
                do {
                    FileDbEntity fileEntity = new FileDbEntity();
                    fileEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // The module id is not a column, so it is taken from the argument, which
                    // matches the per-module table being read.
                    fileEntity.setModuleId(moduleId);
                    fileEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    fileEntity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    fileEntity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    fileEntity.setRetry(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    fileEntity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    fileEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    fileEntity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    fileEntity.setParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("params"))));
                    list.add(fileEntity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return list;
    }

    @Override
    protected void onDeleted(String moduleId, int deleteCount) throws Exception {
        //do nothing
    }

    @Override
    public void clearExpired(String moduleId) {
        //do nothing
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
        //do nothing
    }

    private static class InstanceHolder {
        private static final FileDbOperator INSTANCE = new FileDbOperator();
    }
}
