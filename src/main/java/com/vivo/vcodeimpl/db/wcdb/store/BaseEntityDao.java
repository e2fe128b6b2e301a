/*
 * Keeps per-module event tables in a WCDB database and caches, for each module id, the number of
 * stored rows and the number of rows with a positive delay time. Subclasses supply the table
 * helper, the row writes and reads, and the notification hooks. This class wraps them with
 * database opening, table creation on first use, counter bookkeeping and failure reporting. Table
 * initialisation, inserts and deletes change the counters inside one shared lock. A cached count
 * that is missing or zero is reloaded from the table before use. Deletes that remove too few rows
 * fall back to setting a deleted flag, and batch deletes purge rows flagged by earlier calls.
 */
package com.vivo.vcodeimpl.db.wcdb.store;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.log.AppLogger;
import com.vivo.vcodeimpl.params.ListUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * T is the stored entity type and P is the table helper, which the subclass produces once during
 * construction.
 */
public abstract class BaseEntityDao<T extends DbEntity, P extends DbHelperBase> {
    /**
     * 日志消息TAG
     */
    protected final String tag;

    /**
     * Created once in the constructor through createTableHelper; it names each module's table,
     * opens the writable database, and creates, checks and counts tables.
     */
    protected final P tableHelper;

    /**
     * 当前表里有效事件总数量，key：MODULE_ID, value：数量
     */
    protected final Map<String, Integer> curCounts;

    /**
     * 当前表里有效延迟事件总数量，key：MODULE_ID, value：数量
     */
    protected final Map<String, Integer> delayCounts;

    /**
     * Guards the check-then-create of tables together with the read-modify-write of both counter
     * maps; the synchronized maps alone would not keep a read and the put that follows it
     * together.
     */
    protected final Object lock;

    /**
     * Counts calls to uploadIfNeeded that get past the network, config and empty-table checks, and
     * wraps back to zero at ten.
     */
    private final AtomicInteger uploadCounter;

    protected BaseEntityDao() {
        tag = RuleUtil.genTag(getClass());
        // createTableHelper is called from this constructor before any subclass constructor body
        // has run, so it must not depend on subclass fields assigned there.
        tableHelper = createTableHelper();
        curCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
        delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
        lock = new Object();
        uploadCounter = new AtomicInteger(0);
    }

    protected abstract P createTableHelper();

