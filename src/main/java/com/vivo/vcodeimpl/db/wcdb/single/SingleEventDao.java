/*
 * Stores tracked events in per-module SQLite tables through WCDB and decides after each insert
 * whether to trim old rows or start an upload. Single and batch inserts write the same twelve
 * columns. The notify hooks then report each result by rid. When the network, switch, power-saving
 * and report-permission checks all pass and an event has no random delay, checkAndUpload compares
 * the pending row count with the module's trigger size. When those checks fail,
 * maybeDeleteExpireData caps the table instead. doQuery returns the newest rows that the current
 * network level allows and whose delay has passed, and trimming refreshes the inherited curCounts
 * and delayCounts caches.
 */
package com.vivo.vcodeimpl.db.wcdb.single;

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
import com.vivo.vcodeimpl.db.entity.EventEntity;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.wcdb.store.BaseEntityDao;
import com.vivo.vcodeimpl.db.wcdb.store.DbHelperBase;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.singleupload.SingleEventReporter;

import java.util.ArrayList;
import java.util.List;

public class SingleEventDao extends BaseEntityDao implements EntityStore {
    protected SingleEventDao() {
    }

    @Override
    protected DbHelperBase createTableHelper() {
        return newDbHelper();
    }

    /**
     * Subclasses may override this to supply a different helper, and createTableHelper returns
     * whatever it builds; the return type keeps it a WCDBSingleDbHelper.
     */
    protected WCDBSingleDbHelper newDbHelper() {
        return new WCDBSingleDbHelper();
    }

    /**
     * Returns the one instance held by InstanceHolder; the JVM initialises that holder class on
     * the first call, so the instance is created lazily and once.
     */
    public static SingleEventDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected void notifyInserted(SQLiteDatabase db, DbEntity entity, int insertId) throws Exception {
        afterEventInsert(db, (EventEntity) entity, insertId);
    }

