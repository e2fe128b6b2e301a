/*
 * Stores trace events in per-module SQLite tables and decides, after each insert, whether to trim
 * old rows or start an upload. Single and batch inserts write the same column set, and the insert
 * outcome is reported for each row. Upload is skipped and the table is trimmed when any of these
 * holds: the network is down, the global switch is off, power saving is active, reporting is not
 * allowed, or no inserted event may be sent at once. Trimming drops rows older than a fixed span,
 * then the oldest rows by _id, and writes the new size into the shared moduleCounts map. Reading
 * back for upload filters by current network state, deleted flag and per-row delay, newest first.
 */
package com.vivo.vcodeimpl.db.trace.store;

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
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.trace.TraceUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is protected, so outside code reaches the store through getInstance or a
 * subclass that overrides hooks such as createDbHelper or insertTraceHook.
 */
public class TraceDbStore extends AbstractEntityDao implements EntityStore {
    protected TraceDbStore() {
    }

    /**
     * Maps the platform network type onto the value compared against each row's net_limit in
     * queryEntities: type 0 gives 0, type 1 gives 1, and -1 makes queryEntities return null.
     */
    private int getNetworkState(){
        int networkState = -1;
        int type = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
        switch (type){
            case 0:
                networkState = 0;
                break;
            case 1:
                networkState = 1;
                break;
            default:
                // any other type is regarded as not connected
                break;
        }
        return networkState;
    }

    @Override
    protected int updateEntity(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        // Updates write nothing here: insertTraceHook returns 0 unless a subclass overrides it, so
        // the caller sees zero affected rows.
        return insertTraceHook(db, tableName, (TraceDbEntity) entity);
    }

    @Override
    protected int insertEntity(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        // The table name is passed as insertTraceRow's moduleId argument, and the result is the
        // new row id.
        return insertTraceRow(db, tableName, (TraceDbEntity) entity);
    }

    @Override
    protected DbHelper createHelper() {
        return createDbHelper();
    }

