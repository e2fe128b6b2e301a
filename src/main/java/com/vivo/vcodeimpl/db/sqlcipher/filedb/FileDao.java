/*
 * Persists file-upload records in per-module SQLCipher tables through the inherited BaseDbManager,
 * supplying the column mapping for inserts, retry updates and queries. After a single insert it
 * reports the outcome. If the device is on Wi-Fi, reporting is allowed and the event has no random
 * delay, it checks whether enough ready records exist to start an upload; in most other cases it
 * trims the table once it reaches the module's maximum size. Trimming first removes rows older
 * than fifteen days, then the oldest rows by _id, and reports the event ids it removed. One shared
 * instance is reached through getInstance.
 */
package com.vivo.vcodeimpl.db.sqlcipher.filedb;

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
import com.vivo.vcodeimpl.db.entity.FileDbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.sqlcipher.dao.BaseDbManager;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodeimpl.upload.FileEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class FileDao extends BaseDbManager<FileDbEntity, FileTableHelper> implements EntityStore<FileDbEntity> {
    protected FileDao() {
    }

    @Override
    protected void onRecordsRemoved(String moduleId, int deleteCount) throws Exception {
    }

    @Override
    protected void onDeleted(int count) throws Exception {
    }

    protected FileTableHelper newTableHelper() {
        return createTableHelper();
    }

    /**
     * Counts only records that are not delayed. For example, 120 stored, 30 delayed and a trigger
     * size of 80 gives 90 >= 80, so a non-batch upload from the database starts.
     */
    protected void triggerUploadIfFull(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may upload file data error, config is null");
            return;
        }

        if (getModuleCount(moduleId) - getDelayCount(moduleId) >= config.getModule().getTriggerUpSize()) {
            LogUtil.d(tag, "trigger upload data");
            FileEventReporter.getInstance().reportFromDb(moduleId, false);
        }
    }

    /**
     * Only the retry counter is written, and rows are matched by file_id, not _id. The result is
     * the number of rows changed.
     */
    @Override
    protected int updateEntity(SQLiteDatabase db, String tableName, FileDbEntity file) throws Exception {
        ContentValues values = new ContentValues();
        values.put("file_retry", file.getRetry());
        return db.update(tableName, values, "file_id = ? ", new String[]{file.getFileId()});
    }

    public static FileDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected int insertEntity(SQLiteDatabase db, String tableName, FileDbEntity file) throws Exception {
        ContentValues values = new ContentValues();
        values.put("event_id", file.getEventId());
        values.put("start_time", file.getEventTime());
        values.put("file_id", file.getFileId());
        values.put("file_retry", file.getRetry());
        values.put("url", file.getUrl());
        values.put("delay_time", file.getDelayTime());
        values.put("rid", file.getRid());

        // Empty or null params are stored as an empty string, and queryEntities turns that back
        // into a map with MapUtil.fromJson.
        final Map<String, String> params = file.getParams();
        if (params == null || params.isEmpty()) {
            values.put("params", "");
        } else {
            values.put("params", MapUtil.toJson(file.getParams()).toString());
        }
        // New rows start with deleted = 0, which queryEntities requires before it returns a row.
        values.put("deleted", 0);

        // SQLite insert returns the new row id, or -1 on error, so onInserted sees a count <= 0 as
        // a failed insert.
        return (int) db.insert(tableName, null, values);
    }

    @Override
    protected FileTableHelper createTableHelper() {
        return new FileTableHelper();
    }

    /**
     * Reports the record's rid with code 1 after a successful insert. After a failure it reports
     * code 4 with a message plus a quality event, then stops without trimming or uploading.
     */
    @Override
    protected void onInserted(SQLiteDatabase db, FileDbEntity element, int count) throws Exception {
        if (count > 0) {
            PCConnUtil.eventReport(element.getRid(), 1, null);
        } else {
            LogUtil.e(tag, "insert file error!!!");
            PCConnUtil.eventReport(element.getRid(), 4, "insert error");
            QualityEventReporter.getInstance().reportQuality(element.getModuleId(), 3, element.getEventId());
            return;
        }

        // All four conditions must hold for the upload check; failing any of them leads only to
        // the size-based trim.
        if (NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext())
            && ConfigSwitch.isEnabled()
            && !EventReportManager.getInstance().isPowerSavingActive()
            && EventReportManager.getInstance().isReportAllowed()) {
            ModuleConfig config = ConfigManager.getInstance().loadConfig(element.getModuleId());
            // A missing module config ends here without trimming as well, because trimExpired
            // would also need it.
            if (config == null) {
                return;
            }
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(element.getEventId());
            if (eventConfig == null) {
                trimExpired(db, element);
                return;
            }

            if (eventConfig.getRandomDelay() > 0) {
                // 事件二次随机延迟，不进行数量检查
                trimExpired(db, element);
                return;
            }
            triggerUploadIfFull(element.getModuleId());
        } else {
            trimExpired(db, element);
        }
    }

    @Override
    protected void onBatchInserted(SQLiteDatabase database, String moduleId, int count, List fileDbEntityList) throws Exception {
        if (count <= 0 || ListUtils.isEmpty(fileDbEntityList)) {
            reportFailure(fileDbEntityList, 4, "insert error");
            return;
        }

        reportFailure(fileDbEntityList, 1, null);
    }

    @Override
    public void clearExpired(String moduleId) {
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
    }

    @Override
    protected int insertEntities(SQLiteDatabase db, String tableName, List fileDbEntityList) throws Exception {
        return 0;
    }

    /**
     * Does nothing until the module count reaches the configured maximum. After the expiry delete,
     * if rows are still at or above the maximum, it removes the overflow plus 10% of the maximum,
     * oldest _id first. For example, with a maximum of 1000 and 1005 left, the limit is 1005 -
     * 1000 + 100 = 105 rows.
     */
    private void trimExpired(SQLiteDatabase db, FileDbEntity file) {
        final ModuleConfig config = ConfigManager.getInstance().loadConfig(file.getModuleId());
        if (config == null) {
            LogUtil.e(tag, "may delete file data error, config is null");
            return;
        }

        int curCount = getModuleCount(file.getModuleId());
        if (curCount < config.getModule().getMaxSize()) {
            return;
        }

        String moduleId = file.getModuleId();
        Cursor cursor = null;
        final String tableName = ((FileTableHelper) tableHelper).getTableName(moduleId);
        // The fifteen-day span is 1,296,000,000 ms, which is below the int maximum of
        // 2,147,483,647, so the int multiplication does not overflow before the subtraction.
        final long validTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 15;
        try {
            // Event ids are read with the same condition before the delete so the quality report
            // can name the removed events.
            cursor = db.query(tableName, new String[]{"event_id"}, "start_time <= ? ", new String[]{String.valueOf(validTime)}, null, null, null);
            String[] eventIds = readEventIds(cursor);
            int delCount = db.delete(tableName, "start_time <= ? ", new String[]{String.valueOf(validTime)});
            if (delCount > 0) {
                QualityEventReporter.getInstance().reportQualityBatch(moduleId, 0, eventIds);
                curCount -= delCount;
                LogUtil.d(tag, "del expire count = " + delCount + ", curCount = " + curCount);
            }

            if (curCount >= config.getModule().getMaxSize()) {
                // 删除最老的前 10% + 溢出的数据
                String whereClause = "_id in (select _id from " + tableName + " order by _id limit " + (curCount - config.getModule().getMaxSize() + (int) (config.getModule().getMaxSize() * 0.1)) + ")";
                // The first cursor is closed before the variable is reused; the finally block
                // closes only the second one.
                IoUtil.closeQuietly(cursor);
                cursor = db.query(tableName, new String[]{"event_id"}, whereClause, null, null, null, null);
                eventIds = readEventIds(cursor);
                delCount = db.delete(tableName, whereClause, null);

                if (delCount > 0) {
                    QualityEventReporter.getInstance().reportQualityBatch(moduleId, 0, eventIds);
                    curCount -= delCount;
                    LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + curCount);
                }
            }

            // Stores the adjusted count in the inherited per-module insertCounts map; an exception
            // skips this update.
            insertCounts.put(moduleId, curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * The array is sized by the cursor's row count, and rows with an empty event_id are skipped,
     * so trailing slots can stay null. A null cursor gives null.
     */
    private String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int index = 0;
        String[] eventIds = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() <= 0) {
                continue;
            }
            String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
            if (TextUtils.isEmpty(eventId)) {
                continue;
            }
            eventIds[index++] = eventId;
        }

        return eventIds;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the single FileDao is
     * created lazily.
     */
    private static class InstanceHolder {
        private static final FileDao INSTANCE = new FileDao();
    }

    @Override
    protected List<FileDbEntity> queryEntities(SQLiteDatabase database, String tableName, String moduleId) throws Exception {
        List<FileDbEntity> fileDbEntityList = null;
        Cursor cursor = null;
        try {
            ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
            cursor = database
                .query(tableName, null, "deleted =? and abs ( ? - start_time ) >= delay_time",
                    new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())}, null, null,
                    "start_time desc", String.valueOf(config == null ? 100 : config.getModule().getTriggerUpSize()));

            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(tag, "query FileDbEntity, cursor.count = " + cursor.getCount());
                fileDbEntityList = new ArrayList<>();

                do {
                    FileDbEntity fileDbEntity = new FileDbEntity();
                    fileDbEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // moduleId is not read from the row but taken from the argument, since each
                    // module has its own table.
                    fileDbEntity.setModuleId(moduleId);
                    fileDbEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    fileDbEntity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    fileDbEntity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    fileDbEntity.setRetry(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    fileDbEntity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    fileDbEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    fileDbEntity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    fileDbEntity.setParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("params"))));
                    fileDbEntityList.add(fileDbEntity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return fileDbEntityList;
    }

    @Override
    protected void upload(String moduleId, boolean isBatchUpload) {
        FileEventReporter.getInstance().reportFromDb(moduleId, isBatchUpload);
    }
}