    /**
     * 初始化表
     *
     * @param moduleId 模块名
     */
    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        String tableName = tableHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }
            // Seeds both counters for the module: zero when the table has to be created, otherwise
            // the row count and delay count read from the existing table, so later calls start
            // from the stored state.
            synchronized (lock) {
                if (!tableHelper.isTableExist(db, tableName)) {
                    tableHelper.createTable(db, tableName);
                    curCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                } else {
                    int count = queryCount(db, moduleId);
                    curCounts.put(moduleId, count);
                    int delayCount = queryDelayCount(db, moduleId);
                    delayCounts.put(moduleId, delayCount);
                }
            }
            // afterInit runs only when the database opened; anything it throws is caught and
            // logged here, like a failure in table setup.
            afterInit();
        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    /**
     * Hook run after initTable has set up the table and counters; empty by default.
     */
    protected void afterInit() throws Exception {

    }

    /**
     * 查询表中事件数量
     *
     * @param db SQLiteDatabase对象
     * @param moduleId 模块名
     * @return 事件数量
     */
    private int queryCount(SQLiteDatabase db, String moduleId) {
        // A null database yields 0, which callers treat the same as an empty or missing table.
        if (db == null) {
            return 0;
        }
        String tableName = tableHelper.getTableName(moduleId);
        return tableHelper.getTableCount(db, tableName);
    }

    /**
     * 入库
     *
     * @param t 实体类
     */
    public void insert(T t) {
        AppLogger.log(tag, "insert " + t.getType() + ", " + t.getModuleId() + ", " + t.getEventId());
        // checkValid runs outside the try, so anything it throws reaches the caller instead of
        // becoming a quality report.
        t.checkValid();

        try {
            String tableName = tableHelper.getTableName(t.getModuleId());
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + t.getEventId());
                // An unavailable database is reported with code 4 to the PC connection and code 15
                // to the quality reporter, which keeps it apart from code 3, used when an
                // exception is thrown.
                PCConnUtil.eventReport(t.getRid(), 4, "db error");
                QualityEventReporter.getInstance().report(t.getModuleId(), 15,
                        t.getEventId());
                return;
            }

            int insertCount;
            synchronized (lock) {
                int curCount = getModuleCount(t.getModuleId());
                // A zero count may mean an empty table or no table yet, so only then is existence
                // checked; the table is created and both counters are reset before the write.
                if (curCount == 0 && !tableHelper.isTableExist(db, tableName)) {
                    tableHelper.createTable(db, tableName);
                    curCounts.put(t.getModuleId(), 0);
                    delayCounts.put(t.getModuleId(), 0);
                }

                // The delay count is read before the write so that it can be raised by one if the
                // entity has a positive delay time.
                int curDelayCount = getDelayCount(t.getModuleId());
                // The value returned by doInsert is used as the new row id and as the success
                // test; zero or below leaves both counters unchanged.
                insertCount = doInsert(db, tableName, t);
                if (insertCount > 0) {
                    t.setId(insertCount);
                    // Example: a cached count of 7 and a returned value of 42 give the entity id
                    // 42 and a cached count of 8.
                    curCounts.put(t.getModuleId(), ++curCount);
                    if (t.getDelayTime() > 0) {
                        delayCounts.put(t.getModuleId(), ++curDelayCount);
                    }

                }
                AppLogger.log(tag, "insert id= " + insertCount + ", insert " + (insertCount > 0) + ", "
                        + t.getModuleId() + " curCount= " + curCount);
            }

            // notifyInserted runs outside the lock and is also called when doInsert returned zero
            // or less, so the subclass has to check insertCount itself.
            notifyInserted(db, t, insertCount);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            PCConnUtil.eventReport(t.getRid(), 4, "db error");
            QualityEventReporter.getInstance().report(t.getModuleId(), 3,
                    t.getEventId());
        }
    }

    protected abstract void notifyInserted(SQLiteDatabase db, T t, int insertCount) throws Exception;

    protected abstract int doUpdate(SQLiteDatabase db, String tableName, T t) throws Exception;

    /**
     * 获取从数据库中获得当前表有效事件数量，用于判断是否达到阈值，获得后写入缓存，用于判断
     *
     * @param moduleId 模块名
     * @return 事件数量
     */
    public int getModuleCount(String moduleId) {
        // A missing or zero entry is reloaded from the table on every call, so an empty module
        // costs one count query per call; if the database cannot be opened, the reload stores 0.
        Integer integer = curCounts.get(moduleId);
        if (integer == null || integer == 0) {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            integer = queryCount(db, moduleId);
            curCounts.put(moduleId, integer);
        }
        return curCounts.get(moduleId);
    }

    public void uploadIfNeeded(String moduleId) {
        // No upload is attempted without a network, without a module config, or when the module
        // has no stored rows.
        if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }

        ModuleConfig conf = ConfigManager.getInstance().loadConfig(moduleId);
        if (conf == null) {
            LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
            return;
        }

        int uploadCount = getModuleCount(moduleId);
        if (uploadCount == 0) {
            LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
            return;
        }

        // Calls one to nine since the last reset go on to upload; the tenth resets the counter and
        // returns, so every tenth qualifying call is skipped.
        int nowUploadCounter = uploadCounter.incrementAndGet();
        if (nowUploadCounter >= 10) {
            uploadCounter.set(0);
            LogUtil.i(tag, "upload count is reach the limit");
            return;
        }

        boolean forceUpload = false;
        // Example: with a trigger size of 50, a count of 50 or more calls upload with forceUpload
        // true, while a count of 49 calls it with false.
        if (uploadCount >= conf.getModule().getTriggerUpSize()) {
            forceUpload = true;
        }
        upload(moduleId, forceUpload);
    }

    protected abstract void upload(String moduleId, boolean forceUpload);

    /**
     * 获取当前表延迟任务事件数量
     *
     * @param moduleId 模块名
     * @return 事件数量
     */
    public int getDelayCount(String moduleId) {
        // Same reload rule as getModuleCount, but uses the helper's delay-row count instead of the
        // total row count.
        Integer integer = delayCounts.get(moduleId);
        if (integer == null || integer == 0) {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            integer = queryDelayCount(db, moduleId);
            delayCounts.put(moduleId, integer);
        }

        return delayCounts.get(moduleId);
    }

    /**
     * 更新事件
     *
     * @param t 实体类
     */
    public void update(T t) {
        LogUtil.d(tag, "update " + t.getType() + ", moduleId = " + t.getModuleId());
        t.checkValid();
        String tableName = tableHelper.getTableName(t.getModuleId());
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }
            // Returns early when the cached count is zero, meaning no table or no rows; unlike
            // insert and delete, update takes no lock and leaves both counters untouched.
            int curCounts = getModuleCount(t.getModuleId());
            if (curCounts == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }
            // doUpdate is the subclass write used for updates; a result above zero means success.
            int count = doUpdate(db, tableName, t);
            if (count > 0) {
                LogUtil.d(tag, "update success ! count = " + count);
            } else {
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + t.getId() + ", update " + (count > 0) + ", " + t.getModuleId()
                    + " curCount= " + curCounts);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + t.getId(), e);
        }
    }

    protected abstract int doInsert(SQLiteDatabase db, String tableName, T t) throws Exception;

    protected void reportEvents(List<T> list, int code, String msg) {
        // Per-entity reports are sent only while the PC connection is up, and an empty list sends
        // nothing.
        if (!PCConnUtil.isConnection() || ListUtils.isEmpty(list)) {
            return;
        }

        for (T t : list) {
            PCConnUtil.eventReport(t.getRid(), code, msg);
        }
    }

    /**
     * 批量插入
     *
     * @param list 事件集合
     */
    public void insertBatch(List<T> list) {
        // The list must hold at least one entry, and every entry is filed under the first entry's
        // module id; get(0) is outside the try, so an empty list throws to the caller.
        String moduleId = list.get(0).getModuleId();
        int insertNum = 0;
        SQLiteDatabase db = null;
        try {
            db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                reportEvents(list, 4, "db error");
                QualityEventReporter.getInstance().reportFailure(moduleId, 15);
                return;
            }
            String tableName = tableHelper.getTableName(moduleId);

            synchronized (lock) {
                // The transaction begins inside the lock, so table creation, the batch write and
                // the counter update form one unit with respect to the other locked methods here.
                db.beginTransaction();
                int curCount = getModuleCount(moduleId);
                if (curCount == 0 && !tableHelper.isTableExist(db, tableName)) {
                    tableHelper.createTable(db, tableName);
                    curCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                }

                insertNum = doInsertBatch(db, tableName, list);
                // Marked successful before the counter update so that the endTransaction below
                // commits; if doInsertBatch throws, this step is skipped and the finally block
                // ends the transaction uncommitted.
                db.setTransactionSuccessful();

                // Only the number returned by doInsertBatch is added, for example 10 cached plus 4
                // stored gives 14; the delay counter is not changed here.
                curCount = curCount + insertNum;
                curCounts.put(moduleId, curCount);
                LogUtil.d(tag, "insert count= " + list.size() + ", success " + insertNum + ", " + moduleId
                        + " curCount= " + curCount);
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            notifyBatchInserted(db, moduleId, insertNum, list);
            return;
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportEvents(list, 4, "db error");
            // The failure count reported is the whole list size, because none of the batch is
            // known to be stored.
            QualityEventReporter.getInstance().reportCount(moduleId, 3, list.size());
        } finally {
            // A transaction is still open here only when an exception interrupted the locked
            // block, since the normal path ends it inside the lock.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    protected abstract int doInsertBatch(SQLiteDatabase db, String tableName, List<T> list) throws Exception;

    protected abstract void notifyBatchInserted(SQLiteDatabase db, String moduleId, int insertNum,
            List<T> list) throws Exception;

    /**
     * Purges rows whose deleted flag is 1 and subtracts the number removed from the cached count,
     * for example 20 cached and 3 purged leaves 17; the delay counter is not adjusted.
     */
    protected void clearDeletedRecords(SQLiteDatabase db, String tableName, String moduleId) {
        int curCount = getModuleCount(moduleId);
        int delete = db.delete(tableName, "deleted =?",
                new String[] {
                        String.valueOf(1)
                });
        LogUtil.d(tag, "clearDeletedRecords " + delete);
        if (delete > 0) {
            curCounts.put(moduleId, curCount - delete);
        }
    }

    /**
     * Returns null when the database is unavailable or the cached count is zero; an exception
     * thrown before doQuery returns is logged and also yields null, because result is still unset.
     */
    public List<T> query(String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> result = null;

        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }

            int curCounts = getModuleCount(moduleId);
            if (curCounts == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }

            String tableName = tableHelper.getTableName(moduleId);
            result = doQuery(db, tableName, moduleId);
            LogUtil.d(tag, "query result.size = " + (result == null ? 0 : result.size()) + ", " + moduleId
                    + " curCount= " + getModuleCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + e.getMessage());
        }
        return result;
    }

    protected abstract List<T> doQuery(SQLiteDatabase db, String tableName, String moduleId) throws Exception;

    /**
     * Sets the id and raises the delay counter for a delayed entity, but leaves the total count
     * alone; nothing happens when insertCount is zero or below.
     */
    public void afterInsert(int insertCount, T t) {
        if (insertCount > 0) {
            t.setId(insertCount);
            if (t.getDelayTime() > 0) {
                int curDelayCount = getDelayCount(t.getModuleId());
                delayCounts.put(t.getModuleId(), ++curDelayCount);
            }

            ListUtils.printEntity(tag, t);
        }
    }

    /**
     * Sets the deleted flag of the row with the entity's id to 1 instead of removing it;
     * clearDeletedRecords later purges such rows.
     */
    protected void markDeleted(SQLiteDatabase db, String tableName, T t) {
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        db.update(tableName, values, "_id =?",
                new String[] {
                        String.valueOf(t.getId())
                });
    }

    /**
     * Returns 0 for a null database; otherwise returns the helper's count of delay rows in the
     * module's table.
     */
    public int queryDelayCount(SQLiteDatabase database, String moduleId) {
        if (database == null) {
            return 0;
        }
        String tableName = tableHelper.getTableName(moduleId);
        return tableHelper.getTableReguCount(database, tableName);
    }

    public int delete(T slice) {
        LogUtil.d(tag, "delete " + slice.getType() + ", " + slice.getModuleId());
        slice.checkValid();
        String tableName = tableHelper.getTableName(slice.getModuleId());
        // Stays -1 when the database cannot be opened, the cached count is zero or an exception is
        // thrown; otherwise it becomes the number of rows removed.
        int delete = -1;
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return delete;
            }

            synchronized (lock) {
                int curCount = getModuleCount(slice.getModuleId());
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }
                delete = db.delete(tableName, "_id =? ",
                        new String[] {
                                String.valueOf(slice.getId())
                        });
                // Example: a cached count of 8 with one row removed gives 7, and a positive delay
                // time also lowers the delay counter by one.
                if (delete > 0) {
                    curCount = curCount - delete;
                    curCounts.put(slice.getModuleId(), curCount);
                    if (slice.getDelayTime() > 0) {
                        int curDelayCount = getDelayCount(slice.getModuleId()) - delete;
                        delayCounts.put(slice.getModuleId(), curDelayCount);
                    }
                } else {
                    // When no row matched, the row with this id is flagged deleted and code 16 is
                    // reported; onDeleted still runs, with 0.
                    markDeleted(db, tableName, slice);
                    QualityEventReporter.getInstance().reportFailure(slice.getModuleId(), 16);
                }

                LogUtil.d(tag, "delete id= " + delete + ", del " + (delete > 0) + ", " + slice.getModuleId()
                        + " curCount= " + curCount);
                // onDeleted runs while the lock is held, unlike notifyInserted, so the subclass
                // hook executes inside the counter update.
                onDeleted(delete);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + slice.getId(), e);
            QualityEventReporter.getInstance().reportFailure(slice.getModuleId(), 16);
            return -1;
        }

        return delete;
    }

    protected abstract void onDeleted(int delete) throws Exception;

    public int deleteBatch(String moduleId, List<T> idList) {
        String tableName = tableHelper.getTableName(moduleId);
        // Deletes by id in one statement and keeps both counters in step; returns -1 for no
        // database, an empty module or an exception, and otherwise the number of rows removed.
        int deleteCount = -1;
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return deleteCount;
            }
            synchronized (lock) {
                int curCount = getModuleCount(moduleId);
                int delayCount = getDelayCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return deleteCount;
                }

                String[] strings = new String[idList.size()];
                int i = 0;
                int delayRecords = 0;
                for (DbEntity entity : idList) {
                    // Null entries and id 0 are skipped, so i ends as the number of ids to bind
                    // and delayRecords as how many of those have a positive delay.
                    if (entity == null || entity.getId() == 0) {
                        continue;
                    }
                    strings[i++] = String.valueOf(entity.getId());
                    if (entity.getDelayTime() > 0) {
                        delayRecords++;
                    }
                }

                // one placeholder per filled id
                StringBuilder where = new StringBuilder();
                where.append("(");
                // Example: four entries with one null give i = 3, and once the trailing comma is
                // dropped the clause reads (?,?,?).
                for (int s = 0; s < i; s++) {
                    where.append("?,");
                }

                where.delete(where.length() - 1, where.length());
                where.append(")");

                // Entries that are null or have id 0 are skipped when filling ids, so only the
                // filled ids are bound.
                deleteCount = db.delete(tableName, "_id in " + where.toString(), Arrays.copyOf(strings, i));
                if (deleteCount > 0) {
                    // Fewer rows removed than ids bound means some remain, so the delay counter is
                    // reloaded from the table rather than estimated, and the leftovers are
                    // flagged.
                    if (i != deleteCount) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (delayRecords > 0) {
                            int delayCountNow = queryDelayCount(db, moduleId);
                            delayCounts.put(moduleId, delayCountNow);
                        }

                        deleteAndMark(db, tableName, moduleId, idList);
                        QualityEventReporter.getInstance().reportFailure(moduleId, 16);
                    } else {
                        if (delayRecords > 0) {
                            // All bound ids were removed; example: a delay count of 5 with 2 delay
                            // records gives 3.
                            delayCounts.put(moduleId, delayCount - delayRecords);
                        }
                    }
                    // The count is re-read from the map rather than taken from curCount, because
                    // deleteAndMark may already have lowered it for purged rows; example: 10
                    // cached, 3 purged and 2 deleted gives 5.
                    curCount = curCounts.get(moduleId) - deleteCount;
                    curCounts.put(moduleId, curCount);
                } else {
                    // Nothing was removed, so rows flagged earlier are purged and every non-null
                    // entry in the list is flagged deleted.
                    deleteAndMark(db, tableName, moduleId, idList);
                    QualityEventReporter.getInstance().reportFailure(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + deleteCount + ", delete " + (deleteCount > 0) + ", "
                        + moduleId + " curCount= " + curCount);
                // notifyDeleted runs inside the lock with the raw delete count, which can be zero
                // here.
                notifyDeleted(moduleId, deleteCount);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + tableName + " , list size = " + idList.size(),
                    e);
            QualityEventReporter.getInstance().reportFailure(moduleId, 16);
            return -1;
        }
        return deleteCount;
    }

    /**
     * Purges rows that are already flagged before flagging the entries of this list by id, so the
     * purge only removes rows flagged by earlier calls.
     */
    private void deleteAndMark(SQLiteDatabase db, String tableName, String moduleId, List<T> idList) {
        clearDeletedRecords(db, tableName, moduleId);
        for (T id : idList) {
            if (id == null) {
                continue;
            }
            markDeleted(db, tableName, id);
        }
    }

    protected abstract void notifyDeleted(String moduleId, int deleteCount) throws Exception;

}