    /**
     * Uploads only when the rows not waiting on a delay reach the module's trigger size. Example:
     * 120 rows with 30 delayed and a trigger size of 100 gives 90, so nothing is sent. With 20
     * delayed the result is 100, so a non-immediate upload starts.
     */
    protected void triggerUploadIfFull(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may upload trace data error, config is null");
            return;
        }
        int count = getModuleCount(moduleId);
        if (count - getDelayCount(moduleId) < config.getModule().getTriggerUpSize()) {
            return;
        }
        LogUtil.d(tag, "trigger upload data");
        TraceUploader.getInstance().uploadTraceFromDb(moduleId, false);
    }

    /**
     * Acts only once the cached module count reaches the configured maximum. Below that, nothing
     * is read or deleted.
     */
    private void deleteExpired(SQLiteDatabase db, String moduleId){
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may delete trace data error, config is null");
            return;
        }
        int curCount = getModuleCount(moduleId);
        if (curCount < config.getModule().getMaxSize()) {
            return;
        }

        Cursor cursor = null;
        LogUtil.d(tag, "delete expireData!!!");

        String tableName = dbHelper.getTableName(moduleId);
        // Rows whose event_time is at or before now minus this fixed span in milliseconds count as
        // expired.
        long queryTime = System.currentTimeMillis() - 1296000000L;
        String where = "event_time <= ? ";
        try {
            LogUtil.d(tag, "delete begin time = " + queryTime);
            // Event ids are read before deleting so they can go into the quality report. The query
            // and the delete use the same where clause and argument, so they target the same rows.
            cursor = db.query(tableName, new String[]{"event_id"}, where, new String[]{String.valueOf(queryTime)}, null, null, null);
            String[] deletedEventIds = collectEventIds(cursor);
            int delCount = db.delete(tableName, where, new String[]{String.valueOf(queryTime)});
            if (delCount > 0) {
                QualityEventReporter.getInstance().reportDeleted(moduleId, 0, deletedEventIds);
                curCount -= delCount;
            }

            if (curCount < config.getModule().getMaxSize()){
                moduleCounts.put(moduleId, curCount);
                return;
            }

            // 仍超出上限时删除最早的数据：超出部分再加上上限的10%，最多100条
            LogUtil.i(tag, "table " + moduleId + " is full! delete more!!!");
            // Example: with a maximum of 1000 and 1050 rows left, the excess is 50, plus min(100,
            // 100) = 100, so the 150 lowest _id rows are removed. With a maximum of 200, the extra
            // is 20.
            int idTotal = curCount - config.getModule().getMaxSize();
            int maxOnceDeleteNum = Math.min((int) (config.getModule().getMaxSize() * 0.1F), 100);
            idTotal += maxOnceDeleteNum;
            // The subquery orders by ascending _id, so the lowest ids are treated as the oldest
            // rows.
            String whereIn = "_id in (select _id from " + tableName + " order by _id limit " + idTotal + ")";
            // The first cursor is closed before the variable is reassigned; finally only closes
            // whichever cursor is held last.
            IoUtil.closeQuietly(cursor);
            cursor = db.query(tableName, new String[]{"event_id"}, whereIn, null, null, null, null);
            deletedEventIds = collectEventIds(cursor);
            delCount = db.delete(tableName, whereIn, null);
            if (delCount > 0) {
                QualityEventReporter.getInstance().reportDeleted(moduleId, 0, deletedEventIds);
                curCount -= delCount;
                LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + curCount);
            }
            moduleCounts.put(moduleId, curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Default update path: returns 0 and touches no row.
     */
    protected int insertTraceHook(SQLiteDatabase db, String moduleId, TraceDbEntity traceDbEntity) throws Exception {
        return 0;
    }

    @Override
    protected void onEntityInserted(SQLiteDatabase database, DbEntity entity, int res) throws Exception {
        // res is the row id from insertEntity; handleInsertResult treats any positive value as
        // success.
        handleInsertResult(database, (TraceDbEntity) entity, res);
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
        // Delegates unchanged to AbstractEntityDao.
        super.uploadIfNeeded(moduleId);
    }

    /**
     * Both hooks are no-ops here: counts are not reset, and deletions trigger no extra work.
     */
    @Override
    protected void resetCount(int moduleId) throws Exception {}

    @Override
    protected void onDeleted(String moduleId, int count) throws Exception {}

    /**
     * Returns the one instance built when SingletonHolder is first loaded.
     */
    public static TraceDbStore getInstance() {
        return TraceDbStore.SingletonHolder.INSTANCE;
    }

    /**
     * Maps are stored as JSON text and setup becomes 1 or 0. SQLiteDatabase.insert returns -1 on
     * failure, which reaches callers as a non-positive id after the cast to int.
     */
    protected int insertTraceRow(SQLiteDatabase db, String moduleId, TraceDbEntity entity) throws Exception {
        int id = 0;
        ContentValues cv = new ContentValues();
        cv.put("event_id", entity.getEventId());
        cv.put("event_time", entity.getEventTime());
        cv.put("st", entity.getStartTime());
        cv.put("net_limit", entity.getNetLimit());
        cv.put("sid", entity.getSessionId());
        cv.put("setup", entity.isSetup() ? 1 : 0);
        cv.put("tid", entity.getTraceId());
        cv.put("params", MapUtil.toJson(entity.getParams()));
        cv.put("pierce_params", MapUtil.toJson(entity.getPierceParams()));
        cv.put("pre_params", MapUtil.toJson(entity.getPreParams()));
        cv.put("size", entity.getSize());
        cv.put("ms", entity.getMs());
        cv.put("no", entity.getNo());
        cv.put("rid", entity.getRid());
        // 对于新加入的数据，默认为未删除
        cv.put("deleted", 0);
        cv.put("versionInfo", entity.getVersionInfo());
        cv.put("delay_time", entity.getDelayTime());
        id = (int) db.insert(moduleId, null, cv);
        return id;
    }

    @Override
    protected int insertEntities(SQLiteDatabase db, String tableName, List list) throws Exception {
        int count = 0;

        // This batch path writes the same columns as insertTraceRow.
        for (Object o : list) {
            TraceDbEntity entity = (TraceDbEntity) o;
            ContentValues cv = new ContentValues();
            cv.put("event_id", entity.getEventId());
            cv.put("event_time", entity.getEventTime());
            cv.put("st", entity.getStartTime());
            cv.put("net_limit", entity.getNetLimit());
            cv.put("sid", entity.getSessionId());
            cv.put("setup", entity.isSetup() ? 1 : 0);
            cv.put("tid", entity.getTraceId());
            cv.put("params", MapUtil.toJson(entity.getParams()));
            cv.put("pierce_params", MapUtil.toJson(entity.getPierceParams()));
            cv.put("pre_params", MapUtil.toJson(entity.getPreParams()));
            cv.put("size", entity.getSize());
            cv.put("ms", entity.getMs());
            cv.put("no", entity.getNo());
            cv.put("rid", entity.getRid());
            // 对于新加入的数据，默认为未删除
            cv.put("deleted", 0);
            cv.put("versionInfo", entity.getVersionInfo());
            cv.put("delay_time", entity.getDelayTime());
            int id = (int) db.insert(tableName, null, cv);
            // A failed insert yields -1 and is neither counted nor cached; stored entities are
            // cached under their new id.
            if (id > 0) {
                ++count;
                cacheEntity(id, entity);
            }
        }

        return count;
    }

    @Override
    public void clearExpired(String moduleId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "onUploadTraceFail get db null!");
                return;
            }
            deleteExpired(db, moduleId);
        } catch (Exception e) {
            LogUtil.e(tag, "onUploadTraceFail get db error! " + e.getMessage());
        }
    }

    protected TraceDbOpenHelper createDbHelper() {
        return new TraceDbOpenHelper();
    }

    /**
     * Reports the outcome under the entity's rid. Success gets code 1. Failure gets code 4 plus a
     * quality failure of type 3, and the method stops there. On success it either trims the table
     * or checks whether an upload may be triggered.
     */
    protected void handleInsertResult(final SQLiteDatabase db, final TraceDbEntity extra, int res) throws Exception {
        if (res > 0) {
            PCConnUtil.eventReport(extra.getRid(), 1, null);
        } else {
            LogUtil.e(tag, "insert trace error!!!");
            PCConnUtil.eventReport(extra.getRid(), 4, "insert error");
            QualityEventReporter.getInstance().reportFailure(extra.getModuleId(), 3, extra.getEventId());
            return;
        }

        // If any of these four checks blocks reporting, the table is only trimmed and no upload is
        // attempted.
        if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
            || !ConfigSwitch.isEnabled()
            || EventReportManager.getInstance().isPowerSavingActive()
            || !EventReportManager.getInstance().isReportAllowed()) {
            // 清理过期数据
            deleteExpired(db, extra.getModuleId());
            return;
        }

        final ModuleConfig config = ConfigManager.getInstance().loadConfig(extra.getModuleId());
        // A missing module config ends the method without trimming, unlike the branches around it.
        if (config == null) {
            return;
        }
        ModuleConfig.EventConfig eventConfig = config.getEventConfig(extra.getEventId());
        if (eventConfig == null) {
            deleteExpired(db, extra.getModuleId());
            return;
        }

        // Example: a random delay of 0 reaches triggerUploadIfFull, while 5 trims instead. Only
        // values above zero are held back here, whereas hasUploadableEvent skips any non-zero
        // value.
        int randomDelay = eventConfig.getRandomDelay();
        // 有延时的数据不允许立即上报
        if(randomDelay > 0){
            deleteExpired(db, extra.getModuleId());
            return;
        }

        triggerUploadIfFull(extra.getModuleId());
    }

    @Override
    protected void onBatchInserted(SQLiteDatabase db, final String moduleId, int num, List list) throws Exception {
        // Success needs both a positive inserted count and a non-empty list. Otherwise every
        // entity is reported with code 4, plus one quality failure of type 3 carrying the list
        // size.
        if (num > 0
            && !ListUtils.isEmpty(list)) {
            reportFailures(list, 1, null);
        } else {
            LogUtil.e(tag, "insert single error!!!");
            reportFailures(list, 4, "insert error");
            QualityEventReporter.getInstance().reportFailure(moduleId, 3, list.size());
            return;
        }

        if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
            || !ConfigSwitch.isEnabled()
            || EventReportManager.getInstance().isPowerSavingActive()
            || !EventReportManager.getInstance().isReportAllowed()) {
            // 清理过期数据
            deleteExpired(db, moduleId);
            return;
        }

        final ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            return;
        }
        // Upload is only considered if at least one entity in the batch has a config with no
        // random delay.
        if (!hasUploadableEvent(config, list)) {
            // 清理过期数据
            deleteExpired(db, moduleId);
            return;
        }

        triggerUploadIfFull(moduleId);
    }

    /**
     * 是否存在已配置且无延时的事件
     */
    public boolean hasUploadableEvent(ModuleConfig config, List<TraceDbEntity> entities) {
        if (ListUtils.isEmpty(entities)) {
            return false;
        }
        for (TraceDbEntity entity : entities) {
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
            if (eventConfig == null) {
                continue;
            }
            int randomDelay = eventConfig.getRandomDelay();
            // 有延时的数据不允许立即上报
            if(randomDelay != 0){
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads from the cursor's current position into an array sized to the row count. A null cursor
     * gives null. Rows with an empty event id are skipped and leave trailing null slots. Example:
     * three rows where one id is empty give [a, b, null].
     */
    private String[] collectEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] eventIds = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() <= 0) {
                continue;
            }
            String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
            if(TextUtils.isEmpty(eventId)){
                continue;
            }
            eventIds[index++] = (eventId);
        }
        return eventIds;
    }

    /**
     * Returns null, never an empty list, when the network is unavailable or no row matches. A row
     * is held back until abs(now - event_time) reaches its delay_time. Example: a row stored 1000
     * ms ago with delay_time 3000 is skipped, while one with delay_time 500 is returned. With a
     * network state of 0, only rows with net_limit 0 match; with 1, rows with 0 or 1 match.
     */
    @Override
    protected List<TraceDbEntity> queryEntities(SQLiteDatabase db, String tableName, String moduleId) throws Exception {
        Cursor cursor = null;
        List<TraceDbEntity> traceDbEntities = null;

        try {
            // The value read here is bound to net_limit <= ? in the query. The query limit is the
            // module's trigger size, so one call returns at most one upload batch.
            int networkState = getNetworkState();

            if (networkState == -1) {
                LogUtil.e(tag, "cur network unavailable!, query return null!");
                return null;
            }
            // 未找到模块配置时，查询条数取默认值100
            ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
            // 只查询未删除、网络条件满足且延时已到的数据
            cursor = db.query(
                    tableName,
                    null,
                    "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(networkState), String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null,
                    null,
                    "event_time desc",
                    String.valueOf(config == null ? 100 : config.getModule().getTriggerUpSize())
            );
            // moveToFirst already positions on the first row, so the do-while reads it before
            // advancing.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            LogUtil.d(tag, "query traceEntity, cursor.count = " + cursor.getCount());

            traceDbEntities = new ArrayList<>(cursor.getCount());
            do {
                TraceDbEntity traceDbEntity = new TraceDbEntity();

                traceDbEntity.setModuleId(moduleId);
                traceDbEntity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                traceDbEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                traceDbEntity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                // getColumnIndex returns -1 when the st column is absent, and the start time then
                // stays unset.
                int st = cursor.getColumnIndex("st");
                if (st != -1) {
                    traceDbEntity.setstartTime(cursor.getLong(st));
                }
                traceDbEntity.setSessionId(cursor.getString(cursor.getColumnIndex("sid")));

                traceDbEntity.setParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("params"))));
                traceDbEntity.setPierceParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("pierce_params"))));

                traceDbEntity.setNo(cursor.getString(cursor.getColumnIndex("no")));
                traceDbEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));

                traceDbEntity.setMs(cursor.getString(cursor.getColumnIndex("ms")));

                traceDbEntity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
                traceDbEntity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));

                boolean isSetup = cursor.getInt(cursor.getColumnIndex("setup")) == 1;
                traceDbEntity.setSetup(isSetup);
                // net_limit, tid, pre_params and size are copied only for setup rows; other rows
                // keep the entity defaults.
                if (isSetup) {
                    traceDbEntity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                    traceDbEntity.setTraceId(cursor.getString(cursor.getColumnIndex("tid")));
                    traceDbEntity.setPreParams(MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("pre_params"))));
                    traceDbEntity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                }

                traceDbEntities.add(traceDbEntity);
            } while (cursor.moveToNext());
        } finally {
            // The cursor is closed even when reading throws, and the exception still reaches the
            // caller.
            IoUtil.closeQuietly(cursor);
        }

        return traceDbEntities;
    }

    @Override
    protected void upload(String moduleId, boolean immediately) {
        // Unlike triggerUploadIfFull, which always passes false, this passes the caller's
        // immediately flag through.
        TraceUploader.getInstance().uploadTraceFromDb(moduleId, immediately);
    }

    private static class SingletonHolder {
        /**
         * Created when getInstance first touches SingletonHolder.
         */
        private static final TraceDbStore INSTANCE = new TraceDbStore();
    }
}
