/*
 * Keeps single events in per-module SQLite tables and decides, after each insert, whether to start
 * an upload or to trim the table. After a successful single or batch insert, the store checks
 * network, the global switch, power saving and report permission. If all pass and the event has no
 * random delay, it compares the pending count with the module's trigger size and may call
 * SingleEventReporter. Otherwise it runs queryCount, which deletes rows older than 15 days and
 * then the oldest rows by _id while the module is at or over its max size. The per-module counts
 * in moduleCounts and delayCounts, inherited from AbstractEntityDao, are refreshed after trimming.
 * queryEntities reads back rows allowed by the current network type and whose delay has passed.
 */
package com.vivo.vcodeimpl.db.single;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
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
import com.vivo.vcodeimpl.db.entity.EventEntity;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.singleupload.SingleEventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the single-event behaviour of AbstractEntityDao through its overridden hooks, and is
 * shared as one instance through getInstance.
 */
public class SingleEventStore extends AbstractEntityDao implements EntityStore {

    /**
     * The constructor is protected, so other code uses getInstance, while a subclass can still
     * replace the helper through createSingleDbHelper.
     */
    protected SingleEventStore() {
    }

    @Override
    protected DbHelper createHelper() {
        return createSingleDbHelper();
    }

    /**
     * The holder class is only initialised on the first call, and JVM class initialisation creates
     * INSTANCE once even when several threads call at the same time.
     */
    public static SingleEventStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The array is sized to the cursor's full row count, but rows with an empty event_id are
     * skipped, so trailing slots can stay null. Reading starts from the cursor's current position,
     * so callers pass a cursor that has just been queried. A null cursor gives null, not an empty
     * array.
     */
    private String[] getEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] eventIds = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    eventIds[index++] = eventId;
                }
            }
        }
        return eventIds;
    }

    @Override
    protected int updateEntity(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        return update(db, tableName, (EventEntity) entity);
    }

    @Override
    protected int insertEntity(SQLiteDatabase db, String tableName, DbEntity entity) throws Exception {
        return insert(db, tableName, (EventEntity) entity);
    }

    /**
     * Every new row gets deleted = 0, which queryEntities requires when it selects rows. db.insert
     * returns -1 on failure, and that value reaches the caller through the int cast.
     */
    protected int insert(SQLiteDatabase db, String tableName, EventEntity entity) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("event_id", entity.getEventId());
        cv.put("event_time", entity.getEventTime());
        cv.put("st", entity.getSt());
        cv.put("size", entity.getSize());
        cv.put("no", entity.getNo());
        cv.put("ms", entity.getMs());
        cv.put("event_json", entity.getEventJson());
        cv.put("net_limit", entity.getNetLimit());
        cv.put("rid", entity.getRid());
        cv.put("deleted", 0);
        cv.put("versionInfo", entity.getVersionInfo());
        cv.put("delay_time", entity.getDelayTime());
        return (int) db.insert(tableName, null, cv);
    }

    /**
     * Only inserts that return a positive row id are counted and cached. A failed row (-1) is
     * skipped without stopping the loop, so the count can be lower than the list size.
     */
    @Override
    protected int insertEntities(SQLiteDatabase db, String tableName, List entities) throws Exception {
        int count = 0;
        for (EventEntity entity : (List<EventEntity>)entities) {
            ContentValues cv = new ContentValues();
            cv.put("event_id", entity.getEventId());
            cv.put("event_time", entity.getEventTime());
            cv.put("size", entity.getSize());
            cv.put("st", entity.getSt());
            cv.put("no", entity.getNo());
            cv.put("ms", entity.getMs());
            cv.put("event_json", entity.getEventJson());
            cv.put("net_limit", entity.getNetLimit());
            cv.put("rid", entity.getRid());
            cv.put("deleted", 0);
            cv.put("versionInfo", entity.getVersionInfo());
            cv.put("delay_time", entity.getDelayTime());
            int rowId = (int) db.insert(tableName, null, cv);
            if (rowId > 0) {
                count++;
                cacheEntity(rowId, entity);
            }
        }
        return count;
    }

    @Override
    protected void onBatchInserted(SQLiteDatabase db, String moduleId, int resultCount, List entites) throws Exception {
        // Success means at least one row was inserted and the list is not empty; any other case
        // falls through to the error branch, which reports the whole list as failed.
        if (resultCount > 0 && !ListUtils.isEmpty(entites)) {
            reportFailures(entites, 1, null);
            //当前是否可连接网络
            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
                    && ConfigSwitch.isEnabled()
                    && !EventReportManager.getInstance().isPowerSavingActive()
                    && EventReportManager.getInstance().isReportAllowed()) {
                //检查指定module的上报阈值
                ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
                // Without a module config, neither the threshold check nor trimming runs for this
                // batch.
                if (moduleConfig == null) {
                    return;
                }
                // If no inserted event is configured with no random delay, the threshold
                // check is skipped and only the store cap is enforced.
                if (!hasUploadableEvent(moduleConfig, entites)) {
                    queryCount(db, moduleId);
                    return;
                }
                checkUploadThreshold(moduleId);
            } else {
                //删除过期数据
                queryCount(db, moduleId);
                // When upload is blocked, each entity is reported to the PC connection with code 4
                // after trimming, but only while such a connection exists.
                if (PCConnUtil.isConnection() && !ListUtils.isEmpty(entites)) {
                    for (EventEntity entity : (List<EventEntity>)entites) {
                        PCConnUtil.eventReport(entity.getRid(), 4, "db error");
                    }
                }
            }
        } else {
            LogUtil.e(tag, "insert single error!!!");
            reportFailures(entites, 4, "insert error");
            QualityEventReporter.getInstance().reportEventCount(moduleId, 3, entites.size());
        }
    }

    @Override
    protected void onEntityInserted(SQLiteDatabase db, DbEntity entityToInsert, int rowId) throws Exception {
        afterInsert(db, (EventEntity) entityToInsert, rowId);
    }

    /**
     * The single-row version of onBatchInserted. The checks run in order: module config, then the
     * event's own config, then its random delay. Only an event that is configured and has no delay
     * reaches the threshold check.
     */
    protected void afterInsert(SQLiteDatabase db, EventEntity entity, int rowId) throws Exception {
        if (rowId > 0) {
            PCConnUtil.eventReport(entity.getRid(), 1, null);
            //当前是否可连接网络
            if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
                    && ConfigSwitch.isEnabled()
                    && !EventReportManager.getInstance().isPowerSavingActive()
                    && EventReportManager.getInstance().isReportAllowed()) {
                //检查指定module的上报阈值
                ModuleConfig config = ConfigManager.getInstance().loadConfig(entity.getModuleId());
                if (config == null) {
                    return;
                }
                ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
                // An event with no config of its own is stored but never triggers an upload here;
                // only the size cap is enforced.
                if (eventConfig == null) {
                    //删除过期数据
                    queryCount(db, entity.getModuleId());
                    return;
                }
                //如果当前事件有延迟,不检查上报阈值
                if (eventConfig.getRandomDelay() > 0) {
                    //删除过期数据
                    queryCount(db, entity.getModuleId());
                    return;
                }
                //检查是否需要上报
                checkUploadThreshold(entity.getModuleId());
            } else {
                //删除过期数据
                queryCount(db, entity.getModuleId());
            }
        } else {
            // A row id of 0 or less means the insert failed, so the event is reported as a db
            // error and counted by the quality reporter with code 3.
            LogUtil.e(tag, "insert single error!!!");
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            QualityEventReporter.getInstance().reportEvent(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * The parameter is used as a module id for loadConfig and the count lookups. Delayed rows are
     * left out of the pending total. For example, a module count of 120 with 30 delayed rows gives
     * 90, which reaches a trigger size of 80 and starts an upload with the flag false.
     */
    protected void checkUploadThreshold(String tableName) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(tableName);
        if (config == null) {
            LogUtil.e(tag, "may upload single data error, config is null");
            return;
        }
        if (getModuleCount(tableName) - getDelayCount(tableName) >= config.getModule().getTriggerUpSize()) {
            LogUtil.d(tag, "trigger upload data");
            SingleEventReporter.getInstance().reportFromDatabase(tableName, false);
        }
    }

    /**
     * 删除过期数据
     * 数量仍超过上限时, 按 _id 顺序删除最早的记录
     */
    private void queryCount(SQLiteDatabase db, String moduleId) {
        // With no config the method returns before touching the table or the cached counts.
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "may delete single data error, config is null");
            return;
        }
        int curCount = getModuleCount(moduleId);
        // Below max size nothing is deleted and the cached counts keep their old values.
        if (curCount < config.getModule().getMaxSize()) {
            return;
        }
        LogUtil.d(tag, "delete expireData!!!");
        SingleEventDbHelper dbHelper = (SingleEventDbHelper) this.dbHelper;
        String tableName = dbHelper.getTableName(moduleId);
        // 15 天前
        long currTime = System.currentTimeMillis() - 1296000000L;
        String condition = "event_time <= ? ";
        Cursor query = null;
        try {
            // 先清除过期
            query = db.query(tableName, new String[]{"event_id"}, condition, new String[]{String.valueOf(currTime)}, null, null, null);
            // The ids are read before the delete with the same condition, so the deleted events
            // can be reported to the quality reporter with code 0.
            String[] eventIds = getEventIds(query);
            int count = db.delete(tableName, condition, new String[]{String.valueOf(currTime)});
            if (count > 0) {
                QualityEventReporter.getInstance().reportEvents(moduleId, 0, eventIds);
                curCount -= count;
            }
            // 仍高于阈值, 继续删除
            if (curCount >= config.getModule().getMaxSize()) {
                LogUtil.i(tag, "table " + moduleId + " is full! delete more!!!");
                // The limit removes the overflow plus a margin of 10% of max size, capped at 100.
                // For example, with max 1000 and 1010 rows left after expiry, 10 + min(100, 100) =
                // 110 of the lowest _id rows are deleted, leaving 900.
                String deleteSnippet = "_id in (select _id from " + tableName + " order by _id" +
                        " limit " + (curCount - config.getModule().getMaxSize() + Math.min((int) (config.getModule().getMaxSize() * 0.1f), 100)) + ")";
                // The first cursor is closed before the variable is reused; the finally block
                // closes the second one.
                IoUtil.closeQuietly(query);
                query = db.query(tableName, new String[]{"event_id"}, deleteSnippet, null, null, null, null);
                String[] deletedIds = getEventIds(query);
                int delCount = db.delete(tableName, deleteSnippet, null);
                if (delCount > 0) {
                    QualityEventReporter.getInstance().reportEvents(moduleId, 0, deletedIds);
                    curCount -= delCount;
                    LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + curCount + " query =" + query.getCount());
                }
            }
            // The cache is refreshed only when trimming finishes without an exception; the delay
            // count is read again from the table.
            moduleCounts.put(moduleId, curCount);
            delayCounts.put(moduleId, queryDelayCount(db, moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(query);
        }
    }

    /**
     * Updates change nothing here: a warning is logged and 0 rows are reported.
     */
    protected int update(SQLiteDatabase db, String tableName, EventEntity entity) throws Exception {
        LogUtil.w(tag, "update not impl!!");
        return 0;
    }

    @Override
    protected void upload(String tableName, boolean upload) {
        // Passes the caller's flag straight through, whereas the threshold path always passes
        // false.
        SingleEventReporter.getInstance().reportFromDatabase(tableName, upload);
    }

    /**
     * Left empty, so deletes through the base class do not adjust anything in this store.
     */
    @Override
    protected void onDeleted(String moduleId, int effectCount) {

    }
    @Override
    protected void resetCount(int effectCount) {

    }

    @Override
    protected List<EventEntity> queryEntities(SQLiteDatabase db, String tableName,
                                              String moduleId) throws Exception {
            Cursor cursor = null;
            try {
                // With no mobile or wifi connection, nothing is read and null is returned.
                int network = getNetLimit();
                if (network == -1) {
                    LogUtil.e(tag, "cur network unavailable!, query return null!");
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                List<String> values = new ArrayList<String>();
                // 网络环境限制
                sb.append("net_limit" + " <= ? " + "and ");
                values.add(String.valueOf(network));

                // 删除标识
                sb.append("deleted" + " =?" + " and ");
                values.add(String.valueOf(0));
                // 延时逻辑
                sb.append("abs ( ? - event_time ) >= delay_time");
                values.add(String.valueOf(System.currentTimeMillis()));
                ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
                // Newest rows are read first. The batch size is the module's trigger size, or 100
                // when the config is missing.
                cursor = db.query(tableName, null, sb.toString(), values.toArray(new String[values.size()]), null, null, "event_time" + " desc", String.valueOf(config == null ? 100 : config.getModule().getTriggerUpSize()));
                // No matching rows gives null rather than an empty list.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                LogUtil.d(tag, "query singleEntity, cursor.count = " + cursor.getCount());
                List<EventEntity> entities = new ArrayList<EventEntity>(cursor.getCount());
                do {
                    EventEntity entity = new EventEntity();
                    entity.setModuleId(moduleId);
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // The st column is read only when the table has it, since getColumnIndex
                    // returns -1 for a missing column.
                    int type = cursor.getColumnIndex("st");
                    if (type != -1) {
                        entity.setSt(cursor.getLong(type));
                    }
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                    entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    entity.setNo(cursor.getString(cursor.getColumnIndex("no")));
                    entity.setMs(cursor.getString(cursor.getColumnIndex("ms")));
                    entity.setEventJson(cursor.getString(cursor.getColumnIndex("event_json")));
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                    entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                    entity.setVersionInfo((cursor.getString(cursor.getColumnIndex("versionInfo"))));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    entities.add(entity);
                } while (cursor.moveToNext());
                return entities;
            } finally {
                IoUtil.closeQuietly(cursor);
            }
    }

    /**
     * Maps the connection type to the net_limit scale used in queries: mobile 0, wifi 1, and -1
     * for any other type or no network.
     */
    private int getNetLimit() {
        int result;
        switch (NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext())) {
            case ConnectivityManager.TYPE_MOBILE:
                result = 0;
                break;
            case ConnectivityManager.TYPE_WIFI:
                result = 1;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
        super.uploadIfNeeded(moduleId);
    }

    /**
     * 是否存在已配置且无延迟的事件
     * @param moduleConfig config
     * @param entities event
     */
    public boolean hasUploadableEvent(ModuleConfig moduleConfig, List<EventEntity> entities) {
        if (ListUtils.isEmpty(entities)) {
            return false;
        }
        for (EventEntity entity : entities) {
            ModuleConfig.EventConfig config = moduleConfig.getEventConfig(entity.getEventId());
            if (config != null && config.getRandomDelay() == 0) {
                return true;
            }
        }
        return false;
    }

    private static class InstanceHolder {

        private static final SingleEventStore INSTANCE = new SingleEventStore();
    }

    /**
     * The factory behind createHelper, so a subclass can supply a different SingleEventDbHelper.
     */
    protected SingleEventDbHelper createSingleDbHelper() {
        return new SingleEventDbHelper();
    }

    @Override
    public void clearExpired(String moduleId) {
        try {
            SingleEventDbHelper dbHelper = (SingleEventDbHelper) this.dbHelper;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "onUploadSingleFail get db null!");
                return;
            }
            queryCount(db, moduleId);
        } catch (Exception e) {
            LogUtil.e(tag, "onUploadSingleFail get db error! " + e.getMessage());
        }
    }
}