    /**
     * A positive insertId counts as success: the rid is reported with status 1, then the row leads
     * either to an upload check or, when reporting is blocked, to a size check. Any other id
     * reports status 4 with "db error" and an insert-failure quality event.
     */
    protected void afterEventInsert(SQLiteDatabase db, EventEntity entity, int insertId) throws Exception {
        if (insertId > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            // If any of these four gates blocks reporting, no upload is attempted and the module's
            // table is only capped by size.
            if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
                    || !ConfigSwitch.isEnabled()
                    || EventReportManager.getInstance().isPowerSavingActive()
                    || !EventReportManager.getInstance().isReportAllowed()) {
                // 删除过期数据，看看是不是有
                maybeDeleteExpireData(db, entity.getModuleId());
                return;
            }
            ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(entity.getModuleId());
            if (moduleConfig == null) {
                return;
            }
            ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(entity.getEventId());
            if (eventConfig == null) {
                return;
            }
            // A positive random delay ends the method without an upload check; only events whose
            // config has zero delay reach checkAndUpload, and events with no module or event
            // config stop even earlier.
            if (eventConfig.getRandomDelay() > 0) {
                return;
            }

            checkAndUpload(entity.getModuleId());
        } else {
            LogUtil.e(tag, "insert single error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            QualityEventReporter.getInstance().reportInsertFailure(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    @Override
    protected int doInsert(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        return insertEntity(db, tableName, (EventEntity) entity);
    }

    @Override
    protected int doUpdate(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        return insertEventRecord(db, tableName, (EventEntity) entity);
    }

    /**
     * Inserts each entity on its own and returns how many got a positive row id, calling
     * afterInsert for each of those. A failed row is skipped without stopping the loop, so three
     * entities with the second failing return 2. The column mapping repeats insertEntity, so a
     * schema change must update both.
     */
    @Override
    protected int doInsertBatch(SQLiteDatabase db, String tableName, List entityList) throws Exception {
        int realReportCount = 0;
        List<EventEntity> eventEntities = (List<EventEntity>) entityList;
        for (EventEntity singleEntity : eventEntities) {
            ContentValues cv = new ContentValues();
            cv.put("event_id", singleEntity.getEventId());
            cv.put("event_time", singleEntity.getEventTime());
            cv.put("st", singleEntity.getSt());
            cv.put("size", singleEntity.getSize());
            cv.put("no", singleEntity.getNo());
            cv.put("ms", singleEntity.getMs());
            cv.put("event_json", singleEntity.getEventJson());
            cv.put("net_limit", singleEntity.getNetLimit());
            cv.put("rid", singleEntity.getRid());
            cv.put("deleted", 0);
            cv.put("versionInfo", singleEntity.getVersionInfo());
            cv.put("delay_time", (long) singleEntity.getDelayTime());
            // db.insert returns a long row id, -1 on failure; the int cast keeps that negative
            // value, so the > 0 test still rejects failures.
            int insertId = (int) db.insert(tableName, null, cv);
            if (insertId > 0) {
                realReportCount++;
                afterInsert(insertId, singleEntity);
            }
        }
        return realReportCount;
    }

    @Override
    protected void notifyBatchInserted(SQLiteDatabase db, String tableName, int insertCount, List entityList) throws Exception {
        // The batch counts as a success if at least one row went in; reportEvents then receives
        // the whole entityList, including any rows whose insert failed.
        if (insertCount > 0 && !ListUtils.isEmpty(entityList)) {
            reportEvents(entityList, 1, null);
            if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
                    || !ConfigSwitch.isEnabled()
                    || EventReportManager.getInstance().isPowerSavingActive()
                    || !EventReportManager.getInstance().isReportAllowed()) {
                // 删除过期数据，看看是不是有
                maybeDeleteExpireData(db, tableName);
                return;
            }
            // Here tableName is used as a module id, the same key that maybeDeleteExpireData and
            // checkAndUpload take.
            ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(tableName);
            if (moduleConfig == null) {
                return;
            }
            // When no event has zero random delay, only trimming runs here and no upload is
            // triggered.
            if (!hasImmediateEvent(moduleConfig, entityList)) {
                maybeDeleteExpireData(db, tableName);
                return;
            }

            checkAndUpload(tableName);
        } else {
            LogUtil.e(tag, "insert single error!!!");
            // Reached when nothing was inserted or the list is empty; every entity is reported
            // with status 4, and the failure count is the list length.
            reportEvents(entityList, 4, "insert error");
            QualityEventReporter.getInstance().reportBatchInsertFailure(tableName, 3, entityList.size());
        }
    }

    /**
     * Returns true as soon as one event's config has randomDelay 0, and skips events without a
     * config. Example: delays [5, missing, 0] return true at the third entity, [5, missing] return
     * false, and an empty list returns false.
     */
    public boolean hasImmediateEvent(ModuleConfig config, List<EventEntity> singleEntityList) {
        if (ListUtils.isEmpty(singleEntityList)) {
            return false;
        }
        for (EventEntity eventEntity : singleEntityList) {
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(eventEntity.getEventId());
            if (eventConfig == null) {
                continue;
            }
            if (eventConfig.getRandomDelay() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected List<EventEntity> doQuery(SQLiteDatabase db, String tableName, String moduleId) throws Exception {
        Cursor cursor = null;
        try {
            // getNetworkLevel gives -1 when the network type is neither 0 nor 1, and then no rows
            // are read.
            int level = getNetworkLevel();
            if (level == -1) {
                LogUtil.e(tag, "cur network unavailable!, query return null!");
                return null;
            }
            ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
            // Selects rows with net_limit at or below the level and deleted 0 whose age, abs(now -
            // event_time), has reached delay_time. They come newest first, limited to
            // triggerUpSize, or to 100 when there is no config. Example: level 0 excludes
            // net_limit 1 rows; with now 10000, event_time 4000 and delay_time 5000, the age is
            // 6000 and the row passes.
            cursor = db.query(tableName, null,
                    "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{
                            String.valueOf(level),
                            String.valueOf(0),
                            String.valueOf(System.currentTimeMillis())
                    }, null, null, "event_time desc", String.valueOf(moduleConfig == null ? 100 : moduleConfig.getModule().getTriggerUpSize()));

            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(tag, "query singleEntity, cursor.count = " + cursor.getCount());
                List<EventEntity> singleEntityList = new ArrayList<>(cursor.getCount());
                do {
                    EventEntity entity = new EventEntity();
                    entity.setModuleId(moduleId);
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                    entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    // getColumnIndex returns -1 for a missing column, so st is read only when the
                    // table has it; otherwise setSt is not called.
                    int stCol = cursor.getColumnIndex("st");
                    if (stCol != -1) {
                        entity.setSt(cursor.getLong(stCol));
                    }
                    entity.setNo(cursor.getString(cursor.getColumnIndex("no")));
                    entity.setMs(cursor.getString(cursor.getColumnIndex("ms")));
                    entity.setEventJson(cursor.getString(cursor.getColumnIndex("event_json")));
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                    entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    entity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    singleEntityList.add(entity);
                } while (cursor.moveToNext());

                return singleEntityList;
            }

        } finally {
            IoUtil.closeQuietly(cursor);
        }
        // No matching rows yields null rather than an empty list, just as an unavailable network
        // does.
        return null;
    }

    /**
     * Returns the new row id cast to int; a failed insert gives a value of 0 or less, which the
     * insertId > 0 test in afterEventInsert treats as an error.
     */
    protected int insertEntity(SQLiteDatabase db, String tableName, EventEntity eventEntity) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("event_id", eventEntity.getEventId());
        cv.put("event_time", eventEntity.getEventTime());
        cv.put("st", eventEntity.getSt());
        cv.put("size", eventEntity.getSize());
        cv.put("no", eventEntity.getNo());
        cv.put("ms", eventEntity.getMs());
        cv.put("event_json", eventEntity.getEventJson());
        cv.put("net_limit", eventEntity.getNetLimit());
        cv.put("rid", eventEntity.getRid());
        cv.put("deleted", 0);
        cv.put("versionInfo", eventEntity.getVersionInfo());
        cv.put("delay_time", (long) eventEntity.getDelayTime());
        return (int) db.insert(tableName, null, cv);
    }

    /**
     * Always returns 0 after a warning, so doUpdate changes no rows.
     */
    protected int insertEventRecord(SQLiteDatabase db, String tableName, EventEntity entity) throws Exception {
        LogUtil.w(tag, "update not impl!!");
        return 0;
    }

    @Override
    protected void upload(String tableName, boolean newThread) {
        SingleEventReporter.getInstance().reportFromDatabase(tableName, newThread);
    }

    /**
     * Runs the same size cap as after a blocked insert, on the helper's writable database; a null
     * database or any exception is logged and ignored.
     */
    @Override
    public void clearExpired(String moduleId) {
        try {
            WCDBSingleDbHelper singleDbHelper = (WCDBSingleDbHelper) tableHelper;
            SQLiteDatabase db = singleDbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "onUploadSingleFail get db null!");
                return;
            }
            maybeDeleteExpireData(db, moduleId);
        } catch (Exception e) {
            LogUtil.e(tag, "onUploadSingleFail get db error! " + e.getMessage());
        }
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
        super.uploadIfNeeded(moduleId);
    }

    /**
     * Uploads only when the inherited row count minus the delayed-row count reaches triggerUpSize.
     * Example: 120 rows with 30 delayed and a trigger of 100 give 90, so nothing is sent; with 10
     * delayed the result is 110, and reportFromDatabase runs with newThread false.
     */
    protected void checkAndUpload(String tableName) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(tableName);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may upload single data error, config is null");
            return;
        }
        if (getModuleCount(tableName) - getDelayCount(tableName) < moduleConfig.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        SingleEventReporter.getInstance().reportFromDatabase(tableName, false);
    }

    /**
     * Acts only once the module's row count reaches maxSize. It first deletes rows older than the
     * cutoff, then, if the table is still at or above maxSize, deletes the oldest rows by _id.
     * Event ids are read before each delete so the quality report can name the removed rows, and
     * the count caches are refreshed at the end; an exception skips that refresh.
     */
    private void maybeDeleteExpireData(SQLiteDatabase db, String tableName) {
        // 重新拿一下最新的大小
        int curCount;
        ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(tableName);
        if (moduleConfig == null) {
            LogUtil.e(tag, "may delete single data error, config is null");
            return;
        }
        // curCount comes from the inherited getModuleCount and is then lowered by each delete
        // count rather than queried again.
        curCount = getModuleCount(tableName);
        if (curCount < moduleConfig.getModule().getMaxSize()) {
            return;
        }
        LogUtil.d(tag, "delete expireData!!!");
        WCDBSingleDbHelper singleDbHelper = (WCDBSingleDbHelper) tableHelper;
        String singleTableName = singleDbHelper.getTableName(tableName);
        // events older than 15 days
        long endTime = System.currentTimeMillis() - 1296000000L;
        Cursor c = null;
        try {
            c = db.query(singleTableName, new String[]{"event_id"}, "event_time <= ? ", new String[]{String.valueOf(endTime)}, null, null, null);
            int delCount;
            String[] deleteIds = getEventIds(c);
            delCount = db.delete(singleTableName, "event_time <= ? ", new String[]{String.valueOf(endTime)});
            if (delCount > 0) {
                QualityEventReporter.getInstance().reportDeleted(tableName, 0, deleteIds);
                curCount -= delCount;
            }
            // 说明事件太多，数据库满了，需要规划事件数量，达到一定则需要主动删除
            if (curCount >= moduleConfig.getModule().getMaxSize()) {
                LogUtil.i(tag, "table " + tableName + " is full! delete more!!!");
                // The margin below maxSize is 10% of maxSize, capped at 100, and retainCount is
                // the number of lowest-_id rows deleted. Example: maxSize 500 and curCount 520
                // give margin 50 and retainCount 70, leaving 450; maxSize 2000 gives 200, which is
                // capped to 100.
                int needDeleteBySizeCount = (int) (moduleConfig.getModule().getMaxSize() * 0.1f) >= 100 ? 100 : (int) (moduleConfig.getModule().getMaxSize() * 0.1f);
                int retainCount = curCount - moduleConfig.getModule().getMaxSize() + needDeleteBySizeCount;
                String where = "_id in (select _id from " + singleTableName + " order by _id limit " + retainCount + ")";
                // Closes the first cursor before c is reassigned, since the finally block closes
                // only the last one.
                IoUtil.closeQuietly(c);
                c = db.query(singleTableName, new String[]{"event_id"}, where, null, null, null, null);
                deleteIds = getEventIds(c);
                delCount = db.delete(singleTableName, where, null);
                if (delCount > 0) {
                    QualityEventReporter.getInstance().reportDeleted(tableName, 0, deleteIds);
                    curCount -= delCount;
                    LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + curCount);
                }
            }
            curCounts.put(tableName, curCount);
            delayCounts.put(tableName, queryDelayCount(db, tableName));
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(c);
        }
    }

    @Override
    protected void onDeleted(int deleteCount) {
    }

    @Override
    protected void notifyDeleted(String moduleId, int deleteCount) {
    }

    /**
     * Reads event_id from every row into an array sized to the cursor count; empty ids are
     * skipped, leaving trailing slots null. A null cursor returns null, and the loop starts with
     * moveToNext, which moves a fresh cursor onto its first row.
     */
    private String[] getEventIds(Cursor c) {
        if (c == null) {
            return null;
        }
        String[] deleteIds = new String[c.getCount()];
        int index = 0;
        while (c.moveToNext()) {
            if (c.getColumnCount() > 0) {
                String eventId = c.getString(c.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    deleteIds[index] = eventId;
                    index++;
                }
            }
        }
        return deleteIds;
    }

    /**
     * Maps network type 0 to level 0 and type 1 to level 1; any other type gives -1, which doQuery
     * treats as no usable network.
     */
    private int getNetworkLevel() {
        int level = -1;
        switch (NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext())) {
            case 0:
                level = 0;
                break;
            case 1:
                level = 1;
                break;
            default:
                break;
        }
        return level;
    }

    private static class InstanceHolder {
        private static final SingleEventDao INSTANCE = new SingleEventDao();
    }
}
